/*
 * Records microphone audio as AMR-NB into the file at the given path. startRecoder opens a stream
 * on that path, configures and starts a MediaRecorder and begins a polling runnable on the main
 * looper. stopRecoder stores the length in whole seconds, stops the recorder and then calls
 * release. release also runs when starting fails, and it clears the flag, the pending runnable and
 * both resources. The recorder, the stream, the start time and the recoding flag are shared by
 * these methods, so stopRecoder records a duration only after a start that succeeded.
 */
package com.elmetec.teacher.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录制 AMR 语音。录音中每 100 毫秒回调一次音量和已录时长（毫秒），到 60000 毫秒时回调恰好 60000
 */
public class MediaRecorderUtil {

    /**
     * Limit in milliseconds for both the elapsed time passed to the listener and the stored
     * duration, so the stored duration is at most 60 seconds.
     */
    public static final int MAX = 60000;

    /**
     * The handler is bound to the main looper, so the volume runnable and the listener run on the
     * UI thread whichever thread called startRecoder.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder mediaRecorder;
    private FileOutputStream output;
    /**
     * uptimeMillis taken right after start(); both the ticks and stopRecoder measure elapsed time
     * from it.
     */
    private long startTime;
    /**
     * True only between a successful start and release; once it is false the volume runnable
     * neither reports nor re-posts itself.
     */
    private boolean recoding;
    /**
     * 最近一次录音的时长，秒
     */
    private int duration;
    private OnMediaRecorderListener onMediaRecorderListener;

    public interface OnMediaRecorderListener {
        void onVolume(int volume, int duration);
    }

    public MediaRecorderUtil(Context context) {
    }

    public void setOnMediaRecorderListener(OnMediaRecorderListener onMediaRecorderListener) {
        this.onMediaRecorderListener = onMediaRecorderListener;
    }

    public void startRecoder(String path) {
        try {
            // The stream stays open because the recorder writes through its file descriptor;
            // release closes it.
            output = new FileOutputStream(path);
            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, output format, encoder, output file,
            // prepare, start. Another order throws IllegalStateException, which the catch below
            // turns into a release.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(output.getFD());
            mediaRecorder.prepare();
            mediaRecorder.start();
            startTime = SystemClock.uptimeMillis();
            recoding = true;
            // The first tick comes 100 ms after start; each later tick is re-posted by the
            // runnable itself.
            handler.postDelayed(volume, 100);
        } catch (IOException | RuntimeException e) {
            // Any failure, including a RuntimeException from start, is logged and everything
            // created so far is released, so recoding stays false.
            e.printStackTrace();
            release();
        }
    }

    private final Runnable volume = new Runnable() {
        @Override
        public void run() {
            if (!recoding) {
                return;
            }
            // Example: 61 s after start the difference is 61000, which is clamped to 60000, so the
            // last tick reports exactly MAX.
            int elapsed = (int) Math.min(MAX, SystemClock.uptimeMillis() - startTime);
            if (onMediaRecorderListener != null) {
                onMediaRecorderListener.onVolume(mediaRecorder.getMaxAmplitude(), elapsed);
            }
            // Re-posting stops once the cap is reached, but the recorder keeps recording until
            // stopRecoder is called.
            if (recoding && elapsed < MAX) {
                handler.postDelayed(this, 100);
            }
        }
    };

    public void stopRecoder() {
        if (recoding) {
            // Integer division truncates: 59900 ms gives 59 s, and anything past MAX gives 60.
            duration = (int) (Math.min(MAX, SystemClock.uptimeMillis() - startTime) / 1000);
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop() throws a RuntimeException when no valid audio was captured, for example
                // when it is called right after start; the exception is logged and release still
                // runs.
                e.printStackTrace();
            }
        }
        // release runs even when nothing is recording, so a second stopRecoder only repeats the
        // cleanup.
        release();
    }

    private void release() {
        // The flag is cleared and the callbacks removed before the recorder is nulled, so a tick
        // already queued returns early instead of calling getMaxAmplitude on null.
        recoding = false;
        handler.removeCallbacks(volume);
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Set to null even when close failed, so a later release does not try to close the same
        // stream again.
        output = null;
    }

    public boolean isRecoding() {
        return recoding;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
