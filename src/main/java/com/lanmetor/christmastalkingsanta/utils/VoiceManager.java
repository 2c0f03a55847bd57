package com.lanmetor.christmastalkingsanta.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Records the user's voice from the microphone into a file in the app's storage and plays it back
 * at a given rate, which changes speed and pitch together.
 */
public class VoiceManager {
    private static VoiceManager instance;

    private final Context context;
    private MediaRecorder recorder;
    private File archivo;
    private long startTime;
    private long duration;
    private SoundPool soundPool;

    private VoiceManager(Context context) {
        this.context = context;
    }

    /**
     * One instance per application context. Passing a different application context replaces it,
     * and the old instance's recorder and pool are not released here.
     */
    public static synchronized VoiceManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new VoiceManager(appContext);
        }
        return instance;
    }

    /** Starts recording the microphone. */
    public void grabar() throws IOException {
        // Always the same file, so each recording overwrites the previous one.
        archivo = new File(context.getFilesDir(), "voice.3gp");
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, format, encoder and output file, then prepare()
        // before start(). Another order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(archivo.getAbsolutePath());
        recorder.prepare();
        recorder.start();
        // Taken after start() returns. getDuration() counts from here.
        startTime = SystemClock.elapsedRealtime();
    }

    /** Stops the recording and measures its length. */
    public void detener() {
        try {
            // Precondition: grabar() ran first, or recorder is null here. The duration is still
            // measured when stop() fails.
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet, as right after start(). The file is
            // then unplayable, and reproducir() plays nothing.
        }
        recorder.release();
        recorder = null;
        duration = SystemClock.elapsedRealtime() - startTime;
    }

    /** The last recording's length in ms. */
    public long getDuration() {
        return duration;
    }

    /** Plays the recording back at the given rate (0.5 to 2.0) once it has loaded. */
    public void reproducir(final float speed) {
        // Releases any earlier pool, so at most one playback exists at a time.
        detenerReproduccion();
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                // SoundPool loads asynchronously, so play only once loading is done. Status 0 is
                // success.
                if (status == 0) {
                    // Volume 1 on both sides, priority 1, loop 0 (play once). SoundPool clamps the
                    // rate to 0.5–2.0.
                    pool.play(sampleId, 1f, 1f, 1, 0, speed);
                }
            }
        });
        // archivo is null before the first grabar(), which makes this throw.
        soundPool.load(archivo.getAbsolutePath(), 1);
    }

    /** Stops the playback, if any. */
    public void detenerReproduccion() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    /** The recording's file, or null before the first recording. */
    public File getArchivo() {
        return archivo;
    }
}
