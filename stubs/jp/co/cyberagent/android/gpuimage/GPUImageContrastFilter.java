// Stand-in for GPUImage, an OpenGL renderer that needs a GPU: it applies no filter and keeps the values given.
package jp.co.cyberagent.android.gpuimage;

/** Contrast. */
public class GPUImageContrastFilter extends GPUImageFilter {

    public void setContrast(float contrast) {
        value = contrast;
    }
}
