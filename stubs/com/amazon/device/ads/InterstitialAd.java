// Stand-in for the Amazon Mobile Ads SDK, which no registry here serves. There is no ad network here, so
// every load fails to the listener, as the SDK reports it when offline; a load asked for while one is
// under way is refused.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private DefaultAdListener listener = new DefaultAdListener();
    private boolean loading;

    public InterstitialAd(Context context) {
    }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        return loadAd(new AdTargetingOptions());
    }

    public boolean loadAd(AdTargetingOptions options) {
        Log.i(AdLayout.TAG, "interstitial load");
        if (loading) {
            return false;
        }
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                listener.onAdFailedToLoad(InterstitialAd.this, new AdError(AdLayout.NO_NETWORK));
            }
        });
        return true;
    }

    public boolean showAd() {
        Log.i(AdLayout.TAG, "interstitial show");
        return false;
    }
}
