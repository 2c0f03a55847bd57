// Stand-in for the Amazon Mobile Ads SDK, which no registry here serves. There is no ad network here, so
// every load fails to the listener, as the SDK reports it when offline.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {
    static final String TAG = "AmazonAds";
    static final String NO_NETWORK = "No network connection available";

    private DefaultAdListener listener = new DefaultAdListener();

    public AdLayout(Context context) {
        super(context);
    }

    public void setTimeout(int timeout) {
    }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        Log.i(TAG, "banner load");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdLayout.this, new AdError(NO_NETWORK));
            }
        });
        return true;
    }

    public void destroy() {
        listener = new DefaultAdListener();
    }
}
