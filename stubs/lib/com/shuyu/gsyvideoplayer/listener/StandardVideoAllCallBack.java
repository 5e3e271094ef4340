/*
 * Stand-in for GSYVideoPlayer (not served here): what a video view reports to the app.
 */
package com.shuyu.gsyvideoplayer.listener;

public interface StandardVideoAllCallBack {

    void onPrepared(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);
}
