package com.zenronix.clip.video;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Plays Android's part: starts QuoreEdit on the photo given as -Dphoto=PATH, drives nothing, and
 * writes a PNG of the whole screen. Run it with
 * mvn -q test -Dtest=QuoreEditLauncher -Dphoto=PATH
 */
@RunWith(RobolectricTestRunner.class)
public class QuoreEditLauncher {

    @Test
    public void start() throws Exception {
        // Without -Dphoto, getProperty gives null and new File throws NullPointerException.
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(new File(System.getProperty("photo"))));
        QuoreEdit activity = Robolectric.buildActivity(QuoreEdit.class, intent).setup().get();
        // Runs the work posted during setup, so the screen is laid out and drawn before the shot.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException if the decor view has no size yet.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/quore-edit.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
    }
}
