/*
 * Collects the account number and real name for a code-2 withdrawal account and binds it. Nothing
 * is fetched on open: initialData only checks the network and then shows the form, or shows the
 * empty-state view with a retry button. "Next" checks that both fields are filled, then calls
 * bindingPay on a worker thread. The result goes as a message code to a main-thread handler. On
 * success it sets RESULT_OK and finishes, and MoneyAccountsActivity then opens the withdrawal
 * amount screen.
 */
package com.elmetec.teacher.activity.mine.money;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.bean.BindPayAccount;
import com.elmetec.teacher.business.UserBusiness;
import com.elmetec.teacher.business.businessImpl.UserBusinessImpl;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.util.ScreenUtil;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.NoneView;
import com.umeng.analytics.MobclickAgent;

public class MoneyBindAccountActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;// 返回图标
    private TextView tvTitle;// 标题
    private EditText etAccount;
    private EditText etRealName;
    private UserBusiness userBusiness;
    private NetworkUtil networkUtil;
    private ScreenUtil screenUtil;
    private MyToast toast;
    private BindPayAccount bindPayAccount;

    private LinearLayout llLoading;
    private LinearLayout llmoneyBindAccountDetail;

    //空数据
    private LinearLayout llNone;
    private ImageView ivNone;
    private TextView tvNone;
    private TextView btnNone;
    private NoneView none;

    // 封装Handler 回到主线程UI
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            llLoading.setVisibility(View.GONE);

            switch (msg.what) {
                case -1:
                    toast.showToast("绑定账号失败");
                    break;

                case 1:
                    // RESULT_OK is the only signal the caller checks; no data is attached.
                    setResult(RESULT_OK);
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_bind_account);

        getIntentData();
        initialInstance();
        // initialWidget needs networkUtil, so initialInstance has to run first.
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
    protected void initialInstance() {
        super.initialInstance();
        userBusiness = UserBusinessImpl.getInstance(MoneyBindAccountActivity.this);
        screenUtil = new ScreenUtil(MoneyBindAccountActivity.this);
        networkUtil = new NetworkUtil(MoneyBindAccountActivity.this);

    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("绑定提现账户");

        llNone = (LinearLayout) findViewById(R.id.llNone);
        ivNone = (ImageView) findViewById(R.id.ivNone);
        tvNone = (TextView) findViewById(R.id.tvNone);
        btnNone = (TextView) findViewById(R.id.btnNone);
        etAccount = (EditText) findViewById(R.id.etAccount);
        etRealName = (EditText) findViewById(R.id.etRealName);

        none = new NoneView(context);
        none.setLlNone(llNone);
        none.setIvNone(ivNone);
        none.setTvNone(tvNone);
        none.setBtnNone(btnNone);
        none.setOnClickListener(this);

        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        llmoneyBindAccountDetail = (LinearLayout) findViewById(R.id.llmoneyBindAccountDetail);
        findViewById(R.id.tvMoneyBindAccountNext).setOnClickListener(this);
        toast = new MyToast(this);

        // Offline, the form stays hidden and the empty-state view offers a retry, handled by
        // btnNone in onClick.
        if (networkUtil.getType() == 0) {
            none.setWidget(R.mipmap.def_no_network, getResources().getString(R.string.none_wifi),
                    getResources().getString(R.string.tryAgain));
            llmoneyBindAccountDetail.setVisibility(View.GONE);

        } else {
            llmoneyBindAccountDetail.setVisibility(View.GONE);
            initialData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 下一步
            case R.id.tvMoneyBindAccountNext:
                bindMoneyAccount();
                break;
            case R.id.ivLeft:
                finish();
                break;
            case R.id.btnNone:
                if (networkUtil.getType() == 0) {
                    toast.showToast("请检查网络");

                } else {
                    none.setWidget(0, null, null);
                    initialData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initialData() {
        super.initialData();
        llLoading.setVisibility(View.VISIBLE);

        if (networkUtil.getType() == 0) {
            none.setWidget(R.mipmap.def_no_network, getResources().getString(R.string.none_wifi),
                    getResources().getString(R.string.tryAgain));

            llLoading.setVisibility(View.GONE);

        } else {
            // Online, no request is made; the form is just shown.
            refresh();
        }
    }

    /**
     * 刷新界面
     */
    private void refresh() {
        // Skipped once the activity is finishing, so the views are not changed while it closes.
        if (!isFinishing()) {
            llLoading.setVisibility(View.GONE);
            llmoneyBindAccountDetail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 支付宝绑定账号
     */
    private void bindMoneyAccount() {
        final String aliNum = etAccount.getText().toString();
        final String realName = etRealName.getText().toString();

        // Only empty strings are rejected; the text is sent exactly as typed, so input of only
        // spaces passes this check.
        if (TextUtils.isEmpty(aliNum) || TextUtils.isEmpty(realName)) {
            toast.showToast("请输入支付宝账户以及支付宝姓名");
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Code 2 leaves the three WeChat slots null and fills the last two with
                        // the account and name, matching type "2" in MoneyAccountsActivity.
                        bindPayAccount = userBusiness.bindingPay(2, null, null, null, aliNum, realName);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A null result, returned or left by a caught exception when the field was
                    // never set, counts as failure; any other object counts as success.
                    if (bindPayAccount == null) {
                        handler.sendEmptyMessage(-1);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }
            }).start();
        }
    }


}
