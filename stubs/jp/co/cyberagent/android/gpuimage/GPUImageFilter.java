// Stand-in for GPUImage, an OpenGL renderer that needs a GPU: it applies no filter and keeps the values given.
package jp.co.cyberagent.android.gpuimage;

/** The base filter, which passes the image through; one-value filters keep their value here. */
public class GPUImageFilter {
    float value;

    public float getValue() {
        return value;
    }
}
