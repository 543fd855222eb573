/*
 * Tests FinalActivity, which shows, saves, shares and deletes a capture, under Robolectric. Most
 * tests start it through capture(), which puts a 40x30 red bitmap in FinalActivity.capturedBitmap
 * and launches an image with CLEAR_TOP; setup is expected to leave exactly one PNG in Pip
 * Camera/Images, which onlyPng returns. The tests click the share, delete and back buttons and
 * read toasts, dialogs and started intents through shadows. Hand-built intents cover a video, a
 * file saved earlier, and storage that is not mounted.
 */
package com.solrilix.brown.pipcamera;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class FinalActivityTest {
    /**
     * Resolved in setUp, so it follows the external storage directory of the running test.
     */
    File images;

    @Before
    public void setUp() throws Exception {
        // Host.install is called with null, as in the collage tests.
        host.Host.install(null);
        images = new File(Environment.getExternalStorageDirectory(), "Pip Camera/Images");
    }

    /** Starts the screen as PIPCameraActivity.onCapture does: the capture in the static field, isImage, CLEAR_TOP. */
    ActivityController<FinalActivity> capture() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FinalActivity.capturedBitmap = bitmap;
        // isImage true marks a picture; videoSharedAsVideo leaves it out and gets a video type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalActivity.class).putExtra("isImage", true)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityController<FinalActivity> c = Robolectric.buildActivity(FinalActivity.class, intent).setup();
        // Idling runs whatever the activity posted during setup before the test looks for the
        // file.
        shadowOf(getMainLooper()).idle();
        return c;
    }

    /**
     * listFiles returns null for a missing folder, so assertNotNull comes first and names the
     * folder in its message; the check then needs exactly one file.
     */
    File onlyPng() {
        File[] files = images.listFiles();
        assertNotNull("Pip Camera/Images made", files);
        assertEquals(1, files.length);
        return files[0];
    }

    /**
     * The label must read "Saved Path:" followed by an absolute path that ends in Pip
     * Camera/Images/ and the file name; the whole label is the failure message.
     */
    static void assertPath(FinalActivity a, File png) {
        String shown = ((TextView) a.findViewById(R.id.pathtext)).getText().toString();
        assertTrue(shown, shown.startsWith("Saved Path:/") && shown.endsWith("/Pip Camera/Images/" + png.getName()));
    }

    @Test
    public void savesPngShowsPathAndShares() {
        // Registering this PackageInfo with the shadow package manager makes that one share target
        // count as installed; the other stays missing.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        ActivityController<FinalActivity> c = capture();
        FinalActivity a = c.get();
        File png = onlyPng();
        assertTrue(png.getName().endsWith(".png"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(png.getPath(), o);
        // outMimeType comes from the decoded bytes, so this checks the content is PNG and not just
        // the file name.
        assertEquals("image/png", o.outMimeType);
        assertEquals(40, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(5, 5));
        assertPath(a, png);
        // The installed target's button is at full alpha and the missing one's is dimmed to 0.4.
        assertEquals(1f, a.findViewById(R.id.whatsapp).getAlpha(), 0);
        assertEquals(0.4f, a.findViewById(R.id.instagram).getAlpha(), 0.001);

        // not installed: a toast, nothing started, the screen stays
        a.findViewById(R.id.instagram).performClick();
        assertEquals("INSTAGRAM has not been Installed", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity is null when nothing has been started since the last read.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        // "More": a chooser over the send intent; the screen stays, and coming back writes the same file again
        a.findViewById(R.id.moreptions).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent under EXTRA_INTENT; that inner intent names no
        // package, so any app can take it.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNull(send.getPackage());
        assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));
        c.pause().resume();
        // The same single file after resume shows it was written again in place rather than saved
        // as a second copy.
        assertEquals(png, onlyPng());
        assertPath(a, png);

        // installed: the send intent targets the app's package, then the screen closes
        a.findViewById(R.id.whatsapp).performClick();
        send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // EXTRA_TEXT carries a store link built from the app's own package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + a.getPackageName()));
        assertTrue(a.isFinishing());
    }

    /**
     * Delete asks first: the negative button leaves the file and starts nothing, while the
     * positive one removes it, shows a toast and goes to Splash. Back from a fresh capture also
     * goes to Splash and frees the capture.
     */
    @Test
    public void deleteAsksThenRemovesFileAndBackLeavesForStart() {
        FinalActivity a = capture().get();
        File png = onlyPng();
        a.findViewById(R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(png.exists());
        assertNull(shadowOf(a).getNextStartedActivity());

        a.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(png.exists());
        assertEquals("File successfully deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(Splash.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // back from a fresh capture: the bitmaps are freed and the flow restarts at the splash screen
        a = capture().get();
        // The bitmap is kept here because back clears the static field, and only this reference
        // can show it was recycled.
        Bitmap captured = FinalActivity.capturedBitmap;
        a.findViewById(R.id.back).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Splash.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP on the Splash intent removes the activities above Splash from the task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(captured.isRecycled());
        assertNull(FinalActivity.capturedBitmap);
    }

    /** Back while the screen stays on the stack (an ad over it): it still draws, and coming back keeps the saved PNG. */
    @Test
    public void backThenRedrawAndResumeKeepsImage() {
        ActivityController<FinalActivity> c = capture();
        File png = onlyPng();
        long size = png.length();
        c.get().findViewById(R.id.back).performClick();
        View root = c.get().getWindow().getDecorView();
        // A draw that reached a recycled bitmap would throw; the canvas is at least 1x1 because
        // createBitmap rejects zero sizes.
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        // After the full stop-and-restart cycle, the file must keep its size and its red content.
        c.pause().stop().restart().start().resume();
        assertEquals(size, png.length());
        assertEquals(Color.RED, BitmapFactory.decodeFile(png.getPath()).getPixel(5, 5));
    }

    /** A recorded video is shared with a video type. */
    @Test
    public void videoSharedAsVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalActivity.class);
        FinalActivity a = Robolectric.buildActivity(FinalActivity.class, intent).setup().get();
        a.findViewById(R.id.moreptions).performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
    }

    @Test
    public void deleteBranches_savedFileAndNothingSaved() throws Exception {
        // a saved file (as PhotoListAdapter opens it): delete removes that file
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "x/Pip Camera/Images/5.png");
        saved.getParentFile().mkdirs();
        assertTrue(saved.createNewFile());
        // isSaved, isBack and path are the extras this screen receives when opened on a file saved
        // earlier.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalActivity.class).putExtra("isImage", true)
                .putExtra("isSaved", true).putExtra("isBack", true).putExtra("path", saved.getPath());
        FinalActivity a = Robolectric.buildActivity(FinalActivity.class, intent).setup().get();
        a.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(saved.exists());

        // storage not mounted: nothing is written; delete still confirms and leaves
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        a = capture().get();
        assertFalse(images.exists());
        a.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("File successfully deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(Splash.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
