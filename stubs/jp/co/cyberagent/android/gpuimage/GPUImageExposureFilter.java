// Stand-in for GPUImage, an OpenGL renderer that needs a GPU: it applies no filter and keeps the values given.
package jp.co.cyberagent.android.gpuimage;

/** Exposure. */
public class GPUImageExposureFilter extends GPUImageFilter {

    public void setExposure(float exposure) {
        value = exposure;
    }
}
