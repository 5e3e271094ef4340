/*
 * Stand-in for GSYVideoPlayer (not served here): the one media player that the video views share.
 * As in the library, a player object always exists, idle until a view starts playing.
 */
package com.shuyu.gsyvideoplayer;

import android.content.Context;

public class GSYVideoManager {

    private static GSYVideoManager manager;

    private final GSYMediaPlayer mediaPlayer = new GSYMediaPlayer();
    private Object owner;

    public static synchronized GSYVideoManager instance() {
        if (manager == null) {
            manager = new GSYVideoManager();
        }
        return manager;
    }

    public GSYMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** Nothing is cached here: no video is ever downloaded. */
    public static void clearAllDefaultCache(Context context) {
    }

    public void prepare(Object owner, long seekOnStart) {
        this.owner = owner;
        mediaPlayer.reset(seekOnStart);
        mediaPlayer.start();
    }

    public Object owner() {
        return owner;
    }

    public void releaseMediaPlayer() {
        owner = null;
        mediaPlayer.reset(0);
    }
}
