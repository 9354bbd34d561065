// Stand-in for GPUImage, an OpenGL renderer that needs a GPU: it applies no filter and keeps the values given.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/** The image that a GPUImageView shows. */
public class GPUImage {
    private Bitmap bitmap;

    void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The shown image as a bitmap. */
    public Bitmap getBitmapWithFilterApplied() {
        return bitmap;
    }
}
