/*
 * Lists the withdrawal account types a user can bind and starts binding the chosen one. A worker
 * thread loads the list through userBusiness, and the result is posted as a message code to a
 * handler on the main thread that updates the list. Type "1" binds a WeChat account: the Umeng
 * share API fetches the WeChat profile, and bindingPay is called with code 1. Type "2" opens
 * MoneyBindAccountActivity for a result. A successful bind on either path opens
 * MoneyOrderSubmitActivity and finishes this screen.
 */
package com.elmetec.teacher.activity.mine.money;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.adapter.mine.money.MoneyAccountsAdapter;
import com.elmetec.teacher.bean.BindPayAccount;
import com.elmetec.teacher.bean.MoneyAccount;
import com.elmetec.teacher.business.UserBusiness;
import com.elmetec.teacher.business.businessImpl.UserBusinessImpl;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.util.ScreenUtil;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.NoneView;
import com.elmetec.teacher.wxapi.WXConstant;
import com.elmetec.teacher.wxapi.WXLoginHandle;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

public class MoneyAccountsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request code for MoneyBindAccountActivity (0x11 is 17); onActivityResult matches on it.
     */
    private final static int REQUEST_ACCOUNT_FINISH = 0x11;

    private ImageView ivBack;// 返回图标
    private TextView tvTitle;// 标题
    private UserBusiness userBusiness;
    private MoneyAccountsAdapter moneyAccountsAdapter;
    private NetworkUtil networkUtil;
    private ScreenUtil screenUtil;
    private MyToast toast;
    private BindPayAccount bindPayAccount;

    private LinearLayout llLoading;
    private LinearLayout llMyMoneyDetail;
    private ListView lvMoneyAccounts;

    //空数据
    private LinearLayout llNone;
    private ImageView ivNone;
    private TextView tvNone;
    private TextView btnNone;
    private NoneView none;

    private List<MoneyAccount> moneyAccounts;


    // 封装Handler 回到主线程UI
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            llLoading.setVisibility(View.GONE);

            switch (msg.what) {
                // 绑定微信账号失败
                case -2:
                    toast.showToast("绑定账号失败");
                    break;

                // 获取提现方式失败
                case -1:
                    toast.showToast("获取提现方式失败");
                    // The screen still refreshes after a failed load, passing the adapter whatever
                    // moneyAccounts holds, which is null when nothing was ever loaded.
                    refresh();
                    break;

                case 1:
                    refresh();
                    break;

                case 2:
                    enterMoneyOrderSubmit();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Used only to check WeChat support before the WeChat login; it is created and registered with
     * WXConstant.WX_APP_ID in initialInstance.
     */
    private IWXAPI msgApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_accounts);

        getIntentData();
        // Unlike some sibling screens, initialInstance runs before initialWidget, which needs
        // networkUtil and the adapter to be set already.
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
    protected void initialInstance() {
        super.initialInstance();
        userBusiness = UserBusinessImpl.getInstance(MoneyAccountsActivity.this);
        screenUtil = new ScreenUtil(MoneyAccountsActivity.this);
        networkUtil = new NetworkUtil(MoneyAccountsActivity.this);
        moneyAccountsAdapter = new MoneyAccountsAdapter(context);
        // Created with a null app id, then registered with the app id on the next line.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp(WXConstant.WX_APP_ID);
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("绑定账户");

        lvMoneyAccounts = (ListView) findViewById(R.id.lvMoneyAccounts);
        lvMoneyAccounts.setAdapter(moneyAccountsAdapter);
        lvMoneyAccounts.setOnItemClickListener(this);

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

        // With no network, the empty-state view shows a retry button and no load is started;
        // btnNone in onClick retries.
        if (networkUtil.getType() == 0) {
            none.setWidget(R.mipmap.def_no_network, getResources().getString(R.string.none_wifi),
                    getResources().getString(R.string.tryAgain));
            llMyMoneyDetail.setVisibility(View.GONE);


        } else {
            // The detail area is hidden in both branches; only refresh() shows it, once the load
            // has finished.
            llMyMoneyDetail.setVisibility(View.GONE);
            initialData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.btnNone:
                if (networkUtil.getType() == 0) {
                    toast.showToast("请检查网络");
                } else {
                    // Clears the empty-state view with blank values before the reload starts.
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
        // The loading view hides again either here when offline or in the handler once the worker
        // thread reports back.
        llLoading.setVisibility(View.VISIBLE);

        if (networkUtil.getType() == 0) {
            none.setWidget(R.mipmap.def_no_network, getResources().getString(R.string.none_wifi),
                    getResources().getString(R.string.tryAgain));

            llLoading.setVisibility(View.GONE);
        } else {
            getAccountBindList();
        }
    }

    /**
     * 获取绑定账号的列表
     */
    private void getAccountBindList() {
        // The worker thread writes the moneyAccounts field directly; the handler reads it on the
        // main thread after message 1 or -1.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    moneyAccounts = userBusiness.getAccountBindList();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null list, whether returned or left by a caught exception, sends -1; anything
                // else, an empty list included, sends 1.
                if (moneyAccounts == null) {
                    handler.sendEmptyMessage(-1);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * 刷新界面
     */
    private void refresh() {
        // Skipped once the activity is finishing, so a late result from a worker thread does not
        // update a closing screen.
        if (!isFinishing()) {
            llLoading.setVisibility(View.GONE);
            llMyMoneyDetail.setVisibility(View.VISIBLE);
            moneyAccountsAdapter.setMoneyAccounts(moneyAccounts);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The type strings match the numeric codes given to bindingPay: "1" is bound here as
        // WeChat with code 1, and "2" goes to the form that binds with code 2. Any other type does
        // nothing.
        String type = moneyAccountsAdapter.getItem(position).getType();
        // 微信
        if ("1".equals(type)) {
            // Checks WeChat through msgApi before any login is attempted; if it fails, only a
            // toast is shown.
            if (WXLoginHandle.isWechatPaySupported(msgApi)) {
                loginWX();
            } else {
                toast.showToast("未安装微信或当前微信版本不支持！");
            }

        } else if ("2".equals(type)) {
            startActivityForResult(new Intent(this, MoneyBindAccountActivity.class), REQUEST_ACCOUNT_FINISH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ACCOUNT_FINISH:
                if (resultCode == RESULT_OK) {
                    // The form sets RESULT_OK only after its bind succeeds, so this leads to the
                    // same next screen as a WeChat bind (handler code 2).
                    enterMoneyOrderSubmit();

                }
                break;
        }
    }

    /**
     * 绑定账号成功后，跳转到提现输入金额界面
     */
    private void enterMoneyOrderSubmit() {
        Intent intent = new Intent(this, MoneyOrderSubmitActivity.class);
        startActivity(intent);
        // Finishing means Back from the amount screen does not return to this list.
        finish();
    }

    /****************** 微信登录 *******************/

    private void loginWX() {
        // Asks the Umeng share API for the WeChat user profile; start and cancel are ignored, and
        // an error shows the throwable's message.
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // These three profile values all have to be non-empty, or bindMoneyAccount stops
                // with a toast.
                final String openid = map.get("openid");
                final String name = map.get("name");
                final String iconurl = map.get("iconurl");

                bindMoneyAccount(openid, name, iconurl);


            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                toast.showToast(throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }

    /**
     * 微信绑定账号
     */
    private void bindMoneyAccount(final String openid, final String nickName, final String avatar) {
        // Any empty value stops the bind before a thread is started.
        if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(nickName) || TextUtils.isEmpty(avatar)) {
            toast.showToast("获取绑定信息失败");
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The avatar goes before the nickname here, the reverse of this method's
                        // own parameter order; the last two slots, used for the form-based bind,
                        // are null.
                        bindPayAccount = userBusiness.bindingPay(1, openid, avatar, nickName, null, null);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A null result, including one from a caught exception when no earlier bind
                    // set the field, sends -2; otherwise 2 moves on to the withdrawal screen.
                    if (bindPayAccount == null) {
                        handler.sendEmptyMessage(-2);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }
            }).start();
        }
    }

}
