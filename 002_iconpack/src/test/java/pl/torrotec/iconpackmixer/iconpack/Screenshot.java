/*
 * Renders the pack's first screen offscreen and saves it as a PNG; it is run by hand.
 * Robolectric's native graphics mode makes drawing yield real pixels.
 */
package pl.torrotec.iconpackmixer.iconpack;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not part of the suite: starts the pack from its launcher activity, with the test appfilter, and
 * writes its first screen to target/screenshot.png (README: mvn test -pl 002_iconpack -Dtest=Screenshot).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Screenshot {
    @Test
    public void start() throws Exception {
        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // Twenty rounds each advance the looper clock by 50 ms and sleep 20 ms: 1 s of looper time
        // and about 0.4 s of real time. This lets work on other threads finish and its posted
        // results reach the screen before it is drawn.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
