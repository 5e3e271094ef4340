/*
 * Lets the user edit their own name and save it to the server. The User arrives as the "user"
 * extra and fills the name field. On every edit the text is stripped of spaces, capped at
 * MAXLENGTH and checked for emptiness, which turns the Save button on or off. Save copies the name
 * into that User and, when there is a network, runs SubmitTask to send it off the main thread. On
 * a zero status code it returns the name to the caller as "name" with RESULT_OK and closes;
 * otherwise it shows a toast and stays open.
 */
package com.elmetec.teacher.activity.mine.information;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.bean.User;
import com.elmetec.teacher.business.UserBusiness;
import com.elmetec.teacher.business.businessImpl.UserBusinessImpl;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.util.SoftInputUtil;
import com.elmetec.teacher.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

public class ModifyNameActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Upper bound, in characters, on the space-stripped name; onTextChanged cuts longer input down
     * to this length.
     */
    private static final int MAXLENGTH = 13;
    private String TITLE = "修改姓名";

    private ImageView ivBack;
    private TextView tvTitle, tvSave, tvMax;

    private EditText etName;
    private LinearLayout llClean;
    private ProgressBar pbLoading;

    private UserBusiness userBusiness;
    private NetworkUtil networkUtil;
    private SoftInputUtil softInputUtil;
    private ClientUtil clientUtil;

    private SubmitTask submitTask;
    private MyToast toast;
    /**
     * The value Save sends: the stored name until the first edit, then the field text with every '
     * ' removed, recomputed by onTextChanged.
     */
    private String name;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_information_modify);

        // getIntentData must run before initialWidget, because initialWidget reads user.getName()
        // to fill the field.
        getIntentData();
        initialWidget();
        initialInstance();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        user = getIntent().getParcelableExtra("user");
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        userBusiness = UserBusinessImpl.getInstance(context);
        networkUtil = new NetworkUtil(this);
        softInputUtil = new SoftInputUtil(this);
        clientUtil = new ClientUtil();
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setImageResource(R.mipmap.close);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(TITLE);

        tvSave = (TextView) findViewById(R.id.tvRight);
        tvSave.setText(getResources().getString(R.string.save));
        tvSave.setTextColor(getResources().getColor(R.color._86af49));
        tvSave.setClickable(true);
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setOnClickListener(this);

        tvMax = (TextView) findViewById(R.id.tvMax);

        etName = (EditText) findViewById(R.id.etName);
        name = user.getName();
        // The text is set before the watcher is added below, so this first fill does not call
        // onTextChanged and name keeps the stored value, spaces included.
        etName.setText(name);
        etName.setSelection(user.getName().length());
        etName.addTextChangedListener(this);

        llClean = (LinearLayout) findViewById(R.id.llClean);

        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        toast = new MyToast(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) makes AsyncTask skip onPostExecute, so setResult and finish are not reached
        // after the activity is destroyed.
        if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING) {
            submitTask.cancel(true);
            submitTask = null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the plain space character is removed, and the whole field is re-read on each change
        // rather than just the changed range.
        name = etName.getText().toString().replaceAll(" ", "");

        // A field that is empty or holds only spaces greys out Save and makes it unclickable, so
        // an empty name cannot be submitted.
        if (name.length() == 0) {
            llClean.setVisibility(View.GONE);
            tvSave.setTextColor(getResources().getColor(R.color._d8d8d8));
            tvSave.setClickable(false);

        } else {
            llClean.setVisibility(View.VISIBLE);

            //控制输入姓名的长度
            if (name.length() > MAXLENGTH) {
                toast.showToast(getResources().getString(R.string.upperlimit_8));
                // Example: 14 letters make name 14 long, so the toast shows and the field is set
                // to the first 13. That setText calls onTextChanged again, and with 13 characters
                // it does not cut again. Because the stripped text is written back, any spaces in
                // the field are lost at this point.
                etName.setText(name.substring(0, MAXLENGTH));
            }

            // The cursor goes to the end of what the field holds, spaces included.
            etName.setSelection(etName.getText().length());

            tvSave.setTextColor(getResources().getColor(R.color._86af49));
            tvSave.setClickable(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        softInputUtil.close(etName);
        switch (v.getId()) {
            case R.id.llClean:
                etName.setText("");
                break;

            case R.id.ivLeft:
                finish();
                break;

            case R.id.tvRight:
                // The name goes into the shared User before save() checks the network, so the
                // object holds it even when nothing is sent.
                user.setName(name);
                save();
                break;

            default:
                break;
        }
    }

    private void save() {
        // A getType() of 0 is treated as no connection.
        if (networkUtil.getType() == 0) {
            toast.showToast(getResources().getString(R.string.network_0));
        } else {
            // A new task starts only when there is none or the last one has finished, so taps
            // while a request is running do nothing.
            if (submitTask == null || submitTask.getStatus() == AsyncTask.Status.FINISHED) {
                submitTask = new SubmitTask();
                submitTask.execute();
            }
        }
    }

    private class SubmitTask extends AsyncTask<String, String, com.elmetec.teacher.bean.Status> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected com.elmetec.teacher.bean.Status doInBackground(String... params) {
            com.elmetec.teacher.bean.Status status = null;
            try {
                status = userBusiness.modifyInformation(user);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(com.elmetec.teacher.bean.Status status) {
            super.onPostExecute(status);
            pbLoading.setVisibility(View.GONE);

            if (status == null) {
                toast.showToast(getString(R.string.fail));
            } else {
                // A nonzero code is passed through clientUtil.getError, and the message on the
                // Status it returns is shown; a code of 0 counts as success.
                if (status.getCode() != 0) {
                    status = clientUtil.getError(status);
                    toast.showToast(status.getMsg());
                } else {

                    Intent intent = new Intent();
                    // Hands back the space-stripped name, not the raw field text.
                    intent.putExtra("name", name);
                    setResult(RESULT_OK, intent);

                    finish();
                }
            }
        }
    }
}
