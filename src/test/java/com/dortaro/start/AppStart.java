/*
 * Follows the app's launch chain inside Robolectric. Each intent's component class is built and
 * set up as an activity, and its permission requests are answered as granted, one round at a time.
 * The chain then moves on to whatever activity that one started, and it ends when no explicit
 * intent is left. settle() runs before each permission check and before reading the next intent,
 * so that work posted to the main looper has a chance to happen first. Only the last activity's
 * window is drawn and saved.
 */
package com.dortaro.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the manifest's launcher activity, runtime permissions allowed as a user
 * tapping Allow, each activity it starts followed, then a PNG of the screen in target/start.png.
 * Not a test (its name is outside surefire's patterns): run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is null when the manifest declares no launcher activity; the loop is then skipped
        // and activity stays null.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest answered = null;
            // At most 10 rounds are run per activity, ending early once it finishes, so an
            // activity that keeps asking for permissions cannot hold the walk forever.
            for (int round = 0; round < 10 && !activity.isFinishing(); round++) {
                settle();
                ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                // If the last request is the same object that was just answered, the activity
                // asked for nothing new after the grant, so the rounds end.
                if (request == null || request == answered) break;
                answered = request;
                // The permissions are granted on the application first, so later permission checks
                // see them. The callback then gets every result as PERMISSION_GRANTED; for
                // example, two permissions give {0, 0}.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            settle();
            intent = shadow.getNextStartedActivity();
            // An intent with no component names no class to build, so it ends the chain just like
            // having no intent.
            if (intent != null && intent.getComponent() == null) intent = null;
        }
        View root = activity.getWindow().getDecorView();
        // Both sizes are floored at 1 because createBitmap rejects zero; a view that has not been
        // laid out (0x0) gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing: " + activity.getClass().getName() + " (screen saved to " + png.getAbsolutePath() + ")");
    }

    private static void settle() throws InterruptedException {
        // Twenty rounds of a 100 ms sleep followed by idling the main looper take about two
        // seconds. This lets delayed posts, and work handed over from other threads, reach the
        // main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }
}
