package com.zenronix.clip.video.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** Colour swatches sized to the list's height; a tap hands on the colour string. */
public class ColorAdapter extends ItemAdapter {
    private OnColorSelectListener listener;

    public interface OnColorSelectListener {
        void onColorSelect(View view, String colorString);
    }

    public ColorAdapter(String[] colors, Context context, int height) {
        super(colors, context, height);
    }

    public void setOnColorSelectListener(OnColorSelectListener listener) {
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
        listener.onColorSelect(view, item);
    }
}
