package com.zenronix.clip.video.adapter;

import android.content.Context;
import android.view.View;

/** Colour swatches sized to the list's height; a tap hands on the colour string. */
public class ColorAdapter extends ItemAdapter.Swatches {
    private OnColorSelectListener listener;

    public interface OnColorSelectListener {
        void onColorSelect(View view, String colorString);
    }

    /**
     * height is in pixels; each swatch is a height-by-height square, so the swatches fill the
     * list's height.
     */
    public ColorAdapter(String[] colors, Context context, int height) {
        super(colors, context, height);
    }

    public void setOnColorSelectListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    @Override
    void onItemClick(View view, String item) {
        listener.onColorSelect(view, item);
    }
}
