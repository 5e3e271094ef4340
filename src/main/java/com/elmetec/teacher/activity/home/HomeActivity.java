/*
 * Drives a three-tab home screen that swaps fragments in one container, shows badges on two tabs
 * when broadcasts arrive, and runs start-up work in the background. onCreate finds the views
 * first, then builds receivers, fragments and helpers, sets up push, starts a crash-log upload and
 * a version check, and asks for runtime permissions. The version check runs on a worker thread,
 * stores its reply in a field, and posts message 1 to a main-looper Handler, which shows an update
 * dialog or an error toast. While the screen is started, location results are written into shared
 * preferences. The back key must be pressed twice within two seconds to close the screen.
 */
package com.elmetec.teacher.activity.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.assess.UndoneFragment;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.activity.mine.MineFragment;
import com.elmetec.teacher.activity.task.NotMaturityFragment;
import com.elmetec.teacher.bean.Status;
import com.elmetec.teacher.bean.Version;
import com.elmetec.teacher.business.UserBusiness;
import com.elmetec.teacher.business.businessImpl.TeacherBusinessImpl;
import com.elmetec.teacher.business.businessImpl.UserBusinessImpl;
import com.elmetec.teacher.db.TLPDBHelper;
import com.elmetec.teacher.loc.LocationService;
import com.elmetec.teacher.util.CheckPermissionUtils;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.MyApplication;
import com.elmetec.teacher.util.MyToastUtils;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.UpdateDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Set;

public class HomeActivity extends BaseActivity implements View.OnClickListener, TagAliasCallback {

    private ImageView ivTask;
    private TextView tvTask;

    private ImageView ivAssess;
    private TextView tvAssess;
    private ImageView ivWarnAssess;

    private ImageView ivMine;
    private TextView tvMine;
    private ImageView ivWarnMine;

    /**
     * Fragments by tab index: 0 task, 1 assess, 2 mine; setView and the badge receiver rely on
     * this order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private boolean warnAssess;
    private boolean warnMine;
    /**
     * True for two seconds after the first back press; a second press while it is set closes the
     * screen.
     */
    private boolean back;
    /**
     * Last tab tapped, passed straight to setView.
     */
    private int index;
    /**
     * Index of the fragment currently shown; it starts at 0 because only fragment 0 is added in
     * initialInstance, and setView updates it after each switch.
     */
    private int position;

    /**
     * Written by the version thread in initialData and read on the main thread once message 1
     * arrives.
     */
    private Version version;
    private LocationService locationService;

    private ClientUtil clientUtil;
    private NetworkUtil networkUtil;
    private UserBusiness userBusiness;
    private Reciver reciver;
    private MyJPushReceiver myJPushReceiver;

    /**
     * Bound to the main looper so the dialog and toasts from the version check run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Status status;
            switch (msg.what) {
                case 1:
                    // 弹出更新对话框
                    if (version != null && "0".equals(version.getStatus())) {
                        //判断服务器返回的更新类型
                        if (version.getData().getType() != 0) {
                            // Only type 1 shows a dialog, and getForce decides whether it can be
                            // declined: forced passes false for isCancel, so the dialog has no
                            // cancel label; otherwise it shows "取消".
                            if (version.getData().getType() == 1) {
                                //强制更新
                                if (version.getData().getForce()) {
                                    updateDialog("小猪慢弹新版本全面升级", true, version.getData().getDownloadUrl(), false, getResources().getColor(R.color._86af49), version.getData().getVersion(), version.getData().getRemark());
                                } else {
                                    //不是强制更新
                                    updateDialog("小猪慢弹新版本全面升级", true, version.getData().getDownloadUrl(), true, getResources().getColor(R.color._86af49), version.getData().getVersion(), version.getData().getRemark());
                                }
                            }
                        }
                    } else if (version != null) {
                        // An empty reply leaves version null, and there is nothing to show.
                        if (version.getData() == null) {
                            // A reply whose status is not "0" and which carries no data is turned
                            // into a Status, mapped through clientUtil.getError, and shown as a
                            // toast unless the mapped code is 400100.
                            status = new Status();
                            status.setCode(Integer.parseInt(version.getStatus()));
                            status.setMsg(version.getMsg());
                            status = clientUtil.getError(status);
                            if (status.getCode() != 400100) {
                                new MyToast(context).showToast(status.getMsg());
                            }
                        }
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initialWidget must run before initialInstance because UndoneFragment is
        // built with ivWarnAssess, and initialInstance must run before initialData because its
        // threads use networkUtil and userBusiness.
        setContentView(R.layout.home);
        // 初始化控件
        initialWidget();
        // 初始化实例
        initialInstance();
        // 初始化极光推送
        initJPush();
        // 初始化数据
        initialData();
        // 获取权限
        getPersimmions();
    }

    @Override
    protected void onStart() {
        // The listener is registered on each start and removed in onStop, so location results are
        // stored only while the screen is started.
        super.onStart();
        // -----------location config ------------
        locationService = ((MyApplication) getApplication()).locationService;
        //注册监听
        locationService.registerListener(mLocationListener);
        //开始定位
        locationService.start();
    }

    @Override
    protected void onStop() {
        // 关闭定位
        locationService.unregisterListener(mLocationListener);
        // Pairs with onStart; the listener is removed before the service is stopped.
        locationService.stop();
        super.onStop();
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        myJPushReceiver = new MyJPushReceiver();
        // Local "home_jpush_flag" broadcasts rerun initJPush, and system broadcasts on the
        // warn_home action update the tab badges; both receivers are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(myJPushReceiver, new IntentFilter("home_jpush_flag"));
        reciver = new Reciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elmetec.teacher.reciver.warn_home");
        this.registerReceiver(reciver, filter);

        fragments.add(new NotMaturityFragment());
        fragments.add(new UndoneFragment(ivWarnAssess));
        fragments.add(new MineFragment());
        // Only the task fragment is added now; the other two are added the first time setView
        // switches to them.
        this.getSupportFragmentManager().beginTransaction().add(R.id.ll_center, fragments.get(0)).show(fragments.get(0)).commit();

        networkUtil = new NetworkUtil(this);
        clientUtil = new ClientUtil(context);

        userBusiness = UserBusinessImpl.getInstance(this);
        // 开启权限监测
        CheckPermissionUtils.checkPermission(this, new CheckPermissionUtils.CheckListener() {
            @Override
            public void success() {
            }

            // Only the failure branch reacts, with a long toast asking for camera, microphone and
            // storage access; success does nothing.
            @Override
            public void failed() {
                MyToastUtils.showLong(HomeActivity.this, "请在应用授权中打开'相机、录音、读写手机存储权限',保证应用正常使用。");
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();

        ivTask = (ImageView) this.findViewById(R.id.ivTask);
        tvTask = (TextView) this.findViewById(R.id.tvTask);
        ivAssess = (ImageView) this.findViewById(R.id.ivAssess);
        tvAssess = (TextView) this.findViewById(R.id.tvAssess);
        ivWarnAssess = (ImageView) this.findViewById(R.id.ivWarnAssess);
        ivMine = (ImageView) this.findViewById(R.id.ivMine);
        tvMine = (TextView) this.findViewById(R.id.tvMine);
        ivWarnMine = (ImageView) this.findViewById(R.id.ivWarnMine);

    }

    @Override
    protected void initialData() {
        super.initialData();
        // 上传崩溃日志
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A stored crash report is uploaded only when one exists and
                    // networkUtil.getType() is non-zero, and the text is cleared only after the
                    // server answers code 0, so an unsent report is tried again on the next
                    // onCreate.
                    String error = sharedPreferences.getString("crash", "");
                    if (error.length() > 0) {
                        if (networkUtil.getType() != 0) {
                            Status status = userBusiness.errorLog("android", 0, error);
                            if (status.getCode() == 0) {
                                sharedPreferences.edit().putString("crash", "").commit();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a network failure, is only printed, and the stored
                    // report stays in place.
                    e.printStackTrace();
                }
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking call kept off the main thread; if it throws, sendEmptyMessage is
                    // skipped, so neither a dialog nor a toast appears.
                    version = TeacherBusinessImpl.getInstance(context).version(1);
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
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
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(reciver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myJPushReceiver);
    }

    @Override
    public void onClick(View view) {
        // Each tab sets index and calls setView; the assess and mine tabs also hide their badge
        // when tapped.
        switch (view.getId()) {
            case R.id.llTask:
                //任务
                index = 0;
                setView(index);
                break;
            case R.id.llAssess:
                //评价
                ivWarnAssess.setVisibility(View.GONE);
                index = 1;
                setView(index);
                break;
            case R.id.llMine:
                ivWarnMine.setVisibility(View.GONE);
                //我的
                index = 2;
                setView(index);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Example: the first back press sets back and shows a hint; a second one within
                // 2000 ms closes the database, clears the video cache and finishes. Other keys go
                // to the superclass and return its result.
                if (!back) {
                    back = true;
                    Toast.makeText(context, "再按一次回到桌面", Toast.LENGTH_SHORT).show();
                    timer();
                } else {
                    TLPDBHelper.getInstance(context).closeDatabase();
                    GSYVideoManager.clearAllDefaultCache(context);
                    this.finish();
                }
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    // 计时器
    private void timer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Resets back on the UI thread after two seconds; the finally block also
                    // resets it if the sleep is interrupted.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            back = false;
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 初始化极光推送
     */
    private void initJPush() {
        // 设置极光JPush推送服务
        String userAlias = sharedPreferences.getString("alisa", "");
        // Push is set up only when an alias is stored under "alisa"; with an empty value nothing
        // happens.
        if (!TextUtils.isEmpty(userAlias)) {
            //初始化极光推送服务
            JPushInterface.setDebugMode(false);
            JPushInterface.init(this);
            // 恢复推送服务
            if (JPushInterface.isPushStopped(this)) {
                // resumePush and setAliasAndTags run only when push is stopped; if it is already
                // running, init is the only call. The alias result goes to gotResult, which
                // ignores it.
                JPushInterface.resumePush(this);
                //设置别名
                JPushInterface.setAliasAndTags(this, userAlias, null, this);
            }
        }
    }

    /**
     * Does nothing when the tab is already shown. Otherwise it resets all three tabs to their
     * normal icon and faded color, then highlights the chosen one; any index other than 0 or 1
     * highlights mine.
     */
    private void setView(int index) {
        if (position != index) {
            ivTask.setImageResource(R.mipmap.tab_task_nm);
            tvTask.setTextColor(getResources().getColor(R.color._7086af49));
            ivAssess.setImageResource(R.mipmap.tab_review_nm);
            tvAssess.setTextColor(getResources().getColor(R.color._7086af49));
            ivMine.setImageResource(R.mipmap.tab_mine_nm);
            tvMine.setTextColor(getResources().getColor(R.color._7086af49));
            if (index == 0) {
                ivTask.setImageResource(R.mipmap.tab_task_fc);
                tvTask.setTextColor(getResources().getColor(R.color._86af49));
            } else if (index == 1) {
                ivAssess.setImageResource(R.mipmap.tab_review_fc);
                tvAssess.setTextColor(getResources().getColor(R.color._86af49));
            } else {
                ivMine.setImageResource(R.mipmap.tab_mine_fc);
                tvMine.setTextColor(getResources().getColor(R.color._86af49));
            }

            // Example: from position 0, tapping assess hides fragment 0, adds fragment 1 to
            // ll_center the first time, shows it and sets position to 1; later switches only hide
            // and show.
            FragmentTransaction trx = this.getSupportFragmentManager().beginTransaction();
            trx.hide(fragments.get(position));
            if (!fragments.get(index).isAdded()) {
                trx.add(R.id.ll_center, fragments.get(index));
            }
            trx.show(fragments.get(index)).commit();
            position = index;
        }
    }

    // 极光推送设置别名回调,结果不做处理
    @Override
    public void gotResult(int code, String alias, Set s) {
    }

    // 百度定位监听
    private BDAbstractLocationListener mLocationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null results and server errors are ignored; otherwise province, city and district
            // are committed under "province", "city" and "area", replacing earlier values.
            if (location == null || location.getLocType() == BDLocation.TypeServerError) {
                return;
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String province = location.getProvince();
            String city = location.getCity();
            String district = location.getDistrict();
            editor.putString("province", province);
            editor.putString("city", city);
            editor.putString("area", district);
            editor.commit();

        }

    };

    // 自定义对话框之强制更新对话框
    private void updateDialog(String content, boolean isShow, final String url, boolean isCancel, int color, String version, String character) {
        // isShow goes to the UpdateDialog constructor, and isCancel picks the negative label, "取消"
        // or null; both negative listeners only dismiss. The version parameter hides the version
        // field within this method.
        final UpdateDialog dialog = new UpdateDialog(this, R.style.MyDialog, isShow);

        dialog.setResId(R.mipmap.def_update);
        dialog.setContent(content);
        dialog.setVersion("最新版本:" + version);
        dialog.setCharacter(character);
        dialog.setContentColor(color);
        if (isCancel) {
            dialog.setNegative("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            dialog.setNegative(null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.setPositive("立即更新", R.drawable.c_100r_bfd158, getResources().getColor(R.color._ffffff), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the URL is opened with ACTION_VIEW; any exception
                // while starting the activity shows a toast instead.
                dialog.dismiss();
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.getStackTrace();
                    new MyToast(context).showToast("浏览器打开失败");
                }
            }
        });
        dialog.show();
    }

    /**
     * Handles the warn_home broadcast: type "submitVideo" drives the assess badge and "myStudent"
     * drives the mine badge. When the jpush extra is true, the event is also forwarded as a new
     * broadcast.
     */
    private class Reciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean jpush = intent.getBooleanExtra("jpush", false);
            String type = intent.getStringExtra("type");

            if ("submitVideo".equals(type)) {
                //待评
                warnAssess = intent.getBooleanExtra("warn_appraisal", true);
                // A missing warn_appraisal counts as true. The badge is hidden only when the extra
                // is false and the assess tab is showing (position 1); a false value on any other
                // tab still shows it and sets warnAssess to true.
                if (!warnAssess && position == 1) {
                    ivWarnAssess.setVisibility(View.GONE);
                    warnAssess = false;
                } else {
                    ivWarnAssess.setVisibility(View.VISIBLE);
                    warnAssess = true;
                }
            } else if ("myStudent".equals(type)) {
                //我的
                warnMine = intent.getBooleanExtra("warn_mine", true);
                // A missing warn_mine also counts as true, and the badge follows the value
                // whatever tab is showing.
                if (warnMine) {
                    ivWarnMine.setVisibility(View.VISIBLE);
                } else {
                    ivWarnMine.setVisibility(View.GONE);
                }
            }

            if (jpush) {
                if ("submitVideo".equals(type)) {
                    // The forwarded submitVideo broadcast carries no extras, while the myStudent
                    // one adds mine_type.
                    Intent broadcast = new Intent("com.elmetec.teacher.reciver.warn_appraisal");
                    sendBroadcast(broadcast);
                } else if ("myStudent".equals(type)) {
                    Intent broadcast = new Intent("com.elmetec.teacher.reciver.warn_mine");
                    broadcast.putExtra("mine_type", "myStudent");
                    sendBroadcast(broadcast);
                }
            }
        }

    }

    /**
     * Reruns initJPush when "home_jpush_flag" arrives locally, so a later broadcast can retry push
     * setup with whatever alias is stored at that time.
     */
    private class MyJPushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            initJPush();
        }

    }

    private String permissionInfo;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not check it.
     */
    private final int SDK_PERMISSION_REQUEST = 127;

    @TargetApi(Build.VERSION_CODES.M)
    private void getPersimmions() {
        // Runtime checks apply only on API 23 and above; older versions request nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<String>();
            /***
             * 定位权限为必须权限，用户如果禁止，则每次进入都会申请
             */
            // 定位精确位置
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Fine and coarse location are added whenever they are not granted, so they are
                // requested on every start until granted.
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            /*
             * 读写权限和电话状态权限非必要权限(建议授予)
             */
            // 读写权限
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // addPermission returns true when the permission is already granted or a rationale
                // should be shown, and only in those cases is a line appended to permissionInfo.
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }
            // 读取电话状态权限
            if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
                permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
            }
            if (permissions.size() > 0) {
                // One request covers all collected permissions, and nothing is requested when the
                // list is empty.
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        // Starts true, so a granted permission returns true. A permission that is not granted but
        // should show a rationale also returns true without being added; the rest are added and
        // return false.
        boolean flag = true;
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)) {
                flag = true;
            } else {
                permissionsList.add(permission);
                flag = false;
            }
        }
        return flag;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are only passed to the superclass; nothing here reacts to a denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
