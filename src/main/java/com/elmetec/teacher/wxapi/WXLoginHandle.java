package com.elmetec.teacher.wxapi;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WXLoginHandle {


    // Minimum WeChat API level that supports payment
    public static boolean isWechatPaySupported(IWXAPI msgApi) {
        // Compares the installed WeChat's reported API level with this fixed minimum.
        return msgApi.getWXAppSupportAPI() >= 0x22000001;
    }
}
