/*
 * Drives a phone-number-plus-SMS-code sign-in screen. Every edit in either field goes through
 * afterTextChanged, which caches the space-stripped phone and code and turns the get-code and
 * login buttons on or off. Clicks start VerCodeTask or LoginTask, and only one instance of each
 * may run at a time. A successful code request starts a one-second Timer whose ticks are posted to
 * the main-thread handler, counting the get-code label down from 60. A successful login stores the
 * user's fields in sharedPreferences and broadcasts, then either opens NewUserActivity with
 * request code 1 or returns RESULT_OK to the caller.
 */
package com.elmetec.teacher.activity.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.bean.User;
import com.elmetec.teacher.business.UserBusiness;
import com.elmetec.teacher.business.businessImpl.UserBusinessImpl;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.MyToastUtils;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.util.SoftInputUtil;
import com.elmetec.teacher.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements OnClickListener, OnEditorActionListener, TextWatcher {
    /**
     * SECOND is appended to the remaining count, so the countdown label reads like "59S".
     */
    private final static String SECOND = "S";
    private final static String GET = "获取验证码";
    private final static String GETTING = "正在获取...";
    private final static String LOGIN = "登录";
    private final static String LOGINING = "正在登录...";

    private UserBusiness userBusiness;
    private SoftInputUtil softInputUtil;
    private NetworkUtil networkUtil;
    private MyToast toast;
    private ClientUtil clientUtil;

    private LinearLayout llClean_p, llClean_c;
    private EditText etPhone, etCode;
    private TextView tvGetCode, tvLogin;

    /**
     * Each task reference is kept until its status is FINISHED, which is how getVerCode and login
     * refuse to start a second request while one is pending or running.
     */
    private VerCodeTask verCodeTask;
    private LoginTask loginTask;

    private Timer timer;
    /**
     * Remaining countdown seconds; decremented on the Timer thread, and read and reset to 60 on
     * the main thread by the handler.
     */
    private int second = 60;

    /**
     * Cached inputs read by both background tasks and by onEditorAction; afterTextChanged and
     * login both overwrite them.
     */
    private String phone, verCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        initialWidget();
        initialInstance();
        initialData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the Umeng analytics agent for session tracking; onPause
        // mirrors it.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer and cancelling running tasks keeps later ticks and task callbacks
        // away from the views of a destroyed activity; a cancelled AsyncTask calls onCancelled
        // instead of onPostExecute.
        timerStop();
        verCodeTaskRelease();
        loginTaskRelease();
    }

    /**
     * Cancels only a RUNNING task, interrupting its thread; a PENDING or FINISHED task keeps its
     * reference.
     */
    private void verCodeTaskRelease() {
        if (verCodeTask != null) {
            if (verCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
                verCodeTask.cancel(true);
                verCodeTask = null;
            }
        }
    }

    private void loginTaskRelease() {
        if (loginTask != null) {
            if (loginTask.getStatus() == AsyncTask.Status.RUNNING) {
                loginTask.cancel(true);
                loginTask = null;
            }
        }
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        etPhone = (EditText) findViewById(R.id.etPhone);
        // The activity is the single TextWatcher for both fields, so an edit in either one
        // re-evaluates both.
        etPhone.addTextChangedListener(this);
        etPhone.setOnFocusChangeListener(onFocusPhone);
        llClean_p = (LinearLayout) findViewById(R.id.llClean_p);
        etCode = (EditText) findViewById(R.id.etCode);
        etCode.addTextChangedListener(this);
        etCode.setOnFocusChangeListener(onFocusCode);
        etCode.setOnEditorActionListener(this);
        llClean_c = (LinearLayout) findViewById(R.id.llClean_c);
        tvGetCode = (TextView) findViewById(R.id.tvGetCode);
        tvLogin = (TextView) findViewById(R.id.tvLogin);

        toast = new MyToast(this);
        // Starts disabled because the phone field is still empty.
        setTvGetCode(false);
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        userBusiness = UserBusinessImpl.getInstance(context);
        softInputUtil = new SoftInputUtil(this);
        networkUtil = new NetworkUtil(this);
        clientUtil = new ClientUtil(context);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Spaces are stripped before the length checks, so "138 0000 0000" counts as 11
        // characters.
        phone = etPhone.getText().toString().replace(" ", "");
        verCode = etCode.getText().toString().replace(" ", "");
        if (phone.length() > 0) {
            llClean_p.setVisibility(View.VISIBLE);
        } else {
            llClean_p.setVisibility(View.GONE);
        }
        if (verCode.length() > 0) {
            llClean_c.setVisibility(View.VISIBLE);
        } else {
            llClean_c.setVisibility(View.GONE);
        }

        // Example: with 11 phone characters and a 4-character code, both buttons turn on (get-code
        // only when idle); deleting one phone character then disables both.
        if (phone.length() == 11) {
            // Only enable the button when no countdown is running
            if (GET.equals(tvGetCode.getText().toString()) || "重新获取".equals(tvGetCode.getText().toString())) {
                setTvGetCode(true);
            } else {
                setTvGetCode(false);
            }
            if (verCode.length() == 4) {
                setTvLogin(true);
            } else {
                setTvLogin(false);
            }
        } else {
            setTvGetCode(false);
            setTvLogin(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is closed on every click, before the view id is dispatched.
        softInputUtil.close(etPhone, etCode);

        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.llClean_p:
                etPhone.setText("");
                break;
            case R.id.llClean_c:
                etCode.setText("");
                break;
            case R.id.tvGetCode:
                // Besides this non-empty check, setTvGetCode(false) keeps tvGetCode unclickable
                // until the phone has 11 characters.
                if (!etPhone.getText().toString().replace(" ", "").equals("")) {
                    getVerCode();
                }
                break;
            case R.id.tvLogin:
                login();
                break;
            case R.id.llProtocol:
                startActivity(new Intent(context, ProtocolActivity.class));
                break;
        }
    }

    private void getVerCode() {
        // Clearing the code fires afterTextChanged, which disables the login button until a new
        // 4-character code is typed.
        etCode.setText("");
        // When getType() returns 0, only a toast is shown and no request is sent.
        if (networkUtil.getType() == 0) {
            toast.showToast(getString(R.string.network_0));
        } else {
            if (verCodeTask == null || verCodeTask.getStatus() == AsyncTask.Status.FINISHED) {
                verCodeTask = new VerCodeTask();
                verCodeTask.execute();
            }
        }
    }

    private void login() {
        // The values are only trimmed here, so inner spaces are kept, unlike in afterTextChanged;
        // the trimmed strings replace the cached fields that LoginTask reads.
        phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            MyToastUtils.showShort(this,"手机号不能为空");
            return;
        }
        verCode = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(verCode)) {
            MyToastUtils.showShort(this,"验证码不能为空");
            return;
        }
        if (networkUtil.getType() == 0) {
            toast.showToast("请检查网络连接");
        } else {
            if (loginTask == null || loginTask.getStatus() == AsyncTask.Status.FINISHED) {
                loginTask = new LoginTask();
                loginTask.execute();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                // Checks the cached fields from afterTextChanged rather than re-reading the views;
                // returning false leaves the editor's default handling of the action in place.
                if (phone != null && phone.length() == 11 && verCode != null && verCode.length() == 4) {
                    softInputUtil.close(etPhone, etCode);
                    login();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 1 is the NewUserActivity launched by LoginTask; when it returns OK,
                // this screen passes RESULT_OK on to its own caller.
                case 1:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    /**
     * Clickability is switched together with the style, so a greyed button also ignores taps.
     */
    private void setTvGetCode(boolean clickable) {
        if (clickable) {
            tvGetCode.setTextColor(getResources().getColor(R.color._86af49));
            tvGetCode.setBackgroundResource(R.drawable.s_100r_86af49);
        } else {
            tvGetCode.setTextColor(getResources().getColor(R.color._cad1be));
            tvGetCode.setBackgroundResource(R.drawable.s_100r_cad1be);
        }
        tvGetCode.setClickable(clickable);
    }

    private void setTvLogin(boolean clickable) {
        if (clickable) {
            tvLogin.setBackgroundResource(R.drawable.c_100r_bfd158);
        } else {
            tvLogin.setBackgroundResource(R.drawable.f_100r_d8d8d8);
        }
        tvLogin.setClickable(clickable);
    }

    /**
     * Swaps the field background between a focused and an unfocused drawable; onFocusCode does the
     * same for the code field.
     */
    private OnFocusChangeListener onFocusPhone = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                etPhone.setBackgroundResource(R.drawable._86af49_sf_40r);
            } else {
                etPhone.setBackgroundResource(R.drawable._ffffff_filling_40r);
            }
        }
    };

    private OnFocusChangeListener onFocusCode = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                etCode.setBackgroundResource(R.drawable._86af49_sf_40r);
            } else {
                etCode.setBackgroundResource(R.drawable._ffffff_filling_40r);
            }
        }
    };

    private void timerStart() {
        // The TimerTask runs on the Timer's own thread, which is why it posts message 1 to the
        // handler instead of touching views.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                second--;
                handler.sendEmptyMessage(1);
            }
        };
        // Delay 0 fires the first tick at once, so the GETTING label set by VerCodeTask is
        // replaced by "59S" immediately; later ticks follow every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
    }

    private void timerStop() {
        if (timer != null) {
            // A cancelled Timer cannot be rescheduled, so the reference is dropped and timerStart
            // builds a new one.
            timer.cancel();
            timer = null;
        }
    }

    // Updates the countdown shown on the verification code button
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Example: the tick at about 59 s takes second from 1 to 0, so this branch resets it to
        // 60, shows the retry label, re-enables the button whatever the phone length, and stops
        // the timer. Messages other than 1 are ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (second == 0) {
                        second = 60;
                        setTvGetCode(true);
                        tvGetCode.setText("重新获取");
                        timerStop();
                    } else {
                        setTvGetCode(false);
                        tvGetCode.setText(second + SECOND);
                    }
                    break;
            }
        }
    };

    /**
     * Runs userBusiness.login off the main thread with the cached phone and verCode; the result
     * map carries either a "status" error or a "user".
     */
    private final class LoginTask extends AsyncTask<String, String, Map> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button is disabled while the request runs, which blocks repeat taps on top of
            // the status check in login.
            setTvLogin(false);
            tvLogin.setText(LOGINING);
        }

        @Override
        protected Map doInBackground(String... params) {
            Map map = null;
            try {
                // Any exception is printed and turns into a null map, which onPostExecute reports
                // with the generic fail string.
                map = userBusiness.login(phone, verCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if (map == null) {
                setTvLogin(true);
                tvLogin.setText(LOGIN);
                toast.showToast(getString(R.string.fail));
            } else {
                // A non-null "status" entry means the request was rejected; clientUtil.getError
                // maps it to the message that is shown.
                com.elmetec.teacher.bean.Status status = (com.elmetec.teacher.bean.Status) map.get("status");
                if (status != null) {
                    setTvLogin(true);
                    tvLogin.setText(LOGIN);
                    status = clientUtil.getError(status);
                    toast.showToast(status.getMsg());
                } else {
                    setTvLogin(true);
                    tvLogin.setText(LOGIN);

                    // When no status is present, the result is treated as success and the User is
                    // read from the "user" entry.
                    User user = (User) map.get("user");
                    String name = user.getName();
                    String avatar = user.getAvatar();


                    // Each value is committed with its own editor; getShare() is stored under both
                    // "invite" and "share" and the alias under "alisa", so readers elsewhere must
                    // use these exact keys.
                    sharedPreferences.edit().putInt("teacher_id", user.getTeacher_id()).commit();
                    sharedPreferences.edit().putString("token", user.getToken()).commit();
                    sharedPreferences.edit().putString("alisa", user.getAlias()).commit();
                    sharedPreferences.edit().putString("invite", user.getShare()).commit();
                    sharedPreferences.edit().putString("user_name", user.getName()).commit();
                    sharedPreferences.edit().putString("share", user.getShare()).commit();

                    // Sent within the app through LocalBroadcastManager, whereas the appraisal
                    // broadcast below goes through the global sendBroadcast.
                    LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(new Intent("home_jpush_flag"));

                    // New users without name or avatar complete their profile first
                    if (name == null || name.length() == 0 || avatar == null || avatar.length() == 0) {
                        // The User travels in the intent, and request code 1 is what
                        // onActivityResult matches to close this screen afterwards.
                        Intent intent = new Intent(context, NewUserActivity.class);
                        intent.putExtra("user", user);
                        startActivityForResult(intent, 1);
                    } else {
                        Intent intent = new Intent("com.elmetec.teacher.reciver.warn_appraisal");
                        sendBroadcast(intent);
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Same shape as LoginTask but calls userBusiness.getVerCode(phone); success only starts the
     * countdown, and failure puts the button back to the GET label.
     */
    private final class VerCodeTask extends AsyncTask<String, String, Map> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setTvGetCode(false);
            tvGetCode.setText(GETTING);
        }

        @Override
        protected Map doInBackground(String... params) {
            Map map = null;
            try {
                map = userBusiness.getVerCode(phone);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if (map == null) {
                setTvGetCode(true);
                tvGetCode.setText(GET);
                toast.showToast(getString(R.string.fail));
            } else {
                com.elmetec.teacher.bean.Status status = (com.elmetec.teacher.bean.Status) map.get("status");
                if (status != null) {
                    setTvGetCode(true);
                    tvGetCode.setText(GET);
                    status = clientUtil.getError(status);
                    toast.showToast(status.getMsg());
                } else {
                    // The button stays disabled from onPreExecute, and the countdown keeps it
                    // disabled until the handler reaches zero.
                    timerStart();
                }
            }
        }
    }

}
