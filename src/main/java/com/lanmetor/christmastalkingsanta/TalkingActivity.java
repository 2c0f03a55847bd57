/*
 * Runs a screen where an image shows an idle frame loop, plays one of three random clips with a
 * matching animation when tapped, and has a button that switches voiceManager between grabar and
 * detener, then calls reproducir while talking frames run. All three AnimationsContainer objects
 * draw into one ImageView, so the code stops one before starting another. A MyCountDownTimer sized
 * to each clip or playback brings the screen back: its onFinish stops the other loops, restarts
 * the idle one and sets animationEnabled true, the flag both touch handlers check. Ad banners are
 * built in code and added to the RelativeLayout, and their load callbacks move the text view and
 * record button clear of them. Every third recording ends with an interstitial request.
 */
package com.lanmetor.christmastalkingsanta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.lanmetor.christmastalkingsanta.utils.AnimationsContainer;
import com.lanmetor.christmastalkingsanta.utils.VoiceManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.banner.BannerListener;
import com.startapp.android.publish.banner.banner3d.Banner3D;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class TalkingActivity extends Activity {
    /**
     * Plays DEFAULT_IMAGE_RESOURCES, the loop shown whenever nothing else runs; onCreate, onResume
     * and every timer finish start it.
     */
    private AnimationsContainer dAnimationsContainer;
    /**
     * Plays OH_IMAGE_RESOURCES while a tap clip sounds; it is built with false where the other two
     * pass true.
     */
    private AnimationsContainer oAnimationsContainer;
    /**
     * Plays TALKING_IMAGE_RESOURCES while the playback after a recording runs.
     */
    private AnimationsContainer tAnimationsContainer;

    /**
     * Passed as the frame interval to every addAllFrames call, so all three sequences share the
     * same timing.
     */
    private static final int ANIMATION_INTERVAL = 25;

    private static final int ANIMATION_TIME_CHECK = 1;

    /**
     * Holds only the newest timer: each tap or stop creates one and overwrites this, and onDestroy
     * cancels whichever is stored.
     */
    private MyCountDownTimer timer;

    /**
     * 97 frames: default00000 up to default00048 and back down to default00000, so the sequence
     * ends on the frame it began with.
     */
    public final static int[] DEFAULT_IMAGE_RESOURCES = {R.drawable.default00000, R.drawable.default00001,
            R.drawable.default00002, R.drawable.default00003, R.drawable.default00004, R.drawable.default00005,
            R.drawable.default00006, R.drawable.default00007, R.drawable.default00008, R.drawable.default00009,
            R.drawable.default00010, R.drawable.default00011, R.drawable.default00012, R.drawable.default00013,
            R.drawable.default00014, R.drawable.default00015, R.drawable.default00016, R.drawable.default00017,
            R.drawable.default00018, R.drawable.default00019, R.drawable.default00020, R.drawable.default00021,
            R.drawable.default00022, R.drawable.default00023, R.drawable.default00024, R.drawable.default00025,
            R.drawable.default00026, R.drawable.default00027, R.drawable.default00028, R.drawable.default00029,
            R.drawable.default00030, R.drawable.default00031, R.drawable.default00032, R.drawable.default00033,
            R.drawable.default00034, R.drawable.default00035, R.drawable.default00036, R.drawable.default00037,
            R.drawable.default00038, R.drawable.default00039, R.drawable.default00040, R.drawable.default00041,
            R.drawable.default00042, R.drawable.default00043, R.drawable.default00044, R.drawable.default00045,
            R.drawable.default00046, R.drawable.default00047, R.drawable.default00048, R.drawable.default00047,
            R.drawable.default00046, R.drawable.default00045, R.drawable.default00044, R.drawable.default00043,
            R.drawable.default00042, R.drawable.default00041, R.drawable.default00040, R.drawable.default00039,
            R.drawable.default00038, R.drawable.default00037, R.drawable.default00036, R.drawable.default00035,
            R.drawable.default00034, R.drawable.default00033, R.drawable.default00032, R.drawable.default00031,
            R.drawable.default00030, R.drawable.default00029, R.drawable.default00028, R.drawable.default00027,
            R.drawable.default00026, R.drawable.default00025, R.drawable.default00024, R.drawable.default00023,
            R.drawable.default00022, R.drawable.default00021, R.drawable.default00020, R.drawable.default00019,
            R.drawable.default00018, R.drawable.default00017, R.drawable.default00016, R.drawable.default00015,
            R.drawable.default00014, R.drawable.default00013, R.drawable.default00012, R.drawable.default00011,
            R.drawable.default00010, R.drawable.default00009, R.drawable.default00008, R.drawable.default00007,
            R.drawable.default00006, R.drawable.default00005, R.drawable.default00004, R.drawable.default00003,
            R.drawable.default00002, R.drawable.default00001, R.drawable.default00000};

    /**
     * 90 frames: oh00000 rises to oh00015 and falls three times, the last fall stopping at oh00001
     * rather than oh00000.
     */
    public final static int[] OH_IMAGE_RESOURCES = {R.drawable.oh00000, R.drawable.oh00001, R.drawable.oh00002,
            R.drawable.oh00003, R.drawable.oh00004, R.drawable.oh00005, R.drawable.oh00006, R.drawable.oh00007,
            R.drawable.oh00008, R.drawable.oh00009, R.drawable.oh00010, R.drawable.oh00011, R.drawable.oh00012,
            R.drawable.oh00013, R.drawable.oh00014, R.drawable.oh00015, R.drawable.oh00014, R.drawable.oh00013,
            R.drawable.oh00012, R.drawable.oh00011, R.drawable.oh00010, R.drawable.oh00009, R.drawable.oh00008,
            R.drawable.oh00007, R.drawable.oh00006, R.drawable.oh00005, R.drawable.oh00004, R.drawable.oh00003,
            R.drawable.oh00002, R.drawable.oh00001, R.drawable.oh00000, R.drawable.oh00001, R.drawable.oh00002,
            R.drawable.oh00003, R.drawable.oh00004, R.drawable.oh00005, R.drawable.oh00006, R.drawable.oh00007,
            R.drawable.oh00008, R.drawable.oh00009, R.drawable.oh00010, R.drawable.oh00011, R.drawable.oh00012,
            R.drawable.oh00013, R.drawable.oh00014, R.drawable.oh00015, R.drawable.oh00014, R.drawable.oh00013,
            R.drawable.oh00012, R.drawable.oh00011, R.drawable.oh00010, R.drawable.oh00009, R.drawable.oh00008,
            R.drawable.oh00007, R.drawable.oh00006, R.drawable.oh00005, R.drawable.oh00004, R.drawable.oh00003,
            R.drawable.oh00002, R.drawable.oh00001, R.drawable.oh00000, R.drawable.oh00001, R.drawable.oh00002,
            R.drawable.oh00003, R.drawable.oh00004, R.drawable.oh00005, R.drawable.oh00006, R.drawable.oh00007,
            R.drawable.oh00008, R.drawable.oh00009, R.drawable.oh00010, R.drawable.oh00011, R.drawable.oh00012,
            R.drawable.oh00013, R.drawable.oh00014, R.drawable.oh00015, R.drawable.oh00014, R.drawable.oh00013,
            R.drawable.oh00012, R.drawable.oh00011, R.drawable.oh00010, R.drawable.oh00009, R.drawable.oh00008,
            R.drawable.oh00007, R.drawable.oh00006, R.drawable.oh00005, R.drawable.oh00004, R.drawable.oh00003,
            R.drawable.oh00002, R.drawable.oh00001};

    /**
     * 99 frames: talking00000 up to talking00049 and back down to talking00000.
     */
    public final static int[] TALKING_IMAGE_RESOURCES = {R.drawable.talking00000, R.drawable.talking00001,
            R.drawable.talking00002, R.drawable.talking00003, R.drawable.talking00004, R.drawable.talking00005,
            R.drawable.talking00006, R.drawable.talking00007, R.drawable.talking00008, R.drawable.talking00009,
            R.drawable.talking00010, R.drawable.talking00011, R.drawable.talking00012, R.drawable.talking00013,
            R.drawable.talking00014, R.drawable.talking00015, R.drawable.talking00016, R.drawable.talking00017,
            R.drawable.talking00018, R.drawable.talking00019, R.drawable.talking00020, R.drawable.talking00021,
            R.drawable.talking00022, R.drawable.talking00023, R.drawable.talking00024, R.drawable.talking00025,
            R.drawable.talking00026, R.drawable.talking00027, R.drawable.talking00028, R.drawable.talking00029,
            R.drawable.talking00030, R.drawable.talking00031, R.drawable.talking00032, R.drawable.talking00033,
            R.drawable.talking00034, R.drawable.talking00035, R.drawable.talking00036, R.drawable.talking00037,
            R.drawable.talking00038, R.drawable.talking00039, R.drawable.talking00040, R.drawable.talking00041,
            R.drawable.talking00042, R.drawable.talking00043, R.drawable.talking00044, R.drawable.talking00045,
            R.drawable.talking00046, R.drawable.talking00047, R.drawable.talking00048, R.drawable.talking00049,
            R.drawable.talking00048, R.drawable.talking00047, R.drawable.talking00046, R.drawable.talking00045,
            R.drawable.talking00044, R.drawable.talking00043, R.drawable.talking00042, R.drawable.talking00041,
            R.drawable.talking00040, R.drawable.talking00039, R.drawable.talking00038, R.drawable.talking00037,
            R.drawable.talking00036, R.drawable.talking00035, R.drawable.talking00034, R.drawable.talking00033,
            R.drawable.talking00032, R.drawable.talking00031, R.drawable.talking00030, R.drawable.talking00029,
            R.drawable.talking00028, R.drawable.talking00027, R.drawable.talking00026, R.drawable.talking00025,
            R.drawable.talking00024, R.drawable.talking00023, R.drawable.talking00022, R.drawable.talking00021,
            R.drawable.talking00020, R.drawable.talking00019, R.drawable.talking00018, R.drawable.talking00017,
            R.drawable.talking00016, R.drawable.talking00015, R.drawable.talking00014, R.drawable.talking00013,
            R.drawable.talking00012, R.drawable.talking00011, R.drawable.talking00010, R.drawable.talking00009,
            R.drawable.talking00008, R.drawable.talking00007, R.drawable.talking00006, R.drawable.talking00005,
            R.drawable.talking00004, R.drawable.talking00003, R.drawable.talking00002, R.drawable.talking00001,
            R.drawable.talking00000};

    /**
     * Passed to voiceManager.reproducir each time a recording is stopped.
     */
    public static final float VOICESPEED = 0.85f;

    /**
     * Upper bound for nextInt in the tap handler, giving 0, 1 or 2; it must equal the number of
     * cases in that switch, or a value with no case leaves mPlayer pointing at the player released
     * just before.
     */
    public static final int OHOHOHSOUNDS = 3;

    private VoiceManager voiceManager;

    /**
     * 0 when idle and 1 between a successful grabar call and the next tap; it starts at 0 as a
     * field default. onDestroy reads it to decide whether detener is still owed.
     */
    private int btnStatus;
    private RelativeLayout talkingLayout;
    private AdLayout amazonBanner;
    private InterstitialAd amazonInterstitial;
    private Button recordButton;
    private TextView otherAppsTextView;
    private ImageView santaImageView;

    /**
     * Gate for both touch handlers: cleared when a clip or recording starts and set again only in
     * onCreate and MyCountDownTimer.onFinish, so taps during an animation are dropped or answered
     * with the impatient toast.
     */
    private boolean animationEnabled;

    /**
     * One tap clip player at a time; it is released before the next tap replaces it and again in
     * onDestroy.
     */
    private MediaPlayer mPlayer;

    /**
     * Counts recordings started in this activity instance; MyCountDownTimer.onFinish uses it to
     * space out interstitials.
     */
    private int cont;

    /**
     * Built during field initialisation with this activity; onResume and onPause forward the
     * lifecycle to it.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the findViewById calls below, which return null until a layout is set.
        setContentView(R.layout.activity_talking);

        talkingLayout = (RelativeLayout) findViewById(R.id.talking_layout);
        recordButton = (Button) findViewById(R.id.record_button);
        otherAppsTextView = (TextView) findViewById(R.id.other_apps_text_view);
        santaImageView = (ImageView) findViewById(R.id.santa_image_view);

        animationEnabled = true;

        voiceManager = VoiceManager.getInstance(this.getApplicationContext());

        cont = 0;

        // Read from assets here and applied to otherAppsTextView near the end of onCreate;
        // createFromAsset throws if the file is absent.
        Typeface otherAppsFont = Typeface.createFromAsset(this.getAssets(), "fonts/other_apps.ttf");

        // All three containers share santaImageView, so every switch in this class stops one loop
        // before starting another.
        dAnimationsContainer = new AnimationsContainer(santaImageView, true);
        oAnimationsContainer = new AnimationsContainer(santaImageView, false);
        tAnimationsContainer = new AnimationsContainer(santaImageView, true);

        dAnimationsContainer.addAllFrames(DEFAULT_IMAGE_RESOURCES, ANIMATION_INTERVAL);
        oAnimationsContainer.addAllFrames(OH_IMAGE_RESOURCES, ANIMATION_INTERVAL);
        tAnimationsContainer.addAllFrames(TALKING_IMAGE_RESOURCES, ANIMATION_INTERVAL);

        // The idle loop starts at once; onResume, which follows onCreate, calls start on it as
        // well.
        dAnimationsContainer.start();

        // Both banners are added to talkingLayout in code, AdMob at the top and Amazon at the
        // bottom.
        loadAdMobBannerAd();
        loadAmazonBannerAd();

        santaImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the tap while any clip, recording or playback is under way.
                if (animationEnabled) {
                    animationEnabled = false;
                    Random ohRdm = new Random();
                    // Uniform pick of 0, 1 or 2, choosing one of the three oh clips in the switch
                    // below.
                    int ohRdmNum = ohRdm.nextInt(OHOHOHSOUNDS);

                    // The last tap's player is done: release it before the next one is created.
                    if (mPlayer != null) {
                        mPlayer.release();
                    }

                    switch (ohRdmNum) {
                    case 0:
                        mPlayer = MediaPlayer.create(TalkingActivity.this, R.raw.oh_1);
                        break;
                    case 1:
                        mPlayer = MediaPlayer.create(TalkingActivity.this, R.raw.oh_2);
                        break;
                    case 2:
                        mPlayer = MediaPlayer.create(TalkingActivity.this, R.raw.oh_3);
                        break;
                    }

                    // The clip length in milliseconds sizes the timer, so the oh frames stop near
                    // the end of the sound; a 1800 ms clip gives a timer finishing after 1800 ms.
                    // The 1000 ms tick interval has no effect because onTick is empty.
                    long duration = mPlayer.getDuration();

                    timer = new MyCountDownTimer(duration, 1000);

                    // Swaps the idle loop for the oh frames; the timer's onFinish undoes this
                    // swap.
                    dAnimationsContainer.stop();
                    oAnimationsContainer.start();
                    timer.start();

                    try {
                        mPlayer.prepare();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    mPlayer.start();
                }
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While recording, animationEnabled is false, so the btnStatus == 1 half of this
                // test is what lets the stopping tap through; any tap during a clip or playback
                // falls to the impatient toast.
                if (animationEnabled || btnStatus == 1) {
                    if (btnStatus == 0) {
                        // The state changes follow grabar, so if it throws, btnStatus, cont and
                        // animationEnabled keep their values and the button keeps its start label.
                        try {
                            voiceManager.grabar();
                            cont++;
                            animationEnabled = false;
                            btnStatus = 1;
                            Toast.makeText(TalkingActivity.this,
                                    getResources().getText(R.string.recording_starts), Toast.LENGTH_SHORT).show();
                            recordButton.setText(R.string.stop_recording);
                        } catch (Exception e) {
                            Toast.makeText(TalkingActivity.this,
                                    getResources().getText(R.string.recording_failed), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Reset first so the next tap starts a new recording.
                        btnStatus = 0;

                        voiceManager.detener();

                        // The timer covers the take plus 800 ms, read as milliseconds by
                        // CountDownTimer; a 2400 ms take gives 3200 ms before onFinish restores
                        // the idle loop and re-enables taps.
                        long duration = voiceManager.getDuration() + 800;

                        timer = new MyCountDownTimer(duration, 1000);
                        // Marks this run so onFinish considers an interstitial; a tap timer leaves
                        // it false.
                        timer.afterRecording = true;
                        timer.start();

                        voiceManager.reproducir(VOICESPEED);

                        // The idle loop gives way to the talking frames until the timer finishes;
                        // animationEnabled has stayed false since the grabar branch.
                        dAnimationsContainer.stop();
                        tAnimationsContainer.start();

                        recordButton.setText(R.string.start_recording);
                    }
                } else {
                    Toast.makeText(TalkingActivity.this, getResources().getText(R.string.impatient), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        otherAppsTextView.setTypeface(otherAppsFont);

        otherAppsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the market_uri string with ACTION_VIEW; startActivity throws
                // ActivityNotFoundException if no app handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.market_uri)));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        startAppAd.onResume();

        // Only the idle loop restarts here; a CountDownTimer keeps running through a pause, so a
        // timer started before it still finishes, stops the other loops and restarts this one.
        dAnimationsContainer.start();
    }

    @Override
    public void onPause() {
        super.onPause();

        startAppAd.onPause();

        // All three stop, since the pause can come during any of them.
        dAnimationsContainer.stop();
        oAnimationsContainer.stop();
        tAnimationsContainer.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // amazonBanner is assigned in loadAmazonBannerAd, which onCreate always calls, so it is
        // set by the time this runs.
        amazonBanner.destroy();

        dAnimationsContainer.stop();
        oAnimationsContainer.stop();
        tAnimationsContainer.stop();

        // A running timer would restart the idle loop and load ads on the dead activity.
        if (timer != null) {
            timer.cancel();
        }

        // A recording still running is stopped before its file is deleted below.
        if (btnStatus == 1) {
            voiceManager.detener();
        }

        // Called whether or not any playback took place.
        voiceManager.detenerReproduccion();

        if (voiceManager.getArchivo() != null) {
            // Deleted through a new File built from the absolute path; the return value of delete
            // is ignored, so a file that cannot be removed stays.
            File file = new File(voiceManager.getArchivo().getAbsolutePath());
            file.delete();
        }

        // stop runs only while playing; release still follows for a finished player.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    // /////////////////////////////AdMob Methods/////////////////////////////
    public void loadAdMobBannerAd() {
        AdView adMobBanner = new AdView(this);
        adMobBanner.setAdSize(AdSize.BANNER);
        adMobBanner.setAdUnitId(getResources().getString(R.string.admob_talking_banner));
        // The id lets AdMobBannerListener anchor otherAppsTextView BELOW this banner.
        adMobBanner.setId(R.id.admob_banner);
        adMobBanner.setAdListener(new AdMobBannerListener());

        AdRequest adRequest = new AdRequest.Builder().build();
        adMobBanner.loadAd(adRequest);

        RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        parameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Centred along the top edge of talkingLayout.
        parameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        talkingLayout.addView(adMobBanner, parameters);
    }

    class AdMobBannerListener extends AdListener {
        @Override
        public void onAdFailedToLoad(int error) {
            super.onAdFailedToLoad(error);
            // Logs under the admob_error string as tag, with the text from getErrorReason.
            Log.e(getResources().getString(R.string.admob_error), getErrorReason(error));
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.i(getResources().getString(R.string.admob_success), getResources().getString(
                    R.string.admob_success_message));

            // Once the top banner has content, the text view moves below it with the
            // other_apps_margin_top gap; if the ad never loads, it keeps its layout placement.
            RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            parameters.addRule(RelativeLayout.BELOW, R.id.admob_banner);
            parameters.topMargin = (int) getResources().getDimension(R.dimen.other_apps_margin_top);

            otherAppsTextView.setLayoutParams(parameters);
        }
    }

    /**
     * Maps the four AdRequest error codes to short text; any other code gives unknown error.
     */
    private String getErrorReason(int errorCode) {
        String errorReason = "";
        switch (errorCode) {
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
        default:
            errorReason = "unknown error";
            break;
        }
        return errorReason;
    }

    /************************** Amazon Methods ***********************/
    public void loadAmazonBannerAd() {
        // Kept in a field because onDestroy calls destroy on it.
        amazonBanner = new AdLayout(this);
        amazonBanner.setId(R.id.amazon_banner);
        amazonBanner.setTimeout(20000);
        amazonBanner.setListener(new AmazonBannerListener());

        RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        parameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Full width along the bottom edge of talkingLayout.
        parameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        talkingLayout.addView(amazonBanner, parameters);

        AdTargetingOptions adOptions = new AdTargetingOptions();
        adOptions.enableGeoLocation(true);
        amazonBanner.loadAd(adOptions);
    }

    class AmazonBannerListener extends DefaultAdListener {
        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            Log.i(getResources().getString(R.string.amazon_success), getResources().getString(
                    R.string.amazon_success_message));

            // Moves the record button above the Amazon banner, centred, with the
            // button_margin_bottom gap.
            RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            parameters.addRule(RelativeLayout.ABOVE, R.id.amazon_banner);
            parameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
            parameters.bottomMargin = (int) getResources().getDimension(R.dimen.button_margin_bottom);

            recordButton.setLayoutParams(parameters);
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError error) {
            Log.e(getResources().getString(R.string.amazon_error), error.getMessage());

            // On failure a StartApp banner takes the same bottom slot; the Amazon view stays in
            // the layout.
            loadStartAppBannerAd();
        }

        @Override
        public void onAdExpanded(Ad ad) {
            // banner ad has expanded to fill the full screen
        }

        @Override
        public void onAdCollapsed(Ad ad) {
            // banner ad has collapsed from full screen mode to regular inline
            // mode
        }
    }

    public void loadAmazonInterstitialAd() {
        // Each call builds a new InterstitialAd and replaces the one held in amazonInterstitial.
        amazonInterstitial = new InterstitialAd(this);
        amazonInterstitial.setListener(new AmazonInterstitialAdListener());
        amazonInterstitial.loadAd();

        AdTargetingOptions adOptions = new AdTargetingOptions();
        adOptions.enableGeoLocation(true);
        amazonInterstitial.loadAd(adOptions);
    }

    class AmazonInterstitialAdListener extends DefaultAdListener {

        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            // Shown as soon as it loads, right after the idle loop has resumed in onFinish.
            showInterstitialAd();
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError error) {
            // Fall back to a StartApp interstitial
            startAppAd.showAd();
            startAppAd.loadAd();
        }

        @Override
        public void onAdExpanded(Ad ad) {
        }

        @Override
        public void onAdCollapsed(Ad ad) {
        }
    }

    private void showInterstitialAd() {
        // Uses the field set in loadAmazonInterstitialAd, which always runs before its listener
        // can call this.
        amazonInterstitial.showAd();
    }

    // ******************************StartApp Methods********************

    public void loadStartAppBannerAd() {
        // Built only after an Amazon banner failure, in the same bottom-centre position.
        Banner3D startAppBanner = new Banner3D(this);
        startAppBanner.setId(R.id.startapp_banner);
        startAppBanner.setBannerListener(new StartAppBannerListener());

        RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        parameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        parameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        talkingLayout.addView(startAppBanner, parameters);
    }

    class StartAppBannerListener implements BannerListener {
        @Override
        public void onClick(View view) {

        }

        @Override
        public void onFailedToReceiveAd(View view) {
            // Logs the view's toString as the message; no other banner is tried after this.
            Log.e(getResources().getString(R.string.startapp_error), view.toString());
        }

        @Override
        public void onReceiveAd(View view) {
            Log.i(getResources().getString(R.string.startapp_success), getResources().getString(
                    R.string.startapp_success_message));

            // Moves the record button above the StartApp banner with the button_margin_bottom gap.
            RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            parameters.addRule(RelativeLayout.ABOVE, R.id.startapp_banner);
            parameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
            parameters.bottomMargin = (int) getResources().getDimension(R.dimen.button_margin_bottom);

            recordButton.setLayoutParams(parameters);
        }
    }

    /**
     * Both the tap handler and the stop branch create one of these; all its work is in onFinish,
     * since onTick is empty.
     */
    public class MyCountDownTimer extends CountDownTimer {
        // Set for the timer after a recording's playback, not for a tap on Santa.
        boolean afterRecording;

        public MyCountDownTimer(long duration, long interval) {
            super(duration, interval);
        }

        @Override
        public void onFinish() {
            // Both non-idle loops stop because the timer does not record which one was started.
            tAnimationsContainer.stop();
            oAnimationsContainer.stop();
            dAnimationsContainer.start();

            // Re-opens both touch handlers.
            animationEnabled = true;

            // Every third recording shows an interstitial
            if (afterRecording && cont % 3 == 0) {
                // cont grows when grabar succeeds, so the third playback's finish sees 3 % 3 == 0
                // and requests an ad, then the sixth; a failed grabar is not counted.
                loadAmazonInterstitialAd();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }
}
