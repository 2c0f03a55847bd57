// Stand-in for the Amazon Mobile Ads SDK, which no registry here serves: options sent with a load,
// which no ad network here reads.
package com.amazon.device.ads;

public class AdTargetingOptions {
    public AdTargetingOptions enableGeoLocation(boolean enable) {
        return this;
    }
}
