/*
 * Checks the launcher screen under Robolectric. The manifest's launcher intent must open
 * OpeningActivity with its buttons, splash log and three banners. Its buttons must start the
 * market and the talking screen, loaded banners must re-anchor the text and button, and each AdMob
 * failure must log a reason. TalkingActivityTest and LaunchApp reuse the static helpers, and they
 * rely on launch() returning only after the main looper has run what the activity and the ad
 * classes posted.
 */
package com.lanmetor.christmastalkingsanta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OpeningActivityTest {

    /** Starts the activity that the manifest's MAIN/LAUNCHER intent names, as Android does. */
    static Activity launch() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume. asSubclass throws
        // ClassCastException here if the launcher class is not an Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Runs the work already posted to the main thread, such as the Amazon and StartApp
        // banners' load-failure callbacks, so callers see the screen after them. The clock does
        // not move, so nothing delayed runs.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The rules array is indexed by verb. It holds the anchor view id for rules such as BELOW or
     * ABOVE, RelativeLayout.TRUE (-1) for parent-alignment rules, and 0 when the rule is unset.
     * The cast fails if the view's parent is not a RelativeLayout.
     */
    static int rule(View view, int verb) {
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[verb];
    }

    /** Checks both banners and the StartApp fallback that the Amazon failure added. */
    static void assertBanners(Activity activity) {
        // A nonzero value means the rule is set, so AdMob is pinned to the top and the Amazon and
        // StartApp banners to the bottom.
        assertTrue(rule(activity.findViewById(R.id.admob_banner), RelativeLayout.ALIGN_PARENT_TOP) != 0);
        assertTrue(rule(activity.findViewById(R.id.amazon_banner), RelativeLayout.ALIGN_PARENT_BOTTOM) != 0);
        assertTrue(rule(activity.findViewById(R.id.startapp_banner), RelativeLayout.ALIGN_PARENT_BOTTOM) != 0);
    }

    static void assertOtherAppsOpensMarket(Activity activity) {
        activity.findViewById(R.id.other_apps_text_view).performClick();
        // getNextStartedActivity removes the started intent from Robolectric's queue, so a second
        // call would return a later intent or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The data must equal the market_uri string resource exactly.
        assertEquals(activity.getString(R.string.market_uri), intent.getDataString());
    }

    /**
     * Entries come in logging order, so the loop keeps the newest one. It returns null when
     * nothing was logged under the tag.
     */
    static String lastLog(String tag) {
        ShadowLog.LogItem last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            last = item;
        }
        return last == null ? null : last.msg;
    }

    @Test
    public void launcherOpensOpeningScreenWithBanners() throws Exception {
        Activity activity = launch();

        assertTrue(activity instanceof OpeningActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.other_apps_text_view).getVisibility());
        // get(0) is the first StartApp entry, so the splash must be logged before anything else
        // under that tag, such as StartAppSDK.init's entry.
        assertEquals("splash show", ShadowLog.getLogsForTag("StartApp").get(0).msg);
        assertBanners(activity);
    }

    @Test
    public void otherAppsOpensMarket() throws Exception {
        assertOtherAppsOpensMarket(launch());
    }

    @Test
    public void startButtonOpensTalkingScreen() throws Exception {
        Activity activity = launch();
        activity.findViewById(R.id.start_button).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalkingActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void loadedBannersMoveTextAndButton() throws Exception {
        OpeningActivity activity = (OpeningActivity) launch();
        View text = activity.findViewById(R.id.other_apps_text_view);
        View button = activity.findViewById(R.id.start_button);

        // The listeners are inner classes built on the activity, so they work on its views.
        // Calling them directly mimics successful loads, which the Amazon and StartApp banners
        // here never report on their own.
        activity.new AdMobBannerListener().onAdLoaded();
        assertEquals(R.id.admob_banner, rule(text, RelativeLayout.BELOW));

        // The ad and properties are passed as null, so the listener must not read them.
        activity.new AmazonBannerListener().onAdLoaded(null, null);
        assertEquals(R.id.amazon_banner, rule(button, RelativeLayout.ABOVE));

        // A StartApp load re-anchors the same button above its own banner, replacing the Amazon
        // anchor set just before.
        activity.new StartAppBannerListener().onReceiveAd(activity.findViewById(R.id.startapp_banner));
        assertEquals(R.id.startapp_banner, rule(button, RelativeLayout.ABOVE));
    }

    @Test
    public void adMobFailureLogsItsReason() throws Exception {
        OpeningActivity activity = (OpeningActivity) launch();
        String tag = activity.getString(R.string.admob_error);

        // Codes and reasons pair up by index. 99 matches no AdRequest code, so it must fall to the
        // default reason. Each text, including the capital E of network Error, must match exactly.
        int[] codes = {AdRequest.ERROR_CODE_INTERNAL_ERROR, AdRequest.ERROR_CODE_INVALID_REQUEST,
                AdRequest.ERROR_CODE_NETWORK_ERROR, AdRequest.ERROR_CODE_NO_FILL, 99};
        String[] reasons = {"internal error", "invalid request", "network Error", "no fill", "unknown error"};
        for (int i = 0; i < codes.length; i++) {
            activity.new AdMobBannerListener().onAdFailedToLoad(codes[i]);
            // lastLog returns the newest entry, so each pass checks the reason that pass's call
            // logged.
            assertEquals(reasons[i], lastLog(tag));
        }
    }

    @Test
    public void backPressFinishes() throws Exception {
        Activity activity = launch();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
