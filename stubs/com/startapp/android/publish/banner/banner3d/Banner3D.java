// Stand-in for the StartApp SDK, which no registry here serves. There is no ad network here, so the banner
// asks for an ad once it is in a window and reports the failure to its listener.
package com.startapp.android.publish.banner.banner3d;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.banner.BannerListener;

public class Banner3D extends FrameLayout {
    private BannerListener listener;

    public Banner3D(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i(StartAppAd.TAG, "banner load");
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(Banner3D.this);
                }
            }
        });
    }
}
