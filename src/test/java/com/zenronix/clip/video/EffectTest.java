/*
 * Opens the effect tool on an 800x600 photo. It checks that the list uses EffectAdapter with three
 * thumbnails as tall as the list, that the second thumbnail sets a single lookup filter with a
 * 512x512 table, and that the first thumbnail clears effects with the pass-through filter.
 */
package com.zenronix.clip.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;

import com.zenronix.clip.video.adapter.EffectAdapter;
import com.zenronix.clip.video.widget.PassThroughFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.junit.Test;

public class EffectTest extends EditorTestBase {

    @Test
    public void effectThumbnailSetsItsLookupAndTheFirstClearsIt() throws Exception {
        start(photo(800, 600));
        click(R.id.iceffect);
        RecyclerView list = view(R.id.rvselect);
        assertTrue(list.getAdapter() instanceof EffectAdapter);
        assertEquals(3, items(R.id.rvselect).getChildCount());
        // EffectAdapter takes its square's side from the list's height, so the item and list
        // heights match.
        assertEquals(list.getHeight(), items(R.id.rvselect).getChildAt(0).getHeight());

        clickItem(R.id.rvselect, 1);
        GPUImageView gpuView = view(R.id.gpuview);
        GPUImageFilterGroup group = (GPUImageFilterGroup) gpuView.getFilter();
        assertEquals(1, group.getFilters().size());
        Bitmap lookup = ((GPUImageLookupFilter) group.getFilters().get(0)).getBitmap();
        assertEquals(512, lookup.getWidth());
        assertEquals(512, lookup.getHeight());

        // Item 0 replaces the whole group with PassThroughFilter rather than adding to it.
        clickItem(R.id.rvselect, 0);
        assertTrue(gpuView.getFilter() instanceof PassThroughFilter);
    }
}
