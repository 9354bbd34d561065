// Stand-in for GPUImage, an OpenGL renderer that needs a GPU: it applies no filter and keeps the values given.
package jp.co.cyberagent.android.gpuimage;

/** White balance (temperature). */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

    public void setTemperature(float temperature) {
        value = temperature;
    }
}
