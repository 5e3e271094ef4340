/*
 * Stand-in for Umeng's share SDK (not served here): the WeChat app keys the app registers.
 */
package com.umeng.socialize;

public class PlatformConfig {

    static String weixinId;

    /**
     * The secret is dropped here; the SDK keeps both keys.
     */
    public static void setWeixin(String appId, String appSecret) {
        weixinId = appId;
    }
}
