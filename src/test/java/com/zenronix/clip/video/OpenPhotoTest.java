/*
 * Checks what the editor shows when it opens a file. An 800×600 photo is expected to appear scaled
 * to the 320-pixel screen width, with the tool row and a two-entry list showing. A text file is
 * expected to raise a toast, leave the image and the list empty, and finish the activity. Both
 * tests depend on the base class's start and view helpers and its activity field.
 */
package com.zenronix.clip.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenronix.clip.video.adapter.AssetThumbAdapter;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class OpenPhotoTest extends EditorTestBase {

    @Test
    public void widePhotoIsScaledToTheScreenWidthWithTheToolsShowing() throws Exception {
        start(photo(800, 600));

        Bitmap shown = ((GPUImageView) view(R.id.gpuview)).getGPUImage()
                .getBitmapWithFilterApplied();
        // Scaling keeps the 4:3 shape: 600 × 320 / 800 = 240, so the height is expected to be 240.
        assertEquals(320, shown.getWidth());
        assertEquals(240, shown.getHeight());
        // The layout that holds the stickers takes the bitmap's size, so the sticker coordinates
        // in the other tests run over 320 by 240.
        View photoLayout = view(R.id.rlphoto);
        assertEquals(320, photoLayout.getWidth());
        assertEquals(240, photoLayout.getHeight());
        assertTrue(view(R.id.llcontrol).isShown());
        RecyclerView list = view(R.id.rvselect);
        assertTrue(list.getAdapter() instanceof AssetThumbAdapter);
        assertEquals(2, items(R.id.rvselect).getChildCount());
        // The text panel stays hidden until the text tool is chosen.
        assertEquals(View.GONE, view(R.id.rltext).getVisibility());
    }

    @Test
    public void fileThatIsNotAnImageShowsAToastAndCloses() throws Exception {
        File file = File.createTempFile("notes", ".txt");
        // Plain text with a .txt name cannot decode as an image, so the load has to fail.
        Files.write(file.toPath(), "not an image".getBytes());

        start(file);

        // The toast is matched word for word, so changing its text breaks this test.
        assertEquals("Couldn't handle this image, It has large size!", ShadowToast.getTextOfLatestToast());
        // With nothing decoded, no bitmap is set and no list adapter is created before the
        // activity finishes.
        assertNull(((GPUImageView) view(R.id.gpuview)).getGPUImage().getBitmapWithFilterApplied());
        assertNull(((RecyclerView) view(R.id.rvselect)).getAdapter());
        assertTrue(activity.isFinishing());
    }
}
