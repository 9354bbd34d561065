package com.zenronix.clip.video.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class BitmapScaler {

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        // Filtering is on, so the picture is smoothed rather than taking the nearest pixels.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Returns a mask-sized bitmap holding the part of source under the mask placed at (x, y),
     * kept only where the mask is opaque. Where the mask passes the source's edge the result is
     * transparent.
     */
    public static Bitmap applyMask(Bitmap source, Bitmap mask, int x, int y) {
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Drawing at (-x, -y) puts the source point (x, y) at the result's top left.
        canvas.drawBitmap(source, -x, -y, null);
        Paint paint = new Paint();
        // DST_IN keeps what is already drawn only as far as the mask is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        return result;
    }
}
