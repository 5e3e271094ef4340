/*
 * Stand-in for GSYVideoPlayer (not served here): the media player behind the video view. There is
 * no decoder or video surface on this machine, so it only keeps the playback clock: the position
 * advances while playing and holds while paused.
 */
package com.shuyu.gsyvideoplayer;

import android.os.SystemClock;

public class GSYMediaPlayer {

    private long position;
    private long startedAt;
    private boolean playing;

    void reset(long seekOnStart) {
        position = seekOnStart;
        playing = false;
    }

    public void start() {
        if (!playing) {
            startedAt = SystemClock.uptimeMillis();
            playing = true;
        }
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    public void seekTo(long msec) {
        position = msec;
        startedAt = SystemClock.uptimeMillis();
    }
}
