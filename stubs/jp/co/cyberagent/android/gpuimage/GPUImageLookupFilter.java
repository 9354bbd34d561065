// Stand-in for GPUImage, an OpenGL renderer that needs a GPU: it applies no filter and keeps the values given.
package jp.co.cyberagent.android.gpuimage;

/** The lookup (colour table) filter: its second input image is the lookup table. */
public class GPUImageLookupFilter extends GPUImageTwoInputFilter {
}
