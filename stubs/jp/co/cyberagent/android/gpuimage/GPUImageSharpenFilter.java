// Stand-in for GPUImage, an OpenGL renderer that needs a GPU: it applies no filter and keeps the values given.
package jp.co.cyberagent.android.gpuimage;

/** Sharpen. */
public class GPUImageSharpenFilter extends GPUImageFilter {

    public void setSharpness(float sharpness) {
        value = sharpness;
    }
}
