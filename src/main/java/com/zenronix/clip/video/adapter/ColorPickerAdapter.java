package com.zenronix.clip.video.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.zenronix.clip.video.widget.DensityUtils;

/** Colour swatches for the text colour; a tap hands on the colour string. */
public class ColorPickerAdapter extends ItemAdapter {
    private OnColorPickListener listener;

    public interface OnColorPickListener {
        void onColorPick(View view, String colorString);
    }

    public ColorPickerAdapter(String[] colors, Context context) {
        super(colors, context, DensityUtils.dpToPx(context, 48));
    }

    public void setOnColorPickListener(OnColorPickListener listener) {
        this.listener = listener;
    }

    @Override
    View createView() {
        return new View(context);
    }

    @Override
    void bind(View view, String item) {
        view.setBackgroundColor(Color.parseColor(item));
    }

    @Override
    void onItemClick(View view, String item) {
        listener.onColorPick(view, item);
    }
}
