/*
 * Gives onPrepared and onQuitFullscreen empty bodies; each receives the video URL plus extra
 * player objects.
 */
package com.elmetec.teacher.listener;

import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;

/**
 * 视频播放回调的空实现，页面只覆盖需要的方法
 */
public class SampleListener implements StandardVideoAllCallBack {

    @Override
    public void onPrepared(String url, Object... objects) {
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
    }
}
