package com.zenronix.clip.video.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zenronix.clip.video.bitmap.BitmapLoader;
import com.zenronix.clip.video.widget.DensityUtils;

/** The thumbnails of an asset folder; a tap hands on the thumbnail's asset path. */
public class AssetThumbAdapter extends ItemAdapter {
    private OnAssetClickListener listener;

    public interface OnAssetClickListener {
        void onAssetClick(View view, String assetPath);
    }

    public AssetThumbAdapter(String[] assetPaths, Context context) {
        super(assetPaths, context, DensityUtils.dpToPx(context, 64));
    }

    public void setOnAssetClickListener(OnAssetClickListener listener) {
        this.listener = listener;
    }

    @Override
    View createView() {
        return new ImageView(context);
    }

    @Override
    void bind(View view, String item) {
        ((ImageView) view).setImageBitmap(BitmapLoader.loadAsset(context, new int[]{itemSize, itemSize}, item));
    }

    @Override
    void onItemClick(View view, String item) {
        listener.onAssetClick(view, item);
    }
}
