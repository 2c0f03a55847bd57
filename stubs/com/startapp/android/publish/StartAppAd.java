// Stand-in for the StartApp SDK, which no registry here serves. There is no ad network here: loads fail,
// shows show nothing, and each is logged; lifecycle calls are ignored.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {
    public static final String TAG = "StartApp";

    public StartAppAd(Context context) {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        Log.i(TAG, "splash show");
    }

    public static void showSlider(Activity activity) {
        Log.i(TAG, "slider show");
    }

    public void loadAd() {
        Log.i(TAG, "interstitial load failed: no network connection");
    }

    public boolean showAd() {
        Log.i(TAG, "interstitial show");
        return false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onBackPressed() {
    }
}
