package com.zenronix.clip.video;

import android.content.Context;

public class FeatureFlags {

    /** Whether the banner ad is shown, from the app's setting R.bool.ad_enabled. */
    public static boolean isAdEnabled(Context context) {
        // Read from resources on every call; nothing is cached here.
        return context.getResources().getBoolean(R.bool.ad_enabled);
    }
}
