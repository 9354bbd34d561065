package com.zenronix.clip.video.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images within a {maxWidth, maxHeight} bound, sampled down by powers of two with the
 * aspect kept. Each loader returns null where the image can't be decoded.
 */
public class BitmapLoader {

    public static Bitmap load(Context context, int[] bound, String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        setSampleSize(options, bound);
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static Bitmap loadAsset(Context context, int[] bound, String assetPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            // A stream is used up by the first pass, so the asset is opened again for the second.
            try (InputStream stream = context.getAssets().open(assetPath)) {
                BitmapFactory.decodeStream(stream, null, options);
            }
            setSampleSize(options, bound);
            try (InputStream stream = context.getAssets().open(assetPath)) {
                return BitmapFactory.decodeStream(stream, null, options);
            }
        } catch (IOException e) {
            // An asset that can't be opened gives null, as an undecodable image does.
            return null;
        }
    }

    public static Bitmap loadResource(Context context, int[] bound, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        setSampleSize(options, bound);
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Halves the decoded size until it fits the bound, and turns the bounds-only decode into a
     * full one. For example, 3000x2000 within 1440x1440 is sampled by 4 to 750x500.
     */
    private static void setSampleSize(BitmapFactory.Options options, int[] bound) {
        options.inSampleSize = 1;
        // Integer division: for 3000x2000 within 1440x1440, 3000/2 = 1500 still passes, 3000/4 =
        // 750 fits.
        while (options.outWidth / options.inSampleSize > bound[0] || options.outHeight / options.inSampleSize > bound[1]) {
            // Doubling keeps the sample a power of two, which is all BitmapFactory applies.
            options.inSampleSize *= 2;
        }
        // Reset so the caller's next decode reads the pixels.
        options.inJustDecodeBounds = false;
    }
}
