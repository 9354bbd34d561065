// Stand-in for GPUImage, an OpenGL renderer that needs a GPU: it applies no filter and keeps the values given.
package jp.co.cyberagent.android.gpuimage;

/** White balance (temperature); a(float) sets its value. */
public class l extends GPUImageFilter {
}
