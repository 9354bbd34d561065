// Stand-in for GPUImage, an OpenGL renderer that needs a GPU: it applies no filter and keeps the values given.
package jp.co.cyberagent.android.gpuimage;

/** The base filter type; the one-value filters keep their value here. */
public class GPUImageFilter {
    private float value;

    public void a(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
