// The README's start: runs the app under Robolectric (the host) from its launcher until the home
// screen shows, with the host's stand-ins and stub servers, and writes a PNG of each screen into target/.
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solrilix.brown.pipcamera.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.install(null);
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        int n = 1;
        while (true) {
            ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
            snapshot(screen, n++);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) break;
            System.out.println("start: " + screen.getClass().getSimpleName() + " -> " + next.getComponent().getClassName());
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("start: showing " + screen.getClass().getSimpleName());
    }

    static void snapshot(Activity activity, int n) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-" + n + "-" + activity.getClass().getSimpleName() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
