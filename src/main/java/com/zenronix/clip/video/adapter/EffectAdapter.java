package com.zenronix.clip.video.adapter;

import android.content.Context;
import android.view.View;

/** The effect thumbnails, sized to the list's height; a tap hands on the thumbnail's asset path. */
public class EffectAdapter extends ItemAdapter.Thumbnails {
    private OnEffectClickListener listener;

    public interface OnEffectClickListener {
        void onEffectClick(View view, String thumbPath);
    }

    /**
     * height is in pixels; each thumbnail is that square and is decoded within it, so it fills the
     * list's height.
     */
    public EffectAdapter(String[] thumbPaths, Context context, int height) {
        super(thumbPaths, context, height);
    }

    public void setOnEffectClickListener(OnEffectClickListener listener) {
        this.listener = listener;
    }

    @Override
    void onItemClick(View view, String item) {
        listener.onEffectClick(view, item);
    }
}
