/*
 * Wallet home screen that fetches the user's account on a background thread and shows the balance
 * and withdrawable amount. It leads to account binding, withdrawal, a fixed rules web page and the
 * bill-detail page. Setup builds the business and utility objects, then the views. Each onResume
 * checks connectivity and calls initialData, which shows the loading view and starts getMyAccount.
 * The worker stores its result in the shared myAccount field and posts -1 or 1 to a main-looper
 * Handler, which hides loading and calls refresh. The withdraw and detail clicks depend on
 * myAccount being non-null.
 */
package com.elmetec.teacher.activity.mine.money;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.bean.MyAccount;
import com.elmetec.teacher.business.UserBusiness;
import com.elmetec.teacher.business.businessImpl.UserBusinessImpl;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.util.ScreenUtil;
import com.elmetec.teacher.web.WebDetailActivity;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.NoneView;
import com.umeng.analytics.MobclickAgent;

/** 我的钱包首页
 */
public class MoneyHomeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvRight;
    private ScreenUtil screenUtil;
    private UserBusiness userBusiness;
    /**
     * Null until a fetch returns an account; written on the worker thread, read on the main thread
     * by onClick and refresh; while null, withdraw and detail only show a toast.
     */
    private MyAccount myAccount = null;
    private TextView tvMyBalance;
    private TextView tvMoneyNumber;
    private LinearLayout llNone;
    private ImageView ivNone;
    private TextView tvNone;
    private TextView btnNone;
    private NoneView none;
    private NetworkUtil networkUtil;
    private LinearLayout llLoading;
    private LinearLayout llMyMoneyDetail;
    private MyToast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_home);
        getIntentData();
        initialInstance();
        // onResume, which follows onCreate, needs both networkUtil from initialInstance and the
        // views from initialWidget.
        initialWidget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Runs on every resume, so coming back from withdrawal or binding refetches the account.
        // The detail section is hidden in both branches and only refresh shows it again.
        if (networkUtil.getType() == 0) {
            //没有网络
            none.setWidget(R.mipmap.def_no_network, getResources().getString(R.string.none_wifi), getResources().getString(R.string.tryAgain));
            llMyMoneyDetail.setVisibility(View.GONE);
        } else {
            llMyMoneyDetail.setVisibility(View.GONE);
            initialData();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        userBusiness = UserBusinessImpl.getInstance(this);
        screenUtil = new ScreenUtil(this);
        networkUtil = new NetworkUtil(this);
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("我的钱包");
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setText("明细");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(this);
        Drawable dra = getResources().getDrawable(R.mipmap.mybag_detail);
        // setCompoundDrawables draws nothing without bounds, so bounds are set to the drawable's
        // minimum size first.
        dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
        tvRight.setCompoundDrawables(dra, null, null, null);

        tvMyBalance = (TextView) findViewById(R.id.tvMyBalance);
        tvMoneyNumber = (TextView) findViewById(R.id.tvMoneyNumber);

        findViewById(R.id.tvMoneyChose).setOnClickListener(this);
        findViewById(R.id.tvMoneyWeb).setOnClickListener(this);

        llNone = (LinearLayout) findViewById(R.id.llNone);
        ivNone = (ImageView) findViewById(R.id.ivNone);
        tvNone = (TextView) findViewById(R.id.tvNone);
        btnNone = (TextView) findViewById(R.id.btnNone);
        none = new NoneView(context);
        none.setLlNone(llNone);
        none.setIvNone(ivNone);
        none.setTvNone(tvNone);
        none.setBtnNone(btnNone);
        none.setOnClickListener(this);
        llLoading = (LinearLayout) findViewById(R.id.llLoading);

        llMyMoneyDetail = (LinearLayout) findViewById(R.id.llMyMoneyDetail);

        toast = new MyToast(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvMoneyChose://可提现金额，点击提现
                if (myAccount != null) {
                    // Type 0 leads to binding an account. Any other type goes to withdrawal unless
                    // the balance string is empty or exactly "0".
                    if (myAccount.getType() == 0) {//绑定账户
                        startActivity(new Intent(this, MoneyAccountsActivity.class));
                    } else {//去提现
                        if (!TextUtils.isEmpty(myAccount.getBalance()) && !"0".equals(myAccount.getBalance())) {
                            Intent intent = new Intent(this, MoneyOrderSubmitActivity.class);
                            // The account type is passed on to the submit screen under its key.
                            intent.putExtra(MoneyOrderSubmitActivity.KEY_ACCOUNT_TYPE, myAccount.getType());
                            startActivity(intent);
                        } else {
                            toast.showToast("账户余额为0,无法提现金额");
                        }
                    }
                } else {
                    toast.showToast("账户余额未获取,无法进行提现");
                }
                break;
            case R.id.tvMoneyWeb: //点评费用及提现说明
                // Opens the shared web page screen with a fixed rules URL and title.
                Intent intent = new Intent(this, WebDetailActivity.class);
                intent.putExtra(WebDetailActivity.KEY_DETAILURL, "https://m.company.example/v1.1/resource/phone/ruls/commentRuls.html");
                intent.putExtra(WebDetailActivity.KEY_TITLE, "点评费用及提现说明");
                startActivity(intent);
                break;
            case R.id.ivLeft://返回
                finish();
                break;
            case R.id.tvRight://明细
                if (myAccount != null) {
                    Intent intent1 = new Intent(this, MoneyDetailActivity.class);
                    // Passes the detail URL from the last fetched account; MoneyDetailActivity
                    // loads it only if it is an http(s) URL.
                    intent1.putExtra(MoneyDetailActivity.KEY_DETAILURL, myAccount.getDetailUrl());
                    startActivity(intent1);
                } else {
                    toast.showToast("无法查看账目详情");
                }
                break;
            case R.id.btnNone:
                // While still offline, retry only shows a toast; once online it clears the
                // placeholder and refetches.
                if (networkUtil.getType() == 0) {
                    toast.showToast("请检查网络");
                } else {
                    none.setWidget(0, null, null);
                    initialData();
                }
                break;

        }
    }

    @Override
    protected void initialData() {
        super.initialData();
        // Loading is shown first, then hidden at once when offline, or by the handler after the
        // fetch.
        llLoading.setVisibility(View.VISIBLE);
        if (networkUtil.getType() == 0) {//没有网络
            none.setWidget(R.mipmap.def_no_network, getResources().getString(R.string.none_wifi), getResources().getString(R.string.tryAgain));
            llLoading.setVisibility(View.GONE);
        } else {//根据网络状况重新获取数据
            getMyAccount();
        }
    }

    private void getMyAccount() {
        // A new thread per fetch keeps the account call off the UI thread; results reach views
        // only through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A thrown exception leaves myAccount unchanged. After an earlier successful
                    // fetch, a failure therefore still sends 1 and the old values stay.
                    myAccount = userBusiness.getMyAccount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (myAccount == null) {
                    handler.sendEmptyMessage(-1);
                }else {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }


    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and may update views.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            llLoading.setVisibility(View.GONE);
            switch (msg.what) {
                // Case -1 has no break and falls into case 1, so refresh runs after the failure
                // toast as well.
                case -1:
                    toast.showToast("获取我的账户信息失败");
                    //失败时也刷新界面，显示默认金额
                case 1:
                    refresh();
                    break;

            }
        }
    };

    private void refresh() {
        // Skips view updates if the message arrives after the activity has begun finishing.
        if (!isFinishing()) {
            llLoading.setVisibility(View.GONE);
            llMyMoneyDetail.setVisibility(View.VISIBLE);
            // With no account, the balance shows "0" and the withdrawable line "¥0".
            if (myAccount != null) {
                tvMyBalance.setText(myAccount.getBalance());
                tvMoneyNumber.setText("可提现金额：¥" + myAccount.getMoney());
            } else {
                tvMyBalance.setText("0");
                tvMoneyNumber.setText("可提现金额：¥0");
            }
        }

    }

}
