package com.lanmetor.christmastalkingsanta.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a sequence of drawable frames on an ImageView, each for its own interval, on the main thread.
 * A looping container goes on from the first frame after the last; one that does not loop stays on
 * its last frame.
 */
public class AnimationsContainer {
    private final ImageView imageView;
    private final boolean loop;
    /** Each entry is {drawable resource id, interval in ms}. */
    private final List<int[]> frames = new ArrayList<int[]>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private int index;

    /**
     * Shows the frame at index, then schedules the next run after that frame's own interval. With
     * no frames added, frames.get(0) throws on the first run.
     */
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            int[] frame = frames.get(index);
            imageView.setImageResource(frame[0]);

            index++;
            if (index == frames.size()) {
                // A non-looping run ends after showing its last frame: nothing more is posted, and
                // running is cleared so start() can play it again from frame 0.
                if (!loop) {
                    running = false;
                    return;
                }
                index = 0;
            }
            handler.postDelayed(this, frame[1]);
        }
    };

    public AnimationsContainer(ImageView imageView, boolean loop) {
        this.imageView = imageView;
        this.loop = loop;
    }

    /**
     * Every resId gets the same interval. Calls append, so a second call lengthens the sequence.
     */
    public void addAllFrames(int[] resIds, int interval) {
        for (int resId : resIds) {
            frames.add(new int[] {resId, interval});
        }
    }

    /** Starts at the first frame; does nothing while already running. */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        index = 0;
        // Posted to the main looper rather than run here, so the first frame is always set on the
        // main thread.
        handler.post(nextFrame);
    }

    public void stop() {
        running = false;
        // Drops the pending frame. The view keeps whatever frame was shown last.
        handler.removeCallbacks(nextFrame);
    }
}
