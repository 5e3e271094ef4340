/*
 * Shows a bill-detail web page whose URL arrives in the launching intent under KEY_DETAILURL.
 * onCreate reads that extra first, then builds the views, and initialWidget ends by calling
 * getData. getData checks connectivity and either shows the no-network placeholder through
 * NoneView or loads the URL into a JavaScript-enabled WebView. The retry button re-runs getData,
 * and the back key steps back through the WebView history before leaving. The WebView's own
 * onPause and onResume are called alongside the activity's.
 */
package com.elmetec.teacher.activity.mine.money;

import android.os.Bundle;
import android.view.KeyEvent;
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
import com.elmetec.teacher.widget.NoneView;

/** 账单明细
 */
public class MoneyDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the page URL; MoneyHomeActivity puts the account's detail URL under it.
     */
    public static final String KEY_DETAILURL = "key_detailurl";
    private LinearLayout llNone;
    private ImageView ivNone;
    private TextView tvNone;
    private TextView btnNone;
    private NoneView none;
    private NetworkUtil networkUtil;
    private ImageView ivBack;
    private TextView tvTitle;
    private WebView webView;
    private String title;
    private String weburl;
    /**
     * Replaced in getIntentData by the extra, which is null when absent; getData loads it only if
     * URLUtil.isNetworkUrl accepts it, so null or non-http(s) values leave the page blank.
     */
    private String detailUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_detail);
        // Must run before initialWidget, because initialWidget ends with getData, which reads
        // detailUrl.
        getIntentData();
        initialWidget();
        initialInstance();
    }

    @Override
    protected void onPause() {
        try {
            // WebView.onPause is called through reflection; any lookup or call exception is
            // printed and swallowed so the activity's onPause still runs.
            webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // Same reflective call for onResume, with failures printed and ignored.
            webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        detailUrl = getIntent().getStringExtra(KEY_DETAILURL);
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        // Created before getData at the end of this method, which queries its network type.
        networkUtil = new NetworkUtil(this);
        llNone = (LinearLayout) findViewById(R.id.llNone);
        ivNone = (ImageView) findViewById(R.id.ivNone);
        tvNone = (TextView) findViewById(R.id.tvNone);
        btnNone = (TextView) findViewById(R.id.btnNone);
        // NoneView is given the placeholder container, icon, text and button, and setWidget later
        // fills or clears them.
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
        tvTitle.setText("账单明细");
        webView = (WebView) findViewById(R.id.webView);
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        // First page load happens here, once all views exist.
        getData();
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Steps back one page when the WebView has history; otherwise, or with no WebView,
            // closes the activity.
            case R.id.ivLeft: //返回
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            // Retry from the placeholder repeats the connectivity check and load.
            case R.id.btnNone: //重新加载
                getData();
                break;
            default:
                break;
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Type 0 counts as no connection: the placeholder with a retry button is shown and the
        // WebView hidden; otherwise setWidget(0, null, null) clears the placeholder.
        if (networkUtil.getType() == 0) {
            none.setWidget(R.mipmap.def_no_network, getString(R.string.none_wifi), getString(R.string.tryAgain));
            webView.setVisibility(View.GONE);
        } else {
            none.setWidget(0, null, null);
            webView.setVisibility(View.VISIBLE);
            if (URLUtil.isNetworkUrl(detailUrl)) {
                webView.loadUrl(detailUrl);
                // The client is set after loadUrl on each successful getData; it loads every
                // followed link in this same WebView and returns true, so navigation stays here
                // and builds the history the back handling uses.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back is consumed only while the page has history; other keys, or back with no history,
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) { //网页可后退时先在网页内后退
            webView.goBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }


}
