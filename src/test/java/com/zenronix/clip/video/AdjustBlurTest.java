/*
 * Drives the adjust and blur tools on an 800x600 photo. The first test releases sliders for shadow
 * and exposure, checks the filter group they build and that menu_crop commits it, then checks that
 * Back after a later sharpen returns the committed group and the control bar. The second test
 * checks that the frame tool with no touch changes nothing. It also checks that a touch blurs
 * everything but a sharp square around it, that Back discards that blur, and that menu_crop makes
 * the blurred bitmap the photo.
 */
package com.zenronix.clip.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class AdjustBlurTest extends EditorTestBase {
    GPUImageView gpuView;

    @Before
    public void open() throws Exception {
        // Each test starts a fresh editor on a new 800x600 checked photo.
        start(photo(800, 600));
        gpuView = view(R.id.gpuview);
    }

    /** Picks an adjustment and releases the slider at progress. */
    void release(int iconId, int progress) {
        click(iconId);
        SeekBar slider = view(R.id.sbslider);
        slider.setProgress(progress);
        // setProgress alone doesn't end a drag, so the release handler is fired by calling the
        // shadow's listener directly.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        // Runs whatever the release posted to the main looper before the test reads the result.
        idle();
    }

    @Test
    public void adjustmentsApplyAndBackRestoresSharpenFromItsOwnBackup() {
        click(R.id.icadjust);
        // Choosing adjust swaps the control bar for the adjustment bar.
        assertTrue(view(R.id.llchange).isShown());
        assertFalse(view(R.id.llcontrol).isShown());
        release(R.id.ivchangeshadow, 5);
        release(R.id.ivchangeexposure, 9);
        // For progress 9 the label reads 3 and the exposure value is 0.7, so neither is the raw
        // progress.
        assertEquals("3", ((TextView) view(R.id.tvslider)).getText().toString());
        GPUImageFilter exposure = ((GPUImageFilterGroup) gpuView.getFilter()).getFilters().get(0);
        assertTrue(exposure instanceof GPUImageExposureFilter);
        assertEquals(0.7f, exposure.getValue(), 0.001);
        menu(R.id.menu_crop);
        // menu_crop commits shadow and exposure as a group of two filters.
        assertEquals(2, ((GPUImageFilterGroup) gpuView.getFilter()).getFilters().size());

        click(R.id.icadjust);
        // Sharpen takes index 1, where the shadow filter stood.
        release(R.id.ivchangesharpen, 4);
        assertTrue(((GPUImageFilterGroup) gpuView.getFilter()).getFilters().get(1)
                instanceof GPUImageSharpenFilter);
        // Back is sent as a key press straight to the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        GPUImageFilterGroup group = (GPUImageFilterGroup) gpuView.getFilter();
        // After Back the group matches the committed one, with the shadow filter at index 1 again
        // instead of sharpen.
        assertEquals(2, group.getFilters().size());
        assertTrue(group.getFilters().get(1) instanceof GPUImageHighlightShadowFilter);
        assertEquals(View.GONE, view(R.id.llchange).getVisibility());
        assertTrue(view(R.id.llcontrol).isShown());
        assertTrue(view(R.id.icman).isClickable());
    }

    @Test
    public void blurKeepsTheMaskSquareSharpAndDoneOrBackDecides() {
        // The inline executor runs AsyncTask work at once, so the blurred bitmap is ready when
        // each touch returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Bitmap photo = gpuView.getGPUImage().getBitmapWithFilterApplied();
        click(R.id.ivframe);
        menu(R.id.menu_crop);
        // Committing the frame tool without a touch keeps the very same bitmap object.
        assertSame(photo, gpuView.getGPUImage().getBitmapWithFilterApplied());

        click(R.id.ivframe);
        ImageView blurView = view(R.id.ivblur);
        assertTrue(blurView.isShown());
        // The touch is at (200, 120) in the blur view; touch() adds the view's window offset.
        touch(blurView, MotionEvent.ACTION_DOWN, 200, 120);
        Bitmap blurred = ((BitmapDrawable) blurView.getDrawable()).getBitmap();
        // The mask's square is 128px (two fifths of 320) around the touch.
        assertEquals(photo.getPixel(201, 121), blurred.getPixel(201, 121));
        // The square reaches 64 pixels either side of the touch, so (262, 182), 62 past it, stays
        // sharp while (270, 121), 70 past it, is blurred.
        assertEquals(photo.getPixel(262, 182), blurred.getPixel(262, 182));
        // The 4px checks make any blur change pixels, so a far corner that differs shows the blur
        // ran.
        assertNotEquals(photo.getPixel(10, 10), blurred.getPixel(10, 10));
        assertNotEquals(photo.getPixel(270, 121), blurred.getPixel(270, 121));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back drops the blur and keeps the same photo bitmap.
        assertSame(photo, gpuView.getGPUImage().getBitmapWithFilterApplied());

        click(R.id.ivframe);
        touch(blurView, MotionEvent.ACTION_DOWN, 200, 120);
        menu(R.id.menu_crop);
        // menu_crop adopts the blur view's own bitmap as the photo and hides the blur view.
        assertSame(((BitmapDrawable) blurView.getDrawable()).getBitmap(),
                gpuView.getGPUImage().getBitmapWithFilterApplied());
        assertFalse(blurView.isShown());
    }
}
