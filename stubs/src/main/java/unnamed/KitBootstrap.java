// Stands in for the crash-report kit's bootstrap: it starts the given kits, which report nothing.
package unnamed;

import android.content.Context;

public class KitBootstrap {
    public static void with(Context context, Object... kits) {
    }
}
