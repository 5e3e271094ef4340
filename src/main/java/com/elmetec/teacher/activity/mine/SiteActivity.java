/*
 * Settings screen that shows the cache size, a toggle stored under "play_notwifi", the app version
 * and a sign-out action. onCreate runs initialInstance before initialWidget, because the scaled
 * cache size and unit computed there are read when the cache label is built. Clearing deletes the
 * cache directory and resets the label. Sign-out asks for confirmation, then stops push and clears
 * stored account values before finishing.
 */
package com.elmetec.teacher.activity.mine;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.util.FileUtil;
import com.elmetec.teacher.widget.MyDialog2;

import java.io.File;
import java.text.DecimalFormat;

public class SiteActivity extends BaseActivity implements View.OnClickListener{
    private ImageView ivBack, tvClean, ivSwitch;
    private TextView tvTitle, tvCache, tvVersion, tvSignOut;
    private RelativeLayout rlSwitch;
    private File cacheFile;
    private FileUtil fileUtil;
    /**
     * Cache size scaled into the unit given by type: 0 bytes, 1 KB, 2 MB.
     */
    private double cacheSize;
    private int type;
    private static final double MAX = 1024.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_site);

        initialInstance();
        initialWidget();
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();

        fileUtil = new FileUtil();
        String absolutePath = fileUtil.getDiskCacheDir(this, "").getAbsolutePath();
        cacheFile = new File(absolutePath);
        cacheSize = fileUtil.getFileSize(cacheFile);
        // Divides by 1024 at most twice. For example, 3145728 bytes becomes 3072 KB and then 3.0,
        // which shows "(3.0M)", and 5000 bytes becomes about 4.88, which shows "(4.9KB)". Anything
        // over 1024 MB stays in megabytes, so 2048 MB shows "(2048.0M)".
        while (cacheSize > MAX){
            if (type < 2){
                type += 1;
                cacheSize /= MAX;
            }else {
                break;
            }
        }
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();

        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setImageResource(R.mipmap.back);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("设置");
        tvCache = (TextView) findViewById(R.id.tvCache);
        // Sizes under 1024 bytes stay at type 0, leave the label as the layout defines it, and
        // leave the clean control's clickable state unchanged.
        if (type > 0) {
            DecimalFormat df = new DecimalFormat("0.0");
            String size = df.format(cacheSize);
            String s = null;
            if (type == 1) {
                s = "KB";
            } else {
                s = "M";
            }
            tvCache.setText("(" + size + s + ")");
        }
        tvClean = (ImageView) findViewById(R.id.tvClean);
        if (type > 0) {
            tvClean.setClickable(true);
        }
        rlSwitch = (RelativeLayout) findViewById(R.id.rlSwitch);
        ivSwitch = (ImageView) findViewById(R.id.ivSwitch);
        switch_();
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        // The version text is set in finally only for a non-empty name. A lookup failure leaves
        // the layout's text in place.
        String versionName = null;
        try{
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }finally {
            if (versionName != null && versionName.length() > 0){
                tvVersion.setText(versionName);
            }
        }
        tvSignOut = (TextView) findViewById(R.id.tvSignOut);
        String token = sharedPreferences.getString("token", "");
        String name = sharedPreferences.getString("user_name", "");
        // Sign-out is offered only when both a token and a user name are stored.
        if (token.length() == 0 || name.length() == 0){
            tvSignOut.setVisibility(View.GONE);
        }else {
            tvSignOut.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivLeft:
                finish();
                break;
            case R.id.tvClean:
                fileUtil.deleteFileSafely(cacheFile);
                tvCache.setText("(0KB)");
                tvClean.setClickable(false);
                Toast.makeText(this, "已清空", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rlSwitch:
                boolean play_notwifi = sharedPreferences.getBoolean("play_notwifi", false);
                play_notwifi = !play_notwifi;
                // commit writes synchronously, so switch_ reads the new value right after.
                sharedPreferences.edit().putBoolean("play_notwifi", play_notwifi).commit();
                switch_();
                break;
            case R.id.tvSignOut:
                dialog(getResources().getString(R.string.dialog_exit), true);
                break;
        }
    }

    private void switch_(){
        // Both alignment rules are removed before one is added, so the knob never carries left and
        // right alignment at once. The stored true value puts it on the right.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivSwitch.getLayoutParams();
        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (sharedPreferences.getBoolean("play_notwifi", false)) {
            rlSwitch.setBackgroundResource(R.drawable._b8e986_filling_100r);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            rlSwitch.setBackgroundResource(R.drawable._cad1be_filling_100r);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        ivSwitch.setLayoutParams(params);
    }

    /**
     * 提示窗口
     */
    private void dialog(String content, boolean arg) {
        // Cancel only dismisses. The positive button dismisses first and then runs signOut.
        final MyDialog2 dialog = new MyDialog2(this, R.style.MyDialog, arg);
        dialog.setContent(content);
        dialog.setNegative(getResources().getString(R.string.dialog_submit_cancel2), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        dialog.setPositive(getResources().getString(R.string.exit), R.drawable._ffffff_filling_24r, getResources().getColor(R.color._ff0000), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                signOut();
            }

        });
        dialog.show();
    }

    /**
     * 退出
     */
    private void signOut() {
        // Stops push only if it is running, then writes null for each key. With SharedPreferences
        // a null string removes the key, so a later getString("token", "") returns "" and this
        // screen hides sign-out.
        if (!JPushInterface.isPushStopped(this)) {
            JPushInterface.stopPush(this);
        }
        sharedPreferences.edit().putString("token", null).commit();
        sharedPreferences.edit().putString("alisa", null).commit();
        sharedPreferences.edit().putString("invite", null).commit();
        finish();
    }

}
