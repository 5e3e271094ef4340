/*
 * Shows the outcome of a withdrawal: a boolean extra picks the success panel or the failure panel,
 * and each of the three buttons closes the screen.
 */
package com.elmetec.teacher.activity.mine.money;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

public class MoneyResultActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;

    private LinearLayout llMoneyResultDetail;
    private LinearLayout llMoneyResultSuccess;
    private LinearLayout llMoneyResultFaile;

    private MyToast toast;

    /**
     * Extra name that MoneyOrderSubmitActivity uses to pass the outcome; true selects the success
     * panel.
     */
    public static final String KEY_MONEY_RESULT = "KEY_MONEY_RESULT";
    //默认失败
    private boolean isOrderSubmitSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_result);
        // getIntentData must run before initialWidget, because initialWidget ends by calling
        // initialData, and refresh reads the flag there to pick a panel.
        getIntentData();
        initialInstance();
        initialWidget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // A missing extra reads as false, so the failure panel is the default.
        isOrderSubmitSuccess = getIntent().getBooleanExtra(KEY_MONEY_RESULT, false);
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("提现");

        llMoneyResultDetail = (LinearLayout) findViewById(R.id.llMoneyResultDetail);
        llMoneyResultSuccess = (LinearLayout) findViewById(R.id.llMoneyResultSuccess);
        llMoneyResultFaile = (LinearLayout) findViewById(R.id.llMoneyResultFaile);

        findViewById(R.id.tvCompleted).setOnClickListener(this);
        findViewById(R.id.tvHome).setOnClickListener(this);

        toast = new MyToast(this);
        initialData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These buttons only finish this screen; the submit screen finished itself before
            // opening this one, so none of them returns to the form.
            case R.id.tvCompleted://完成
                finish();
                break;
            case R.id.tvHome://主页
                finish();
                break;
            case R.id.ivLeft:
                finish();
                break;

        }
    }

    @Override
    protected void initialData() {
        super.initialData();
        refresh();
    }

    private void refresh() {
        if (isFinishing()) {
            return;
        }
        // The container is made visible, and exactly one of the two panels is shown depending on
        // the flag.
        llMoneyResultDetail.setVisibility(View.VISIBLE);
        if (isOrderSubmitSuccess) {
            llMoneyResultSuccess.setVisibility(View.VISIBLE);
            llMoneyResultFaile.setVisibility(View.GONE);
        } else {
            llMoneyResultSuccess.setVisibility(View.GONE);
            llMoneyResultFaile.setVisibility(View.VISIBLE);
        }
    }
}
