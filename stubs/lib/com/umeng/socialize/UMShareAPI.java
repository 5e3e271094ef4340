/*
 * Stand-in for Umeng's share SDK (not served here). WeChat is not installed on this machine, so a
 * WeChat sign-in fails at once, as the SDK answers on such a phone.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    static final String NOT_INSTALLED = "没有安装应用";

    private static UMShareAPI api;

    /**
     * The context goes unused here, unlike the SDK.
     */
    public static synchronized UMShareAPI get(Context context) {
        if (api == null) {
            api = new UMShareAPI();
        }
        return api;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onError(platform, 0, new Throwable(NOT_INSTALLED));
    }
}
