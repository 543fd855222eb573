// Stands in for the activity manager's answer to Activity.startActivityIfNeeded, which Robolectric drops:
// the activity is started (and recorded as the next started activity), as on a phone when it is not on top. Named in robolectric.properties.
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ShadowStartActivityIfNeeded extends ShadowActivity {
    @RealObject Activity activity;

    @Implementation
    protected boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
        // Always true; the real call may answer false.
        return true;
    }
}
