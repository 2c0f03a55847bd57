/*
 * Builds the opening screen and fills it with ads from three networks. onCreate shows a StartApp
 * splash, inflates the layout, starts the StartApp SDK and slider, and then requests an AdMob
 * banner at the top and an Amazon banner at the bottom. If the Amazon banner fails, a StartApp 3D
 * banner takes its bottom slot. When a banner arrives, its listener moves the "other apps" text
 * below the top banner or the start button above the bottom one. The startAppAd field receives
 * this activity's resume, pause and back events, and onDestroy releases the Amazon banner.
 */
package com.lanmetor.christmastalkingsanta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.BannerListener;
import com.startapp.android.publish.banner.banner3d.Banner3D;
import com.startapp.android.publish.splash.SplashConfig;

public class OpeningActivity extends Activity {
    private RelativeLayout openingLayout;
    private Button startButton;
    private TextView otherAppsTextView;
    /**
     * Built while the activity object itself is being constructed, before onCreate runs; after
     * that it only receives lifecycle calls forwarded from onResume, onPause and onBackPressed.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Assigned only in loadAmazonBannerAd, which onCreate always calls; onDestroy depends on that
     * to have a view to destroy.
     */
    private AdLayout amazonBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enabling StartApp Splash Screen
        StartAppAd.showSplash(this, savedInstanceState,
                new SplashConfig()
                        .setTheme(SplashConfig.Theme.OCEAN)
                        .setAppName(getString(R.string.app_name))
                        .setLogo(R.drawable.logo) // resource ID
                        .setOrientation(SplashConfig.Orientation.PORTRAIT)
        );

        // The layout must be inflated before the findViewById calls below, or they would return
        // null.
        setContentView(R.layout.activity_opening);

        // openingLayout is the parent that every ad banner in this class is added to at runtime.
        openingLayout = (RelativeLayout) findViewById(R.id.opening_layout);
        startButton = (Button) findViewById(R.id.start_button);
        otherAppsTextView = (TextView) findViewById(R.id.other_apps_text_view);

        Typeface otherAppsFont = Typeface.createFromAsset(getAssets(), "fonts/other_apps.ttf");

        // The final argument passes BuildConfig.DEBUG, which is false in this build.
        StartAppSDK.init(this, getResources().getString(R.string.developer_id), getResources().getString(R.string.app_id), BuildConfig.DEBUG);
        StartAppAd.showSlider(this);

        // Both loads are asynchronous, so otherAppsTextView and startButton keep their positions
        // from the XML layout until a banner listener moves them.
        loadAdMobBannerAd();
        loadAmazonBannerAd();

        otherAppsTextView.setTypeface(otherAppsFont);
        otherAppsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // An ACTION_VIEW intent whose data is the URI held in the market_uri string
                // resource.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.market_uri)));

                startActivity(intent);
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Starts TalkingActivity on top of this one, which stays on the back stack.
                Intent i = new Intent(OpeningActivity.this, TalkingActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        this.startAppAd.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.startAppAd.onPause();
    }

    @Override
    public void onBackPressed() {
        // StartApp sees the back press first; the superclass then handles it as usual.
        this.startAppAd.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy() and frees the AdLayout created in loadAmazonBannerAd.
        this.amazonBanner.destroy();
    }


    // -------------------------------------------------------------
    // AdMob banner
    // load AdMob banner AD and show it on the top
    // -------------------------------------------------------------
    public void loadAdMobBannerAd() {
        final AdView adMobBanner = new AdView(this);

        adMobBanner.setAdSize(AdSize.BANNER);
        adMobBanner.setAdUnitId(getResources().getString(R.string.admob_opening_banner));
        // This id lets AdMobBannerListener place the other-apps text BELOW the banner once it
        // loads.
        adMobBanner.setId(R.id.admob_banner);
        adMobBanner.setAdListener(new AdMobBannerListener());

        AdRequest adRequest = new AdRequest.Builder().build();

        adMobBanner.loadAd(adRequest);

        // Wrap-content size, centred horizontally and pinned to the top of openingLayout.
        RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        parameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        parameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        this.openingLayout.addView(adMobBanner, parameters);
    }

    /**
     * An inner class so it can reach the activity's resources, otherAppsTextView and
     * getErrorReason.
     */
    class AdMobBannerListener extends AdListener {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);

            // The log tag comes from a string resource, and the message is the readable text from
            // getErrorReason.
            Log.e(getResources().getString(R.string.admob_error), getErrorReason(errorCode));
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            Log.i(getResources().getString(R.string.admob_success), getResources().getString(R.string.admob_success_message));

            RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // A fresh LayoutParams replaces the view's current one outright, so any rules the XML
            // gave otherAppsTextView are dropped. Only "below the banner", horizontal centring and
            // the top margin remain.
            parameters.addRule(RelativeLayout.BELOW, R.id.admob_banner);
            parameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
            parameters.topMargin = (int) getResources().getDimension(R.dimen.other_apps_margin_top);

            otherAppsTextView.setLayoutParams(parameters);
        }
    }

    /**
     * Turns the four AdMob error codes handled below into short text; any other code keeps the
     * default "unknown error".
     */
    private String getErrorReason(int errorCode) {
        String errorReason = "unknown error";

        switch(errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "internal error";
                break;

            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "invalid request";
                break;

            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "network Error";
                break;

            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "no fill";
                break;
        }

        return errorReason;
    }
    // -------------------------------------------------------------
    // Amazon banner ( if not succeeded, call StartApp Banner AD )
    // load Amazon banner AD and show it on the bottom
    // -------------------------------------------------------------
    public void loadAmazonBannerAd() {
        // Logging and testing are switched off, and the app key is set, before the AdLayout is
        // created and loaded.
        AdRegistration.enableLogging(false);
        AdRegistration.enableTesting(false);

        AdRegistration.setAppKey(getResources().getString(R.string.app_key));

        this.amazonBanner = new AdLayout(this);
        this.amazonBanner.setId(R.id.amazon_banner);
        // The timeout is given in milliseconds, so 20000 is 20 seconds.
        this.amazonBanner.setTimeout(20000); // 20 seconds
        this.amazonBanner.setListener(new AmazonBannerListener());

        // Unlike the other banners, this one spans the full width and is pinned to the bottom of
        // openingLayout.
        RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        parameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        parameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        this.openingLayout.addView(this.amazonBanner, parameters);

        // Targeting options sent with this one request; geo-location is the only option set.
        final AdTargetingOptions adOptions = new AdTargetingOptions();

        adOptions.enableGeoLocation(true); // enabling GeoLocation for this AD

        this.amazonBanner.loadAd(adOptions);
    }

    /**
     * Extends DefaultAdListener; the collapse and expand callbacks are left empty, so only load
     * success and failure have an effect.
     */
    class AmazonBannerListener extends DefaultAdListener {
        public void onAdCollapsed(final Ad ad) {

        }

        public void onAdExpanded(final Ad ad) {

        }

        public void onAdFailedToLoad(final Ad ad, final AdError error) {
            Log.e(getResources().getString(R.string.amazon_error), error.getMessage());

            // Falls back to a StartApp banner in the same bottom slot. The Amazon AdLayout stays
            // in the layout and is still destroyed in onDestroy.
            loadStartAppBannerAd();
        }

        public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
            Log.i(getResources().getString(R.string.amazon_success), getResources().getString(R.string.amazon_success_message));

            RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Puts the start button directly above the Amazon banner with the button_margin_bottom
            // gap, replacing its previous layout params.
            parameters.addRule(RelativeLayout.ABOVE, R.id.amazon_banner);
            parameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
            parameters.bottomMargin = (int) getResources().getDimension(R.dimen.button_margin_bottom);

            startButton.setLayoutParams(parameters);
        }
    }

    // -------------------------------------------------------------
    // StartApp Banner
    // load StartApp Banner
    // -------------------------------------------------------------
    public void loadStartAppBannerAd() {
        // Its id is what StartAppBannerListener uses in its ABOVE rule to place the start button.
        Banner3D startAppBanner = new Banner3D(this);
        startAppBanner.setId(R.id.startapp_banner);
        startAppBanner.setBannerListener(new StartAppBannerListener());

        RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        parameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Same bottom-centred placement that the Amazon banner was given.
        parameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM );

        openingLayout.addView(startAppBanner, parameters);
    }

    /**
     * Reacts to the fallback banner: on success it repositions the start button, on failure it
     * only logs, and clicks are ignored.
     */
    class StartAppBannerListener implements BannerListener {
        @Override
        public void onReceiveAd(View view) {
            Log.i(getResources().getString(R.string.startapp_success), getResources().getString(R.string.startapp_success_message));

            RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Same repositioning as the Amazon success path, but anchored to the StartApp banner's
            // id.
            parameters.addRule(RelativeLayout.ABOVE, R.id.startapp_banner);
            parameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
            parameters.bottomMargin = (int) getResources().getDimension(R.dimen.button_margin_bottom);

            startButton.setLayoutParams(parameters);
        }

        @Override
        public void onFailedToReceiveAd(View view) {
            // Only logs the view's string form; the start button keeps the layout params it
            // already had.
            Log.e(getResources().getString(R.string.startapp_error), view.toString());
        }

        @Override
        public void onClick(View view) {

        }
    }
}
