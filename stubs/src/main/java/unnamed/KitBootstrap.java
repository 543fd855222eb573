// Stands in for the crash-report kit's bootstrap: it takes the given kits and reports nothing.
package unnamed;

import android.content.Context;

public class KitBootstrap {
    public static void with(Context context, Object... kits) {
    }
}
