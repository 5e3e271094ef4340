/*
 * Stand-in for Umeng's share SDK (not served here): the page WeChat returns to. WeChat is not
 * installed here, so nothing ever returns; the page only closes itself.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
