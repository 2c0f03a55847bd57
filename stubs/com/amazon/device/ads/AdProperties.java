// Stand-in for the Amazon Mobile Ads SDK, which no registry here serves: what a loaded ad tells its listener.
package com.amazon.device.ads;

public class AdProperties {
}
