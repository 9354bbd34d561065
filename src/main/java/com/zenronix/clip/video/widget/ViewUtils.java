package com.zenronix.clip.video.widget;

import android.view.View;

public class ViewUtils {
    /** The default text font, in assets. */
    public static final String defaultFontPath = "fonts/DejaVuSans.ttf";
    /** The folder under Pictures that saved photos go to. */
    public static final String folderName = "ClipVideo";

    /** The view's left edge in its window. */
    public static int getLeftOffset(View view) {
        int[] location = new int[2];
        // Relative to the window, which matches the coordinates the activity dispatches touches
        // in.
        view.getLocationInWindow(location);
        return location[0];
    }

    /** The view's top edge in its window. */
    public static int getTopOffset(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }
}
