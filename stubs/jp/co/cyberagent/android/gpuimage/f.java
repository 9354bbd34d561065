// Stand-in for GPUImage, an OpenGL renderer that needs a GPU: it applies no filter and keeps the values given.
package jp.co.cyberagent.android.gpuimage;

/** Highlight and shadow: a(float) sets the highlights, b(float) the shadows. */
public class f extends GPUImageFilter {
    private float shadows;

    public void b(float shadows) {
        this.shadows = shadows;
    }
}
