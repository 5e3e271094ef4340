/*
 * Shows the user agreement page in a WebView under a title bar with a back icon. A loading panel
 * covers the page until the page reports full progress. Clicking the back icon closes the screen.
 */
package com.elmetec.teacher.activity.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;

/**
 * <pre>
 *     desc   : 用户协议页
 * </pre>
 */
public class ProtocolActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private WebView wvProtocol;
    private LinearLayout llLoading;
    private TextView tvLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_protocol);
        // Unlike NewUserActivity, instances are set up here before widgets.
        initialInstance();
        initialWidget();
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        ivBack = (ImageView)findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setImageResource(R.mipmap.back);

        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("用户协议");

        wvProtocol = (WebView)findViewById(R.id.wvProtocol);
        // Loading starts before the progress client is set and before llLoading is looked up. The
        // progress callbacks arrive on the main thread after initialWidget returns, and by then
        // llLoading is assigned.
        wvProtocol.loadUrl("https://m.school-app.example/v1.1/resource/phone/ruls/agreement.html");
        wvProtocol.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only a report of 100 hides the panel; any partial progress leaves it visible.
                if (newProgress == 100){
                    llLoading.setVisibility(View.GONE);
                }
            }
        });

        llLoading = (LinearLayout)findViewById(R.id.llLoading);
        tvLoading = (TextView)findViewById(R.id.tvLoading);
        tvLoading.setText("正在加载");
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled here, and clicking it just closes the screen.
        switch (v.getId()){
            case R.id.ivLeft:
                finish();
                break;
        }
    }
}
