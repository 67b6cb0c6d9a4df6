/*
 * Launches the app from SplashActivity, follows each activity it starts in turn until none is
 * left, then draws the last activity's window into a bitmap and saves it as a PNG.
 */
package org.dordevex.dark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start (README): the host's part only. Launches the app and writes a PNG of the window that stays. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next;
        // getNextStartedActivity removes the intent it returns, so the loop ends once the last
        // launched screen starts nothing further.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = launch(next);
        }
        waitFor(() -> true);
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the landscape qualifier sets;
        // ARGB_8888 keeps full colour and alpha.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory; PNG is lossless, so the quality argument
        // does not change the output.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getSimpleName() + ": target/start.png");
    }
}
