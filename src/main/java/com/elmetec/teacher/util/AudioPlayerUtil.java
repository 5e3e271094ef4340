/*
 * Plays local recordings with a new MediaPlayer for each start call. start releases the previous
 * player first, and completion releases the player before it notifies the listener. filePath names
 * the clip last started until release or completion clears it.
 */
package com.elmetec.teacher.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 播放一段本地录音；同一时间只播放一段
 */
public class AudioPlayerUtil implements MediaPlayer.OnCompletionListener {

    /**
     * 正在播放的文件
     */
    public String filePath;

    private MediaPlayer mediaPlayer;
    private OnAudioPlayerListener onAudioPlayerListener;

    public interface OnAudioPlayerListener {
        void onAudioCompletion();
    }

    public AudioPlayerUtil(Context context) {
    }

    public void setOnAudioPlayerListener(OnAudioPlayerListener onAudioPlayerListener) {
        this.onAudioPlayerListener = onAudioPlayerListener;
    }

    public void start(String path) throws IOException {
        // Releasing first makes a second start stop the clip already playing instead of playing
        // two at once.
        release();
        filePath = path;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setDataSource(path);
        // prepare is synchronous: it blocks until the file is ready and throws IOException for a
        // path it cannot play.
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        filePath = null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Release runs before the callback, so inside onAudioCompletion isPlaying is false and
        // filePath is null, and the listener may call start again.
        release();
        if (onAudioPlayerListener != null) {
            onAudioPlayerListener.onAudioCompletion();
        }
    }
}
