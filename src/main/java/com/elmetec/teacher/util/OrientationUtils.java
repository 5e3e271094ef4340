/*
 * Keeps a landscape flag in step with the orientation the activity requests. resolveByClick flips
 * between landscape and portrait, and backToProtVideo forces portrait. Once setEnable(true) is
 * called, the sensor listener calls resolveByClick only when the device angle falls in a band that
 * disagrees with the flag, so repeated readings in the same band change nothing. releaseListener
 * turns the sensor off.
 */
package com.elmetec.teacher.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * 视频横竖屏切换：点击全屏按钮时切换；启用后随手机转动切换
 */
public class OrientationUtils {

    private Activity activity;
    private OrientationEventListener listener;
    /**
     * 0 竖屏，1 横屏
     */
    private int isLand;

    public OrientationUtils(Activity activity, GSYVideoPlayer videoPlayer) {
        this.activity = activity;
        listener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (rotation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Landscape bands are 61–119 and 241–299 degrees; portrait is below 30 or above
                // 330. Angles between the bands leave the state alone, so the screen does not flip
                // back and forth near a border. Example: at 90 with isLand 0 it turns to
                // landscape; at 45 nothing happens.
                boolean land = (rotation > 60 && rotation < 120) || (rotation > 240 && rotation < 300);
                boolean portrait = rotation < 30 || rotation > 330;
                if ((land && isLand == 0) || (portrait && isLand == 1)) {
                    resolveByClick();
                }
            }
        };
    }

    public void setEnable(boolean enable) {
        if (enable) {
            listener.enable();
        } else {
            listener.disable();
        }
    }

    public void resolveByClick() {
        if (isLand == 0) {
            isLand = 1;
            // SCREEN_ORIENTATION_LANDSCAPE is a fixed landscape side, so holding the device at
            // either landscape angle requests the same side.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            backToProtVideo();
        }
    }

    public void backToProtVideo() {
        isLand = 0;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public int getIsLand() {
        return isLand;
    }

    public void releaseListener() {
        listener.disable();
    }
}
