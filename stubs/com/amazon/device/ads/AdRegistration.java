// Stand-in for the Amazon Mobile Ads SDK, which no registry here serves: with no ad network here, the
// app's registration is ignored.
package com.amazon.device.ads;

public final class AdRegistration {
    private AdRegistration() {
    }

    public static void enableLogging(boolean enable) {
    }

    public static void enableTesting(boolean enable) {
    }

    public static void setAppKey(String key) {
    }
}
