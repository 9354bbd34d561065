/*
 * Lists colour strings as 48dp swatches, each painted by ItemAdapter.Swatches through
 * Color.parseColor, and passes a tapped swatch's string to the listener.
 */
package com.zenronix.clip.video.adapter;

import android.content.Context;
import android.view.View;

import com.zenronix.clip.video.widget.DensityUtils;

/** Colour swatches for the text colour; a tap hands on the colour string. */
public class ColorPickerAdapter extends ItemAdapter.Swatches {
    private OnColorPickListener listener;

    public interface OnColorPickListener {
        void onColorPick(View view, String colorString);
    }

    public ColorPickerAdapter(String[] colors, Context context) {
        // 48dp is the square's side; on a density-2 screen that is 96 pixels.
        super(colors, context, DensityUtils.dpToPx(context, 48));
    }

    public void setOnColorPickListener(OnColorPickListener listener) {
        this.listener = listener;
    }

    @Override
    void onItemClick(View view, String item) {
        listener.onColorPick(view, item);
    }
}
