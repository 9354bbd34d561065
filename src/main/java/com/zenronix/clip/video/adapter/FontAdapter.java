/*
 * Lists fonts as 64dp squares, each a white, centred "Abc" label whose typeface comes from the
 * item's asset path when bound; a tap passes that path to the listener.
 */
package com.zenronix.clip.video.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenronix.clip.video.widget.DensityUtils;

/** A sample of each font, drawn in it; a tap hands on the font's asset path. */
public class FontAdapter extends ItemAdapter {
    private OnFontClickListener listener;

    public interface OnFontClickListener {
        void onFontClick(View view, String fontPath);
    }

    public FontAdapter(String[] fontPaths, Context context) {
        super(fontPaths, context, DensityUtils.dpToPx(context, 64));
    }

    public void setOnFontClickListener(OnFontClickListener listener) {
        this.listener = listener;
    }

    @Override
    View createView() {
        // Every label has the same text, so only the typeface set in bind tells the items apart.
        TextView textView = new TextView(context);
        textView.setText("Abc");
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Runs on every bind, so a recycled label takes the typeface of its new position; a new
     * Typeface is created from assets each time.
     */
    @Override
    void bind(View view, String item) {
        ((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(), item));
    }

    @Override
    void onItemClick(View view, String item) {
        listener.onFontClick(view, item);
    }
}
