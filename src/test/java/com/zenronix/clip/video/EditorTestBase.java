package com.zenronix.clip.video;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Starts QuoreEdit as Android does and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorTestBase {
    QuoreEdit activity;

    /** A PNG photo of 4px blue and white squares, sharp enough that a blur shows. */
    static File photo(int width, int height) throws IOException {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // i % width is x and i / width is y; each over 4 gives the square, and squares
            // alternate with parity: pixel (5, 0) is in square (1, 0), which is blue.
            pixels[i] = (i % width / 4 + i / width / 4) % 2 == 0 ? Color.WHITE : Color.BLUE;
        }
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so pixels read back exactly as written.
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    QuoreEdit start(File file) {
        // An edit intent with a file URI, as another app would send; setup runs the activity
        // through resume.
        activity = Robolectric.buildActivity(QuoreEdit.class, new Intent(Intent.ACTION_EDIT, Uri.fromFile(file))).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs work posted to the main thread so the test sees its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    /** The views that a list shows, one per item. */
    ViewGroup items(int listId) {
        return (ViewGroup) ((ViewGroup) view(listId)).getChildAt(0);
    }

    void clickItem(int listId, int index) {
        items(listId).getChildAt(index).performClick();
        idle();
    }

    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** Sends a touch at (x, y) in the view, in window coordinates as Android hands them on. */
    void touch(View view, int action, float x, float y) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        long now = SystemClock.uptimeMillis();
        // Offset by the view's place in the window because the activity dispatches in window
        // coordinates.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, location[0] + x, location[1] + y, 0));
        idle();
    }

    void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** A press at (x, y) dragged to (toX, toY). */
    void drag(View view, float x, float y, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }
}
