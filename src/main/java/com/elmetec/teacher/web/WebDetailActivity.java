/*
 * Shows one web page in a WebView with a title bar, an optional share button and a no-network
 * placeholder. onCreate first reads the URL, title and share flag from the intent. It then builds
 * the widgets, which also starts the first load, and finally creates the ShareUtil. The intent
 * must be read before the widgets are built, because the title text and the share button's
 * visibility come from it. getData checks the network, switches between the placeholder and the
 * WebView, and loads only network URLs; the retry button calls it again. Sharing sends the app
 * title, the page title and the page URL through ShareUtil.
 */
package com.elmetec.teacher.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.util.ShareUtil;
import com.elmetec.teacher.widget.NoneView;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Method;

public class WebDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra names read in getIntentData; the share flag defaults to false when absent.
     */
    public static final String KEY_DETAILURL = "key_detailurl";
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_CONTENT = "key_content";
    public static final String KEY_IMAGE = "key_image";
    public static final String KEY_ISSHOWSHARE = "key_isshowshare";

    private String detailUrl;
    private String titleStr;
    private String contentStr;
    private String imageStr;
    private boolean isShowShare;
    private ShareUtil shareUtil;

    private String weburl;
    private String title;

    private NetworkUtil networkUtil;

    private LinearLayout llNone;
    private ImageView ivNone;
    private TextView tvNone;
    private TextView btnNone;
    private NoneView none;
    private LinearLayout llRight;


    private ImageView ivBack;
    private TextView tvTitle;
    private WebView webView;

    /**
     * These defaults are overwritten in getIntentData, and getStringExtra returns null for a
     * missing key, so an absent extra leaves null here, not "".
     */
    public WebDetailActivity() {
        detailUrl = "";
        titleStr = "";
        contentStr = "";
        imageStr = "";
        isShowShare = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_detail);
        getIntentData();
        initialWidget();
        initialInstance();
    }

    @Override
    protected void onPause() {
        try {
            // Looked up and invoked by reflection; any exception from the lookup or the call is
            // printed, and the activity still goes on to pause.
            Method method = webView.getClass().getMethod("onPause");
            method.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            Method method = webView.getClass().getMethod("onResume");
            method.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * 获取传递数据
     */
    protected void getIntentData() {
        super.getIntentData();
        detailUrl = getIntent().getStringExtra(KEY_DETAILURL);
        titleStr = getIntent().getStringExtra(KEY_TITLE);
        contentStr = getIntent().getStringExtra(KEY_CONTENT);
        imageStr = getIntent().getStringExtra(KEY_IMAGE);
        isShowShare = getIntent().getBooleanExtra(KEY_ISSHOWSHARE, false);

    }

    /**
     * 初始化基本控件
     */
    protected void initialWidget() {
        super.initialWidget();

        networkUtil = new NetworkUtil(this);

        llNone = (LinearLayout) findViewById(R.id.llNone);
        ivNone = (ImageView) findViewById(R.id.ivNone);
        tvNone = (TextView) findViewById(R.id.tvNone);
        btnNone = (TextView) findViewById(R.id.btnNone);
        // Wraps the placeholder views; onClick handles R.id.btnNone by calling getData again.
        none = new NoneView(context);
        none.setLlNone(llNone);
        none.setIvNone(ivNone);
        none.setTvNone(tvNone);
        none.setBtnNone(btnNone);
        none.setOnClickListener(this);

        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setImageResource(R.mipmap.back);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(titleStr);

        llRight = (LinearLayout) findViewById(R.id.llRight);
        llRight.setOnClickListener(this);
        // The row, icon and text on the right all lead to share(), so a tap anywhere in that area
        // shares.
        findViewById(R.id.ivRight).setOnClickListener(this);
        findViewById(R.id.tvRight).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // INVISIBLE, unlike GONE, keeps the right slot's space in the title bar when sharing is
        // off.
        if (isShowShare) {
            llRight.setVisibility(View.VISIBLE);
        } else {
            llRight.setVisibility(View.INVISIBLE);
        }

        // Runs the first load here, after webView and none are assigned, because getData uses
        // both.
        getData();

    }

    /**
     * 初始化数据
     */
    protected void initialInstance() {
        super.initialInstance();
        // Created after initialWidget; share() relies on it being set by the time the share area
        // is tapped.
        shareUtil = new ShareUtil(this);
    }

    /**
     * 点击触发
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.llRight:
            case R.id.ivRight:
            case R.id.tvRight:
                share();
                break;
            case R.id.btnNone:
                getData();
                break;
        }
    }

    /**
     * 分享
     */
    private void share() {
        // The shared card uses the app name as its title and the page title as its description; a
        // null or empty detailUrl falls back to ShareUtil's default link.
        shareUtil.setTitle(getResources().getString(R.string.app_title));
        shareUtil.setDescription(titleStr);
        shareUtil.setWeb(detailUrl);

//        图片
        UMImage thumb = new UMImage(context, R.mipmap.share_s);
        shareUtil.setThumb(thumb);

        shareUtil.share();
    }

    private void getData() {

//      判断网络
        if (networkUtil.getType() == 0) {
            none.setWidget(R.mipmap.def_no_network, getString(R.string.none_wifi), getString(R.string.tryAgain));
            webView.setVisibility(View.GONE);
            return;
        } else {
            none.setWidget(0, null, null);
            webView.setVisibility(View.VISIBLE);
        }

        // URLUtil.isNetworkUrl is false for null, empty or non-http(s) values, so such a URL loads
        // nothing and the WebView stays blank.
        if (URLUtil.isNetworkUrl(detailUrl)) {
            webView.loadUrl(detailUrl);
            // Keeps link taps inside this WebView by loading them here and returning true to mark
            // them handled; each call to getData installs a new client.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 使用WebView加载显示url
                    view.loadUrl(url);
                    return true;
                }
            });
        }
    }
}
