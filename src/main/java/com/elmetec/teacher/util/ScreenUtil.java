/*
 * Dims or restores an activity's whole window by setting its alpha. The context passed in must be
 * an Activity, or the cast in the constructor throws ClassCastException.
 */
package com.elmetec.teacher.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class ScreenUtil {

    private Activity activity;

    public ScreenUtil(Context context) {
        this.activity = (Activity) context;
    }

    /**
     * 弹窗时调暗页面（0.7f），关闭后恢复（1f）
     */
    public void darkenBackground(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        // The changed alpha takes effect only when the attributes are set back on the window.
        activity.getWindow().setAttributes(params);
    }
}
