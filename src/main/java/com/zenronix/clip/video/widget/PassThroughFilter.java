package com.zenronix.clip.video.widget;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/** The filter that changes nothing: it clears earlier effects. */
public class PassThroughFilter extends GPUImageFilter {
}
