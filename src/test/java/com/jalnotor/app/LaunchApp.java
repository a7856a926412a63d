/*
 * Builds HomeActivity through its full lifecycle in a landscape 731x411 dp configuration and draws
 * its window's decor view into an ARGB bitmap. It writes the bitmap as PNG under target, relative
 * to the working directory, and prints the absolute path.
 */
package com.jalnotor.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app as its host does (the launcher, HomeActivity) and writes a screenshot: mvn -q test -Dtest=LaunchApp */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w731dp-h411dp-land")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View decor = home.getWindow().getDecorView();
        // NATIVE graphics mode makes draw render actual pixels. The bitmap's width and height come
        // from the layout pass that setup() ran.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File file = new File("target/home.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the Home screen: " + file);
    }
}
