/*
 * Checks AnimationsContainer's timing against Robolectric's paused main looper. A repeated start
 * must not double the pace of a looping run, and a run that does not loop must end on its last
 * frame.
 */
package com.lanmetor.christmastalkingsanta.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.lanmetor.christmastalkingsanta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnimationsContainerTest {
    private static final int[] FRAMES = {R.drawable.oh00000, R.drawable.oh00001, R.drawable.oh00002};

    private final ImageView view = new ImageView(RuntimeEnvironment.getApplication());

    /**
     * Advances the clock by millis, running any frames that fall due, and returns the resource id
     * now shown.
     */
    private int shownAfter(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void secondStartKeepsOneLoop() {
        AnimationsContainer container = new AnimationsContainer(view, true);
        container.addAllFrames(FRAMES, 25);
        container.start();
        // The second call returns at once because running is set, so one runnable moves the
        // frames. Two runnables would step the frames twice every 25 ms.
        container.start();

        // 0 ms runs the posted first frame. Each 25 ms step shows the next frame, and after
        // FRAMES[2] the loop wraps to FRAMES[0].
        assertEquals(FRAMES[0], shownAfter(0));
        assertEquals(FRAMES[1], shownAfter(25));
        assertEquals(FRAMES[2], shownAfter(25));
        assertEquals(FRAMES[0], shownAfter(25));
    }

    @Test
    public void runThatDoesNotLoopStaysOnLastFrame() {
        AnimationsContainer container = new AnimationsContainer(view, false);
        container.addAllFrames(FRAMES, 25);
        container.start();

        // Frames show at 0, 25 and 50 ms. The third run finds index equal to the size, clears
        // running and posts nothing more, so FRAMES[2] stays for the rest of the 1000 ms.
        assertEquals(FRAMES[2], shownAfter(1000));
    }
}
