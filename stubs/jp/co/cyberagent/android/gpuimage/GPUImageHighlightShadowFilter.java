// Stand-in for GPUImage, an OpenGL renderer that needs a GPU: it applies no filter and keeps the values given.
package jp.co.cyberagent.android.gpuimage;

/** Highlight and shadow: the highlights are its value. */
public class GPUImageHighlightShadowFilter extends GPUImageFilter {
    private float shadows;

    public void setHighlights(float highlights) {
        value = highlights;
    }

    public void setShadows(float shadows) {
        this.shadows = shadows;
    }
}
