// Stand-in for the ad SDK (an ad service, not rebuilt here): an ad as its listeners receive it.
package com.facebook.ads;

public interface Ad {
}
