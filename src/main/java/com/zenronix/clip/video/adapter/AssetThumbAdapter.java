/*
 * Lists asset thumbnails as 64dp squares through ItemAdapter.Thumbnails, which decodes each within
 * its square, and passes a tapped item's path to the single listener set here.
 */
package com.zenronix.clip.video.adapter;

import android.content.Context;
import android.view.View;

import com.zenronix.clip.video.widget.DensityUtils;

/** The thumbnails of an asset folder; a tap hands on the thumbnail's asset path. */
public class AssetThumbAdapter extends ItemAdapter.Thumbnails {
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
    void onItemClick(View view, String item) {
        // setOnAssetClickListener must have been called before any item is tapped.
        listener.onAssetClick(view, item);
    }
}
