/*
 * Drives TalkingActivity under Robolectric, reached as a user would through the opening screen's
 * start button. It checks the banners, Santa's idle loop, the tap sound and its frames, the
 * record-and-playback cycle, the interstitial after the third recording and the cleanup on
 * destroy. Time moves only through idle(), which advances the paused main looper, so each frame
 * change and sound end is checked at exact millisecond offsets. MediaPlayers are caught as they
 * are created. VoiceManager's private fields are read through reflection; getInstance gives one
 * shared instance per application context.
 */
package com.lanmetor.christmastalkingsanta;

import static com.lanmetor.christmastalkingsanta.OpeningActivityTest.assertBanners;
import static com.lanmetor.christmastalkingsanta.OpeningActivityTest.rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanmetor.christmastalkingsanta.utils.VoiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TalkingActivityTest {
    /**
     * Holds every MediaPlayer created during a test, in creation order. The create listener fills
     * it, and it is set before the activity starts.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private ActivityController<TalkingActivity> controller;
    private TalkingActivity activity;
    private ImageView santa;
    private Button record;

    @Before
    public void openTalkingScreen() throws Exception {
        // Robolectric's MediaPlayer knows no media: each "oh" sound lasts 600 ms here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        Activity opening = OpeningActivityTest.launch();
        opening.findViewById(R.id.start_button).performClick();
        // Passes on the intent the start button fired, so TalkingActivity gets what the opening
        // screen sends it.
        controller = Robolectric.buildActivity(TalkingActivity.class, shadowOf(opening).getNextStartedActivity()).setup();
        // Runs the work posted during setup, such as the ad callbacks and the first animation
        // frame, before the views are read.
        ShadowLooper.idleMainLooper();
        activity = controller.get();
        santa = activity.findViewById(R.id.santa_image_view);
        record = activity.findViewById(R.id.record_button);
    }

    /**
     * Advances the main looper's clock by millis and runs, in time order, every task due by then.
     */
    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns the drawable resource id the view now shows, as set through setImageResource.
     */
    static int shown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static boolean contains(int[] frames, int frame) {
        for (int each : frames) {
            if (each == frame) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the entries under the tag whose message equals msg exactly.
     */
    static int count(String tag, String msg) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.equals(msg) ? 1 : 0;
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    @Test
    public void bannersOtherAppsAndLoadedBanners() throws Exception {
        // The talking screen must lay out its banners as the opening screen does. Here the record
        // button is the view that moves above a loaded bottom banner.
        assertBanners(activity);
        OpeningActivityTest.assertOtherAppsOpensMarket(activity);

        activity.new AdMobBannerListener().onAdLoaded();
        assertEquals(R.id.admob_banner, rule(activity.findViewById(R.id.other_apps_text_view), RelativeLayout.BELOW));
        activity.new AmazonBannerListener().onAdLoaded(null, null);
        assertEquals(R.id.amazon_banner, rule(record, RelativeLayout.ABOVE));
        activity.new StartAppBannerListener().onReceiveAd(activity.findViewById(R.id.startapp_banner));
        assertEquals(R.id.startapp_banner, rule(record, RelativeLayout.ABOVE));

        String tag = activity.getString(R.string.admob_error);
        activity.new AdMobBannerListener().onAdFailedToLoad(99);
        assertEquals("unknown error", OpeningActivityTest.lastLog(tag));
    }

    @Test
    public void idleSantaLoopsAndPausesWithTheScreen() {
        // Each default frame shows for 25 ms. The run starts on frames[0], each 25 ms step shows
        // the next, and one step after the last wraps back to frames[0].
        int[] frames = TalkingActivity.DEFAULT_IMAGE_RESOURCES;
        assertEquals(frames[0], shown(santa));
        for (int i = 1; i < frames.length; i++) {
            idle(25);
            assertEquals(frames[i], shown(santa));
        }
        idle(25);
        assertEquals(frames[0], shown(santa));
        // One more step leaves frames[1] on screen, which the pause must then freeze.
        idle(25);

        controller.pause();
        // With the loop stopped, 100 ms (four frame lengths) passes with no change.
        idle(100);
        assertEquals(frames[1], shown(santa));

        controller.resume();
        // Resume restarts from frames[0] at once, seen without moving the clock, and steps again
        // after 25 ms.
        ShadowLooper.idleMainLooper();
        assertEquals(frames[0], shown(santa));
        idle(25);
        assertEquals(frames[1], shown(santa));
    }

    @Test
    public void tapPlaysOhThenIdleComesBack() {
        // A tap creates one MediaPlayer, starts it and switches Santa to an oh frame.
        santa.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertTrue(contains(TalkingActivity.OH_IMAGE_RESOURCES, shown(santa)));

        // A second tap during the 600 ms sound creates no player, and at 500 ms an oh frame still
        // shows.
        santa.performClick();
        idle(500);
        assertEquals(1, players.size());
        assertTrue(contains(TalkingActivity.OH_IMAGE_RESOURCES, shown(santa)));

        // At 600 ms, the sound's length, Santa is back on a default frame.
        idle(100);
        assertTrue(contains(TalkingActivity.DEFAULT_IMAGE_RESOURCES, shown(santa)));

        // The next tap's player takes the place of the last one, which is released.
        santa.performClick();
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    /**
     * Presses record, lets 100 ms of recording pass, then presses again to stop. It then waits
     * past the playback's talking frames. The next test bounds their end between duration + 750
     * and duration + 850 ms after the stop, so duration + 850 ms is past it.
     */
    private void recordOnce() {
        record.performClick();
        idle(100);
        record.performClick();
        idle(VoiceManager.getInstance(activity).getDuration() + 800 + 50);
    }

    @Test
    public void interstitialAfterEveryThirdRecordingOnly() {
        // Santa is tapped and left until the 600 ms sound ends, so a tap has already been made
        // when the recordings are counted.
        santa.performClick();
        idle(600);
        recordOnce();
        recordOnce();
        // Two recordings ask for no interstitial.
        assertEquals(0, count("AmazonAds", "interstitial load"));

        // Any count above zero passes, since the Amazon interstitial logs each load call, even one
        // refused while another is under way.
        recordOnce();
        // The Amazon interstitial is asked for; when it fails, the StartApp one is shown.
        assertTrue(count("AmazonAds", "interstitial load") > 0);
        assertEquals(1, count("StartApp", "interstitial show"));

        // A tap with cont at 3 shows none.
        santa.performClick();
        idle(600);
        // The tap adds no show, so the count stays at one.
        assertEquals(1, count("StartApp", "interstitial show"));
    }

    @Test
    public void recordingPlaysBackDeeperWhileSantaTalks() throws Exception {
        santa.performClick();
        // Pressing record while the tap's sound plays is refused with the impatient toast.
        record.performClick();
        assertEquals(activity.getString(R.string.impatient), ShadowToast.getTextOfLatestToast());
        idle(600);
        int interstitials = count("AmazonAds", "interstitial load");

        // start is taken just before the press, so the measured duration can be no longer than the
        // time elapsed since.
        long start = SystemClock.elapsedRealtime();
        record.performClick();
        assertEquals(activity.getString(R.string.recording_starts), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.stop_recording), record.getText().toString());
        idle(2000);

        record.performClick();
        VoiceManager voice = VoiceManager.getInstance(activity);
        // Measured between the two presses, 2000 ms apart.
        assertTrue(voice.getDuration() >= 2000 && voice.getDuration() <= SystemClock.elapsedRealtime() - start);
        SoundPool pool = field(voice, "soundPool");
        String path = voice.getArchivo().getAbsolutePath();
        // Fires the sound pool's load listener with a successful status, which is what starts
        // playback; until then nothing plays.
        shadowOf(pool).notifyPathLoaded(path, true);
        // The playback rate must equal VOICESPEED exactly (delta 0).
        assertEquals(TalkingActivity.VOICESPEED, shadowOf(pool).getPathPlaybacks(path).get(0).rate, 0f);

        // Robolectric's recorder and sound pool move the clock a little: 50 ms of slack.
        idle(voice.getDuration() + 800 - 50);
        // At duration + 750 ms after the stop, Santa still shows a talking frame. 100 ms later
        // Santa is back on a default frame and the button reads start recording again.
        assertTrue(contains(TalkingActivity.TALKING_IMAGE_RESOURCES, shown(santa)));
        idle(100);
        assertTrue(contains(TalkingActivity.DEFAULT_IMAGE_RESOURCES, shown(santa)));
        assertEquals(activity.getString(R.string.start_recording), record.getText().toString());
        // One recording (cont 1) shows no interstitial.
        assertEquals(interstitials, count("AmazonAds", "interstitial load"));
    }

    @Test
    public void destroyDeletesRecordingAndStopsSounds() throws Exception {
        record.performClick();
        idle(1000);
        record.performClick();
        VoiceManager voice = VoiceManager.getInstance(activity);
        File file = voice.getArchivo();
        // Robolectric's recorder writes nothing: put what a recorder would have written.
        new FileOutputStream(file).close();
        // Past the playback's talking frames, so Santa takes a tap again.
        idle(voice.getDuration() + 800 + 50);
        santa.performClick();

        // Runs pause, stop and destroy in the order the system uses. Destroy must delete the
        // recording file, release the sound pool and end the first MediaPlayer created.
        controller.pause().stop().destroy();
        assertFalse(file.exists());
        // In the shown VoiceManager, only detenerReproduccion sets soundPool to null.
        assertNull(field(voice, "soundPool"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // The tap's timer is cancelled: nothing restarts the idle loop on the dead screen.
        int frame = shown(santa);
        idle(1000);
        assertEquals(frame, shown(santa));

        // A recording still running at destroy is stopped.
        TalkingActivity other = Robolectric.buildActivity(TalkingActivity.class).setup().get();
        other.findViewById(R.id.record_button).performClick();
        // onDestroy is called directly while recording, without pause or stop. In the shown
        // VoiceManager, only detener sets recorder to null.
        other.onDestroy();
        assertNull(field(voice, "recorder"));
    }
}
