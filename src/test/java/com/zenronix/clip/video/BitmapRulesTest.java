/*
 * Checks two bitmap rules directly under Robolectric: the loader's power-of-two sampling within a
 * bound, and how applyMask cuts the source under a placed mask.
 */
package com.zenronix.clip.video;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zenronix.clip.video.bitmap.BitmapLoader;
import com.zenronix.clip.video.bitmap.BitmapScaler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapRulesTest {

    @Test
    public void loadSamplesDownWithinTheBoundKeepingTheAspect() throws Exception {
        Bitmap bitmap = BitmapLoader.load(RuntimeEnvironment.getApplication(), new int[]{1440, 1440},
                EditorTestBase.photo(3000, 2000).getPath());
        // A 3000x2000 photo needs a sample size of 4 to fit 1440, because at 2 the width is still
        // 1500.
        assertEquals(750, bitmap.getWidth());
        assertEquals(500, bitmap.getHeight());
    }

    @Test
    public void maskKeepsTheSourceUnderItsOpaquePartAndNothingPastTheEdge() {
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        source.setPixel(95, 95, Color.GREEN);
        Bitmap mask = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.WHITE);
        mask.setPixel(1, 1, Color.TRANSPARENT);

        // Placed at (90, 90), the 40x40 mask spans source pixels 90 to 129, but only 90 to 99
        // exist.
        Bitmap masked = BitmapScaler.applyMask(source, mask, 90, 90);

        assertEquals(40, masked.getWidth());
        // Result (5, 5) is source (95, 95), the green pixel, and (2, 2) is source (92, 92), which
        // is red.
        assertEquals(Color.GREEN, masked.getPixel(5, 5));
        assertEquals(Color.RED, masked.getPixel(2, 2));
        // The mask's one transparent pixel clears the result there, and (15, 15) maps to source
        // (105, 105), past the edge.
        assertEquals(Color.TRANSPARENT, masked.getPixel(1, 1));
        assertEquals(Color.TRANSPARENT, masked.getPixel(15, 15));
    }
}
