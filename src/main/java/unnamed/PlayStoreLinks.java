/*
 * Holds a rate request code, two option codes and the store details address, built from this app's
 * package name.
 */
package unnamed;

import android.content.Context;

public class PlayStoreLinks {

    public static int RATE_REQUEST_CODE = 301;

    public static int OPTION_ONE=1;

    public static int OPTION_TWO=2;
    Context context;
    String storeUrl;

    public PlayStoreLinks(Context context) {
        this.context = context;
        this.storeUrl="https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }
}
