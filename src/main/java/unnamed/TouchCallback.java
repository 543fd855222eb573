/*
 * Callback that hands a listener the view that was touched.
 */
package unnamed;

import android.view.View;

public interface TouchCallback{

     public void onTouch(View viewTouched);

    }
