/*
 * Holds the WeChat app id and secret as shared constants.
 */
package com.elmetec.teacher.wxapi;

public interface WXConstant {

    String WX_APP_ID = "YOUR_WX_APP_ID";
    String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
}
