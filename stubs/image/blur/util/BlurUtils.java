// Replacement for the blur library's BlurUtils (not served here), written from its caller: a real box blur.
package image.blur.util;

import android.graphics.Bitmap;

public class BlurUtils {

    /** Returns a new, mutable copy of source, blurred over radius pixels on each side. */
    public static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] rows = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        blurLines(pixels, rows, width, height, 1, width, radius);
        blurLines(rows, pixels, height, width, width, 1, radius);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with the radius pixels before and after it along its line, the edge
     * pixels repeating past the ends. step is the distance between neighbours in a line, lineStep
     * the distance between the starts of two lines.
     */
    private static void blurLines(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int[] sums = new int[4];
            for (int k = -radius; k <= radius; k++) {
                add(sums, in[start + clamp(k, length) * step], 1);
            }
            for (int x = 0; x < length; x++) {
                out[start + x * step] = (sums[0] / window) << 24 | (sums[1] / window) << 16
                        | (sums[2] / window) << 8 | sums[3] / window;
                add(sums, in[start + clamp(x + radius + 1, length) * step], 1);
                add(sums, in[start + clamp(x - radius, length) * step], -1);
            }
        }
    }

    private static void add(int[] sums, int pixel, int sign) {
        sums[0] += sign * (pixel >>> 24);
        sums[1] += sign * ((pixel >> 16) & 0xff);
        sums[2] += sign * ((pixel >> 8) & 0xff);
        sums[3] += sign * (pixel & 0xff);
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(length - 1, index));
    }
}
