/*
 * Renders the mixer's first screen offscreen into a bitmap the size of the window's decor view and
 * saves it as a PNG; it is run by hand.
 */
package pl.torrotec.iconpackmixer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;

/**
 * Not part of the suite: starts the mixer from its launcher activity and writes its first screen
 * to target/screenshot.png (README: mvn test -pl 001_iconpackmixer -Dtest=Screenshot).
 */
public class Screenshot extends Phone {
    @Test
    public void welcome() throws Exception {
        View screen = start().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
