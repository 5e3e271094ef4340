/*
 * Uploads one local video file under a name the teacher types, and reports success to the caller.
 * start() launches it for a result, passing the path, which getIntentData reads before the widgets
 * show the file name. A tap on upload checks the name and the network, then runs UploadTask in the
 * background. UploadTask maps the outcome to a status code that decides between finishing with
 * RESULT_OK and showing a failure toast.
 */
package com.elmetec.teacher.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.business.UserBusiness;
import com.elmetec.teacher.business.businessImpl.UserBusinessImpl;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 上传自己的视频到曲库的第一本书（我的上传）；成功后返回 RESULT_OK
 */
public class UploadMusicActivity extends BaseActivity implements View.OnClickListener {

    private String filePath;
    private EditText etName;
    private View llLoading;
    private MyToast toast;
    private NetworkUtil networkUtil;
    private UserBusiness userBusiness;
    private UploadTask uploadTask;

    /**
     * The caller receives the result under request code 17.
     */
    public static void start(Activity activity, String filePath) {
        Intent intent = new Intent(activity, UploadMusicActivity.class);
        intent.putExtra("path", filePath);
        activity.startActivityForResult(intent, 17);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_music);
        getIntentData();
        initialWidget();
        initialInstance();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // filePath has to be read before initialWidget, which shows its file name.
        filePath = getIntent().getStringExtra("path");
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        ImageView ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.upload_music));
        ((TextView) findViewById(R.id.tvFile)).setText(new File(filePath).getName());
        etName = (EditText) findViewById(R.id.etName);
        llLoading = findViewById(R.id.llLoading);
        toast = new MyToast(this);
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        networkUtil = new NetworkUtil(this);
        userBusiness = UserBusinessImpl.getInstance(this);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.tvUpload:
                // The name is trimmed, so input of only spaces is treated as empty.
                String name = etName.getText().toString().trim();
                if (name.length() == 0) {
                    toast.showToast(getString(R.string.hint_music_name));
                } else if (networkUtil.getType() == 0) {
                    toast.showToast(getString(R.string.network_0));
                } else if (uploadTask == null || uploadTask.getStatus() == AsyncTask.Status.FINISHED) {
                    uploadTask = new UploadTask();
                    uploadTask.execute(name);
                }
                break;
        }
    }

    /**
     * The name arrives as the first execute argument; filePath comes from the activity field.
     */
    private class UploadTask extends AsyncTask<String, String, Integer> {

        @Override
        protected void onPreExecute() {
            llLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(String... names) {
            try {
                return userBusiness.submitTask(names[0], filePath);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception becomes -1, which is handled like any other non-zero status.
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            llLoading.setVisibility(View.GONE);
            // Only status 0 counts as success; the page then closes with RESULT_OK. Any other
            // value keeps the page open so the upload can be retried.
            if (status == 0) {
                toast.showToast(getString(R.string.upload_success));
                setResult(RESULT_OK);
                finish();
            } else {
                toast.showToast(getString(R.string.fail));
            }
        }
    }
}
