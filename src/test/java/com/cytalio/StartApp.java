/*
 * Opens HomePage against the server, draws its whole window into a bitmap with native graphics,
 * and writes that bitmap as a PNG so the start screen can be looked at. It asserts nothing: it
 * passes whenever the activity starts, draws and the file is written.
 */
package com.cytalio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric: the stand-in runs, the session is filled as login would,
 * HomePage opens against the stand-in and what it shows is saved as target/homepage.png.
 * Run with: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StandInTest {

    @Test
    public void start() throws Exception {
        // setupActivity takes the activity through create, start, resume and visible, so the decor
        // view has been laid out. createBitmap would throw on a zero width or height.
        HomePage home = Robolectric.setupActivity(HomePage.class);
        View decor = home.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The path is relative to the working directory, which under Maven is the project root.
        // Opening it fails if target does not exist yet.
        try (FileOutputStream out = new FileOutputStream("target/homepage.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the file.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("HomePage at target/homepage.png, stand-in at port " + standIn.getPort());
    }
}
