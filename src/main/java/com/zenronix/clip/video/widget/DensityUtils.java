/*
 * Converts dp to pixels by the display density, rounded to the nearest pixel, and reads the screen
 * width in pixels.
 */
package com.zenronix.clip.video.widget;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
