/*
 * Lets the user withdraw balance to a bound account. Each resume hides the form and, when a
 * network is present, loads account data on a worker thread; the main-looper handler then fills
 * the form through refresh. Typing into the amount field runs afterTextChanged, which trims
 * leading zeros, caps the amount at the balance when the balance is at most maxMoney, and shows
 * the payout after the fee rate. Submitting asks for a real name in a dialog and sends the request
 * on another worker thread. The handler then opens MoneyResultActivity with the outcome, or keeps
 * this screen open with a toast.
 */
package com.elmetec.teacher.activity.mine.money;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.bean.MyAccMsg;
import com.elmetec.teacher.bean.WithDrawCach;
import com.elmetec.teacher.business.UserBusiness;
import com.elmetec.teacher.business.businessImpl.UserBusinessImpl;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.widget.CircleImageView;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.NoneView;
import com.elmetec.teacher.widget.dialog.RealNameDialog;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MoneyOrderSubmitActivity extends BaseActivity implements View.OnClickListener, TextWatcher{

    private ImageView ivBack;
    private TextView tvTitle;
    private LinearLayout llNone;
    private ImageView ivNone;
    private TextView tvNone;
    private TextView btnNone;
    private NoneView none;
    private LinearLayout llLoading;
    private LinearLayout llMoneyOrderSubmitDetail;
    private CircleImageView ivAccountIcon;
    private TextView tvAccountType;
    private TextView tvAccount;
    private EditText etMoney;
    private TextView tvRealMoney;
    private TextView tvMaxMoney;
    //提交
    private TextView tvMoneyOrderSubmit;

    private MyToast toast;
    private NetworkUtil networkUtil;
    private UserBusiness userBusiness;
    public final static String KEY_ACCOUNT_TYPE = "key_account_type";

    /**
     * Upper bound used by the fill-all button and by the comparison in afterTextChanged; the field
     * hint shows the same 1 to 5000 range as a fixed string.
     */
    private BigDecimal maxMoney = new BigDecimal(5000);
    /**
     * Lowest amount orderSubmit accepts; compareTo ignores scale, so "1.00" passes and "0.99" is
     * refused.
     */
    private BigDecimal minMoney = new BigDecimal(1);
    /**
     * Prefix of every text put into tvRealMoney; orderSubmit strips exactly this many characters
     * to read the payout back, so tvRealMoney must always start with it.
     */
    private static final String REALMONEY = "实际到账金额:¥";
    /**
     * Written by the worker thread in getBindAccountInfo and read on the main thread after message
     * 1; stays null until the first fetch returns data.
     */
    private MyAccMsg myAccMsg;

    /**
     * Set by the submit worker thread before it posts message 2; stays null when the request
     * throws on the first submit.
     */
    private WithDrawCach withDrawCach;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_order_submit);
        getIntentData();
        initialInstance();
        initialWidget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // type 0: no network
        if (networkUtil.getType() == 0) {
            none.setWidget(R.mipmap.def_no_network, getResources().getString(R.string.none_wifi), getResources().getString(R.string.tryAgain));
            llMoneyOrderSubmitDetail.setVisibility(View.GONE);
        } else {
            // The form stays hidden until message 1 reaches refresh, which makes it visible again;
            // initialData checks the network once more before fetching.
            llMoneyOrderSubmitDetail.setVisibility(View.GONE);
            initialData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        userBusiness = UserBusinessImpl.getInstance(this);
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
        tvTitle.setText("提现");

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

        llMoneyOrderSubmitDetail = (LinearLayout) findViewById(R.id.llMoneyOrderSubmitDetail);
        ivAccountIcon = (CircleImageView) findViewById(R.id.ivAccountIcon);
        tvAccountType = (TextView) findViewById(R.id.tvAccountType);
        tvAccount = (TextView) findViewById(R.id.tvAccount);
        etMoney = (EditText) findViewById(R.id.etMoney);
        tvRealMoney = (TextView) findViewById(R.id.tvRealMoney);
        tvMaxMoney = (TextView) findViewById(R.id.tvMaxMoney);
        findViewById(R.id.tvMoneyAccountBind).setOnClickListener(this);
        findViewById(R.id.tvMoneyAll).setOnClickListener(this);
        tvMoneyOrderSubmit = (TextView) findViewById(R.id.tvMoneyOrderSubmit);
        tvMoneyOrderSubmit.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so disabling must come after it;
        // afterTextChanged turns the button back on once a usable amount is typed.
        tvMoneyOrderSubmit.setClickable(false);

        // The activity is its own watcher, so every edit, including the setText calls made in this
        // class, runs afterTextChanged.
        etMoney.addTextChangedListener(this);

        toast = new MyToast(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvMoneyAccountBind://账户绑定
                startActivity(new Intent(this, MoneyAccountsActivity.class));
                break;
            case R.id.tvMoneyAll://全部
                // Fills the lesser of the balance and maxMoney, e.g. a balance of 6200 gives
                // "5000" and 300.50 gives "300.50"; the setText then runs afterTextChanged, which
                // computes the payout.
                BigDecimal money = myAccMsg.getMoney();
                if (maxMoney.compareTo(money) >= 0) {
                    etMoney.setText(myAccMsg.getMoney().toString());
                } else {
                    etMoney.setText(maxMoney.toString());
                }
                break;
            case R.id.tvMoneyOrderSubmit://提交
                // compareTo treats "0", "0.0" and "0.00" alike, so all of them are refused here;
                // amounts between 0 and 1 pass this check and are refused later by orderSubmit.
                if (TextUtils.isEmpty(etMoney.getText().toString()) || new BigDecimal("0").compareTo(new BigDecimal(etMoney.getText().toString())) == 0) {
                    toast.showToast("请输入准确的提现金额");
                    return;
                }
                // The dialog is built once and reused; its submit callback hands the typed name to
                // orderSubmit, and the isShowing check keeps a second tap from showing it twice.
                if (realNameDialog == null) {
                    realNameDialog = new RealNameDialog(this);
                    realNameDialog.setListener(new RealNameDialog.RealNameDialogListener() {
                        @Override
                        public void onSubmit(String realName) {
                            orderSubmit(realName);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                if (!realNameDialog.isShowing()) {
                    realNameDialog.show();
                }
                break;
            case R.id.ivLeft:
                finish();
                break;
            case R.id.btnNone:
                // Retry from the empty view: it is refused while offline; otherwise the empty view
                // is cleared and the account data is loaded again.
                if (networkUtil.getType() == 0) {
                    toast.showToast("请检查网络");
                    return;
                }
                none.setWidget(0, null, null);
                initialData();
                break;
        }

    }

    private RealNameDialog realNameDialog;

    /**
     * Checks the amount and name on the main thread, then sends the withdrawal on a worker thread.
     * The reply is stored in withDrawCach, and message 2 is posted even when the call throws, so
     * the handler always routes the user onward.
     */
    private void orderSubmit(final String realName) {
        final String money = etMoney.getText().toString();
        if (TextUtils.isEmpty(money)) {
            toast.showToast("请输入提现金额");
            return;
        }
        if (new BigDecimal(money).compareTo(minMoney) < 0) {
            toast.showToast("提现金额必须大于1");
            return;
        }
        if (TextUtils.isEmpty(realName)) {
            toast.showToast("请输入真实姓名");
            return;
        }

        final String type = myAccMsg.getTeacherAccount().getType();
        // Reads the payout back from the label, e.g. REALMONEY + "297.00" yields "297.00", so the
        // request carries the same figure the user saw.
        final String resultMoney = tvRealMoney.getText().toString().substring(REALMONEY.length());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    withDrawCach = userBusiness.withDrawCach(money, type, realName, resultMoney);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    @Override
    protected void initialData() {
        super.initialData();
        // The loading view stays up until a handler message hides it, or until the offline branch
        // below hides it at once.
        llLoading.setVisibility(View.VISIBLE);
        if (networkUtil.getType() == 0) {
            none.setWidget(R.mipmap.def_no_network, getResources().getString(R.string.none_wifi), getResources().getString(R.string.tryAgain));
            llLoading.setVisibility(View.GONE);
        } else {
            getBindAccountInfo();
        }
    }

    private void getBindAccountInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If this throws, myAccMsg keeps whatever an earlier fetch stored, so message
                    // 1 can still be sent with that older data.
                    myAccMsg = userBusiness.getMyAccMsg();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (myAccMsg == null) {
                    handler.sendEmptyMessage(-1);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * Runs on the main looper so worker threads can hand results to the UI: -1 means the account
     * fetch got nothing, 1 means account data is ready, and 2 means a withdrawal call finished.
     * Every message hides the loading view first.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            llLoading.setVisibility(View.GONE);
            switch (msg.what) {
                case -1:
                    toast.showToast("请求失败");
                    break;
                case 1:
                    refresh();
                    break;
                case 2:
                    Intent intent = new Intent(MoneyOrderSubmitActivity.this, MoneyResultActivity.class);
                    // A missing reply and any status other than 0, 500203 or 600106 open the
                    // result screen in its failure state; those two statuses only show a toast and
                    // leave the form open for another try.
                    if (withDrawCach == null) {
                        intent.putExtra(MoneyResultActivity.KEY_MONEY_RESULT, false);
                    } else if (withDrawCach.getStatus() == 0) {
                        intent.putExtra(MoneyResultActivity.KEY_MONEY_RESULT, true);
                    } else if (withDrawCach.getStatus() == 500203) {
                        toast.showToast("每天只能提现一次");
                        return;
                    } else if (withDrawCach.getStatus() == 600106) {
                        toast.showToast("输入姓名有误");
                        return;
                    } else {
                        intent.putExtra(MoneyResultActivity.KEY_MONEY_RESULT, false);
                    }
                    startActivity(intent);
                    // Finishing removes this form from the back stack, so leaving the result
                    // screen does not come back here.
                    finish();
                    break;
            }
        }
    };

    /**
     * 根据账户设置数据
     */
    private void refresh() {
        // Message 1 can arrive after finish() was called; returning here avoids filling a closing
        // screen.
        if (isFinishing()) {
            return;
        }
        llLoading.setVisibility(View.GONE);
        llMoneyOrderSubmitDetail.setVisibility(View.VISIBLE);
        // The form is shown before this check, so without a bound account it appears with no
        // account details filled in.
        if (myAccMsg == null || myAccMsg.getTeacherAccount() == null) {
            return;
        }
        RequestOptions options=new RequestOptions();
        options.dontAnimate()
                .placeholder(R.mipmap.info_avatar)
                .error(R.mipmap.info_avatar);
        // Type "1" shows the nickname and a remote avatar; type "2" shows a bundled icon and
        // getAliNum; any other type leaves these views as laid out. The shared placeholder and
        // error image cover a slow or failed avatar load.
        if ("1".equals(myAccMsg.getTeacherAccount().getType())) {
            tvAccountType.setText("微信昵称");
            tvAccount.setText(myAccMsg.getTeacherAccount().getNickName());
            Glide.with(context).load(myAccMsg.getTeacherAccount().getAvatar()).apply(options).into(ivAccountIcon);
        } else if ("2".equals(myAccMsg.getTeacherAccount().getType())) {
            tvAccountType.setText("支付宝账号");
            Glide.with(context).load(R.mipmap.pay_icon_zhifubao).apply(options).into(ivAccountIcon);
            tvAccount.setText(myAccMsg.getTeacherAccount().getAliNum());
        }
        SpannableString spannableString = new SpannableString("请输入1~5000之间的金额");
        // true makes 14 a dip size, so the hint is drawn at 14dp whatever the field's own text
        // size is.
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(14, true);
        spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        etMoney.setHint(new SpannedString(spannableString));
        tvMaxMoney.setText("最大提现金额:¥" + myAccMsg.getMoney());
        // BigDecimal.compareTo returns -1, 0 or 1, so this branch runs for a zero or negative
        // rate: the payout label starts at 0 and is made visible. With a positive rate its
        // visibility is left as laid out.
        if (myAccMsg.getRate().compareTo(new BigDecimal(0)) != 1) {
            tvRealMoney.setText(REALMONEY + "0");
            tvRealMoney.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String value = s.toString();
        BigDecimal subtract;

        // A lone decimal point is no amount yet.
        if (!TextUtils.isEmpty(value) && !".".equals(value)) {
            // Drops one leading zero per pass; replace() fires afterTextChanged again, so "007"
            // becomes "07" then "7". A lone "0" and the zero of "0." are kept and handled below.
            if (value.length() > 1 && value.startsWith("0") && value.charAt(1) != '.') {
                s.replace(0, 1, "");//去掉0
            } else {
                if (myAccMsg == null || myAccMsg.getTeacherAccount() == null) {
                    return;
                }
                BigDecimal money = myAccMsg.getMoney();
                // The numberDecimal input type and the checks above keep out text that new
                // BigDecimal cannot parse.
                BigDecimal toBigDecimal = new BigDecimal(s.toString());

                // The cap applies only when the balance is at most maxMoney. An entry above the
                // balance is replaced by the balance, e.g. balance 300, typed 350 at rate 0.01
                // becomes "300" with payout 300 - 3 = 297.00; the setText runs this method again
                // with "300".
                if (maxMoney.compareTo(money) >= 0) {
                    if (money.compareTo(toBigDecimal) < 0) {
                        etMoney.setText(money.toString());
                        subtract = money.subtract(money.multiply(myAccMsg.getRate()));
                    } else {
                        subtract = toBigDecimal.subtract(toBigDecimal.multiply(myAccMsg.getRate()));
                    }
                } else {
                    // With a balance above maxMoney the typed amount is used as entered.
                    subtract = toBigDecimal.subtract(toBigDecimal.multiply(myAccMsg.getRate()));
                }
                // The payout is cut down to whole fen, e.g. 1 at rate 0.006 gives 0.99.
                tvRealMoney.setText(REALMONEY + subtract.setScale(2, RoundingMode.DOWN));
                tvMoneyOrderSubmit.setClickable(true);
                tvMoneyOrderSubmit.setBackgroundResource(R.drawable.c_100r_bfd158);
            }
        } else {
            // Empty text or a lone "." turns submit off, greys it out and resets the payout to 0.
            tvMoneyOrderSubmit.setClickable(false);
            tvMoneyOrderSubmit.setBackgroundResource(R.drawable.f_100r_d8d8d8);
            tvRealMoney.setText(REALMONEY + "0");
        }
    }
}
