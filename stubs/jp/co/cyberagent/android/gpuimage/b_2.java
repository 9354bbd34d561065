// Stand-in for GPUImage, an OpenGL renderer that needs a GPU: it applies no filter and keeps the values given.
package jp.co.cyberagent.android.gpuimage;

/** Contrast; a(float) sets its value. */
public class b_2 extends GPUImageFilter {
}
