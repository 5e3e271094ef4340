/*
 * Shows the operation guide or the app introduction in the shared web detail page. It rewrites the
 * intent extras before the parent's onCreate reads them. A title of "app介绍" selects the introduce
 * page; any other title selects the operation page.
 */
package com.elmetec.teacher.activity.mine;

import android.os.Bundle;

import com.elmetec.teacher.web.WebDetailActivity;

/**
 * 操作说明、app介绍：按标题选出页面，由网页详情显示；"share" 为 true 时可分享
 */
public class WebActivity extends WebDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra("title");
        String page = "app介绍".equals(title) ? "introduce" : "operation";
        getIntent().putExtra(KEY_TITLE, title)
                .putExtra(KEY_DETAILURL, "https://m.tutor.example/v1.1/resource/phone/ruls/" + page + ".html")
                .putExtra(KEY_ISSHOWSHARE, getIntent().getBooleanExtra("share", false));
        // This must come after the extras are set, because the parent reads them during its
        // creation.
        super.onCreate(savedInstanceState);
    }
}
