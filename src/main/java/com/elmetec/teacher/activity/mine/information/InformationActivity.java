/*
 * Shows and edits a teacher's profile (avatar, name, gender and province/city/area address)
 * starting from a User passed in the launching intent, with placeholder text when values are
 * missing. Gender and address edits change the cached User and then send it whole through
 * SubmitTask, which calls UserBusiness.modifyInformation off the UI thread. A name edit is handed
 * to ModifyNameActivity and comes back as request code 5. An avatar goes through a permission
 * check, then the camera (code 1) or the album (code 2), then cropping (code 4), compression above
 * 800 KB, and a multipart OkHttp upload whose result reaches a main-looper Handler. The action
 * field decides what a popup list click means, and imgPath carries the working photo file between
 * the capture, crop and upload steps.
 */
package com.elmetec.teacher.activity.mine.information;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.bean.Area;
import com.elmetec.teacher.bean.City;
import com.elmetec.teacher.bean.Province;
import com.elmetec.teacher.bean.Status;
import com.elmetec.teacher.bean.User;
import com.elmetec.teacher.business.UserBusiness;
import com.elmetec.teacher.business.businessImpl.UserBusinessImpl;
import com.elmetec.teacher.util.BitmapUtil;
import com.elmetec.teacher.util.CheckPermissionUtils;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.FileUtil;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.util.PermissionUtil;
import com.elmetec.teacher.util.ScreenUtil;
import com.elmetec.teacher.util.SystemUtil;
import com.elmetec.teacher.util.ValueUtil;
import com.elmetec.teacher.widget.CircleImageView;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.PopupWindowLV;
import com.elmetec.teacher.widget.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 *
 */
public class InformationActivity extends BaseActivity implements View.OnClickListener, PopupWindowLV.OnPopupWindowLVListener {

    private static final String TEXT = "请选择";    // TextView提示文字
    private static final String TITLE = "个人资料";  // 页面标题
    private LinearLayout llMain;// 布局
    private ImageView ivBack;   // 返回
    private TextView tvTitle;   // 标题
    private CircleImageView ivAvatar;   // 头像
    private TextView tvName;    // 昵称/真是姓名
    private PopupWindowLV popupWindowLV;    // 头像/性别选择
    private TextView tvGender;  // 性别
    private PopupWindow popupWindow;
    private WheelView wvProvince;   // 省
    private WheelView wvCity;   // 市
    private WheelView wvArea;   // 区
    private TextView tvAddress; // 地址
    private static final Float NOVALUE = 14f;   // <没有值><有值>设计图字体大小
    private static final Float HASVALUE = 18f;
    private RelativeLayout rlLoading;   // 加载
    private MyToast toast;  // 吐司提示
    private UserBusiness userBusiness;  // 用户操作
    private ArrayList<Province> provinces = new ArrayList<>();  // 地址供选择(--> 全部地址数据)
    private ArrayList<City> cities = new ArrayList<>();
    private ArrayList<Area> areas = new ArrayList<>();
    /**
     * Kept between openings of the address popup, so the wheels reopen on the last selection; a
     * change at a higher level resets the lower indices to 0.
     */
    private int pIndex; // 当前选择地址的索引
    private int cIndex;
    private int aIndex;
    private NetworkUtil networkUtil;
    private SubmitTask submitTask;  // 数据提交
    private FileUtil fileUtil;  // 本地文件管理
    private BitmapUtil bitmapUtil;  // 照片处理
    /**
     * Points at whichever file the avatar flow is on: the camera output, the album source, then
     * the cropped file, and finally the compressed copy if one was made.
     */
    private String imgPath; // 照片存储路径
    private String newPath; // 截取照片存储路径
    private PermissionUtil permissionUtil;  // 权限
    private ArrayList<String> permissions = new ArrayList<>();
    private SystemUtil systemUtil;  //系统功能
    /**
     * Set from the clicked popup position in onItemClick, and read again when request code 3 comes
     * back to repeat the same kind of capture.
     */
    private int avatarType; // 照片获取方式：0 -- 相机；1 -- 相册
    /**
     * Written just before popupWindowLV is shown, so that onItemClick can tell an avatar list from
     * a gender list.
     */
    private int action; // 记录当前选择内容：0 -- 头像；1 -- 性别
    private ScreenUtil screenUtil;  // 屏幕管理
    private ClientUtil clientUtil;  // 客户端请求工具
    private User user;  // 用户缓存

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_information);

        // getIntentData must run first, because initialWidget reads user to fill in the avatar,
        // name, gender and address.
        getIntentData();    // 接收外部传值
        initialWidget();    // 控件
        initialInstance();   // 变量
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // Null when the extra is absent; the display setup in initialWidget, setGender and
        // setAddress falls back to placeholder text and the default avatar in that case.
        user = getIntent().getParcelableExtra("user");
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        llMain = (LinearLayout) findViewById(R.id.llMain);

        // 标题
        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setImageResource(R.mipmap.back);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(TITLE);

        // 头像
        ivAvatar = (CircleImageView) findViewById(R.id.ivAvatar);
        if (user == null) {
            ivAvatar.setImageResource(R.mipmap.info_avatar);
        } else {
            String url = user.getAvatar();
            RequestOptions options = new RequestOptions();
            // The default avatar is both placeholder and error image, so a null or failing URL
            // still shows it; animation is turned off for the load.
            options.dontAnimate().placeholder(R.mipmap.info_avatar).error(R.mipmap.info_avatar);
            Glide.with(this).load(url).apply(options).into(ivAvatar);
        }
        tvName = (TextView) findViewById(R.id.tvName);
        if (user == null) {
            tvName.setText("");
        } else {
            String name = user.getName();
            if (name != null) {
                tvName.setText(name);
            }
        }

        tvGender = (TextView) findViewById(R.id.tvGender);
        setGender();
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        popupWindowLV = new PopupWindowLV(this);
        popupWindowLV.setOnPopupWindowLVListener(this);

        // 地址
        setAddress();
        // 窗体
        View v = LayoutInflater.from(this).inflate(R.layout.base_wheel, null);
        // The final true makes the popup focusable; together with outside touch and a background
        // drawable, this lets a tap outside the popup dismiss it.
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        // Restores full window brightness to undo darkenBackground(0.7f) from selectAddress,
        // whether the popup closes by cancel, by confirm or by a tap outside.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupWindow != null) {
                    screenUtil.darkenBackground(1f);
                }
            }
        });
        // The three wheels live in the inflated popup layout, so they are looked up on v and not
        // on the activity; their listeners cascade province, then city, then area.
        wvProvince = (WheelView) v.findViewById(R.id.wv0);
        wvProvince.setOnSelectListener(provinceListener);
        wvCity = (WheelView) v.findViewById(R.id.wv1);
        wvCity.setOnSelectListener(cityListener);
        wvArea = (WheelView) v.findViewById(R.id.wv2);
        wvArea.setOnSelectListener(areaListener);

        rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
        toast = new MyToast(this);
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        userBusiness = UserBusinessImpl.getInstance(this);
        networkUtil = new NetworkUtil(this);
        fileUtil = new FileUtil();
        bitmapUtil = new BitmapUtil();
        permissionUtil = new PermissionUtil(this);
        systemUtil = new SystemUtil(this);
        screenUtil = new ScreenUtil(this);
        clientUtil = new ClientUtil(context);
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
        // Cancelling a running submit means AsyncTask calls onCancelled in place of onPostExecute,
        // so the loading view and toast are not touched after destruction.
        if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING) {
            submitTask.cancel(true);
            submitTask = null;
        }
    }

    /**
     * Gender codes 0 and 1 are real choices shown in dark text at 18; 2 means unset and shows in
     * grey at 14; any code above 2 is clamped to 2. For example, a gender of 5 shows entry 2 of
     * R.array.gender in grey. The array therefore needs at least three entries, its last one being
     * the unset label.
     */
    private void setGender() {
        int gender;
        if (user == null) {
            tvGender.setTextColor(ContextCompat.getColor(this, R.color._9b9b9b));
            tvGender.setTextSize(NOVALUE);
            gender = 2;
        } else {
            gender = user.getGender();
            if (gender == 2) {
                tvGender.setTextColor(ContextCompat.getColor(this, R.color._9b9b9b));
                tvGender.setTextSize(NOVALUE);
            } else if (gender > 2) {
                tvGender.setTextColor(ContextCompat.getColor(this, R.color._9b9b9b));
                tvGender.setTextSize(NOVALUE);
                gender = 2;
            } else {
                tvGender.setTextColor(ContextCompat.getColor(this, R.color._6c6c6c));
                tvGender.setTextSize(HASVALUE);
            }
        }
        tvGender.setText(getResources().getStringArray(R.array.gender)[gender]);
    }
    /**
     * Joins the province, city and area names that are non-null and strips every space; for
     * example "Hebei ", "Shijiazhuang" and "Xinhua" become "HebeiShijiazhuangXinhua". If nothing
     * is joined, the grey "请选择" placeholder is shown.
     */
    private void setAddress() {
        if (user == null) {
            tvAddress.setText(TEXT);
            tvAddress.setTextColor(ContextCompat.getColor(this, R.color._9b9b9b));
            tvAddress.setTextSize(NOVALUE);
        } else {
            String proName = user.getProvince().getName();
            String cityName = user.getCity().getName();
            String areaName = user.getArea().getName();

            String address = null;
            if (proName != null) {
                address = proName;
            }
            if (cityName != null) {
                address = address + cityName;
            }
            if (areaName != null) {
                address = address + areaName;
            }
            if (address != null) {
                address = address.replace(" ", "");
                tvAddress.setText(address);
                tvAddress.setTextColor(ContextCompat.getColor(this, R.color._6c6c6c));
                tvAddress.setTextSize(HASVALUE);
            } else {
                tvAddress.setText(TEXT);
                tvAddress.setTextColor(ContextCompat.getColor(this, R.color._9b9b9b));
                tvAddress.setTextSize(NOVALUE);
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.ivLeft:
                finish();
                break;
            // 取消：取消地址选择
            case R.id.tvCancel:
                popupWindow.dismiss();
                break;
            // 确认：确认地址选择
            case R.id.tvDefine:
                // The popup is dismissed first, which restores brightness through the dismiss
                // listener. The selection is then copied from the lists built for the wheels.
                popupWindow.dismiss();
                user.setProvince(provinces.get(pIndex));
                City city = new City();
                // A province with no cities, or a city with no areas, stores an empty City or
                // Area, which clears that level on the user.
                if (cities.size() > 0) {
                    city = cities.get(cIndex);
                }
                user.setCity(city);
                Area area = new Area();
                if (areas.size() > 0) {
                    area = areas.get(aIndex);
                }
                user.setArea(area);
                setAddress();
                // The address text is refreshed locally before the save, so the screen shows the
                // new address even if the request later fails.
                save();
                break;
            case R.id.rlAvatar:
                action = 0;
                ArrayList<String> aList = new ArrayList<>();
                String[] aItems = getResources().getStringArray(R.array.avatar);
                // Copies every avatar option; the clicked position becomes avatarType, 0 for the
                // camera and 1 for the album.
                for (int i = 0; i < aItems.length; i++) {
                    aList.add(aItems[i]);
                }
                popupWindowLV.setItems(aList);
                popupWindowLV.show(llMain);
                break;
            case R.id.rlAddress:
                // The region data is parsed again on each tap and replaces provinces before the
                // wheels are filled.
                getAddresss();
                break;
            // 修改昵称/真实姓名
            case R.id.rlName:
                Intent intent = new Intent(this, ModifyNameActivity.class);
                intent.putExtra("user", user);
                // Request code 5 brings back the edited name in onActivityResult.
                startActivityForResult(intent, 5);
                break;
            // 修改性别
            case R.id.rlGender:
                action = 1;
                ArrayList<String> gList = new ArrayList<>();
                String[] gItems = getResources().getStringArray(R.array.gender);
                // Stops at length - 1 to leave out the last entry, the unset label, so only codes
                // 0 and 1 can be picked.
                for (int i = 0; i < gItems.length - 1; i++) {
                    gList.add(gItems[i]);
                }
                popupWindowLV.setItems(gList);
                popupWindowLV.show(llMain);
                break;
        }
    }
    private void save() {
        // A type of 0 is treated as no network: a toast is shown and nothing is sent.
        if (networkUtil.getType() == 0) {
            toast.showToast(getString(R.string.network_0));
        } else {
            // Only one submit runs at a time; a save made while one is running or pending is
            // dropped, not queued, and the user object is read when doInBackground runs.
            if (submitTask == null || submitTask.getStatus() == AsyncTask.Status.FINISHED) {
                submitTask = new SubmitTask();
                submitTask.execute();
            }
        }
    }
    /**
     * Sends the whole cached User and reports only failures, because the screen has already been
     * updated before the request starts.
     */
    private class SubmitTask extends AsyncTask<String, String, com.elmetec.teacher.bean.Status> {

        protected void onPreExecute() {
            super.onPreExecute();
            rlLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected com.elmetec.teacher.bean.Status doInBackground(String... params) {
            com.elmetec.teacher.bean.Status status = null;
            try {
                // Any exception leaves status null, which onPostExecute reports with the generic
                // failure toast.
                status = userBusiness.modifyInformation(user);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

        protected void onPostExecute(com.elmetec.teacher.bean.Status status) {
            super.onPostExecute(status);
            rlLoading.setVisibility(View.GONE);
            if (status == null) {
                toast.showToast(getString(R.string.fail));
            } else {
                // A code of 0 means success and shows nothing; any other code is mapped by
                // clientUtil.getError to a message shown to the user.
                if (status.getCode() != 0) {
                    status = clientUtil.getError(status);
                    toast.showToast(status.getMsg());
                }
            }
        }
    }

    // 获取区域数据
    private void getAddresss() {
        // 内置区域数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The bundled region resource is parsed on a worker thread to keep the UI thread
                // responsive.
                InputStream inputStream = context.getResources().openRawResource(R.raw.region);
                try {
                    provinces = userBusiness.getAddress(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posted from finally, so the popup still opens after a parse failure; in that
                    // case provinces keeps its previous contents.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            selectAddress();
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * The order matters: getCities reads pIndex and refills cities, and getAreas then reads that
     * cities list with cIndex, so the city wheel must be filled before the area wheel.
     */
    private void selectAddress() {
        wvProvince.setData(getProvinces());
        wvProvince.setDefault(pIndex);
        wvCity.setData(getCities());
        wvCity.setDefault(cIndex);
        wvArea.setData(getAreas());
        wvArea.setDefault(aIndex);

        // Dimmed to 0.7 while the popup is open; the dismiss listener sets it back to 1.
        screenUtil.darkenBackground(0.7f);
        popupWindow.showAtLocation(llMain, Gravity.BOTTOM, 0, 0);
    }

    private void selectHead() {
        if (avatarType == 0) {
            // The camera needs both camera and storage permission, because the photo is written to
            // a file; the album needs only storage. A denial does nothing, since failed is empty.
            CheckPermissionUtils.checkPermission(this, new CheckPermissionUtils.CheckListener() {
                @Override
                public void success() {
                    camera();
                }
                @Override
                public void failed() {

                }
            }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            CheckPermissionUtils.checkPermission(this, new CheckPermissionUtils.CheckListener() {
                @Override
                public void success() {
                    // Request code 2 is handled in onActivityResult, which resolves the picked
                    // image and crops it.
                    systemUtil.album(2);
                }
                @Override
                public void failed() {
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
    @Override
    public void onItemClick(int position) {
        switch (action) {
            case 0:
                avatarType = position;
                selectHead();
                break;
            case 1:
                // Position is 0 or 1 here because the gender list leaves out the unset entry; the
                // change is shown before it is saved.
                user.setGender(position);
                setGender();
                save();
                break;
        }
    }

    // 地址选择监听
    private WheelView.OnSelectListener provinceListener = new WheelView.OnSelectListener() {
        @Override
        public void endSelect(int id, String text) {
            if (pIndex != id) {
                pIndex = id;
                // getCities must run before getAreas, because getAreas reads the cities list that
                // getCities rebuilds.
                wvCity.resetData(getCities());
                cIndex = 0;
                wvCity.setDefault(cIndex);
                wvArea.resetData(getAreas());
                aIndex = 0;
                wvArea.setDefault(aIndex);
            }
        }

        @Override
        public void selecting(int id, String text) {

        }
    };
    /**
     * A new city rebuilds only the area wheel, from the cities list that is already loaded, and
     * starts it at its first entry.
     */
    private WheelView.OnSelectListener cityListener = new WheelView.OnSelectListener() {
        @Override
        public void endSelect(int id, String text) {
            if (cIndex != id) {
                cIndex = id;
                wvArea.resetData(getAreas());
                aIndex = 0;
                wvArea.setDefault(aIndex);
            }
        }

        @Override
        public void selecting(int id, String text) {
        }
    };
    /**
     * The last level has nothing below it, so only the index is recorded for the confirm button.
     */
    private WheelView.OnSelectListener areaListener = new WheelView.OnSelectListener() {
        @Override
        public void endSelect(int id, String text) {
            if (aIndex != id) {
                aIndex = id;
            }
        }

        @Override
        public void selecting(int id, String text) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled camera, album, crop or name edit leaves every
        // field as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The camera wrote its photo to imgPath, which camera() set before launching, so
                // cropping can start straight away.
                case 1:
                    cut();
                    break;
                case 2:
                    if (data != null) {
                        // The album Uri is resolved to a file path through the MediaStore DATA
                        // column, because cut works on a path; a picture without one is skipped.
                        imgPath = systemUtil.path(data.getData());
                        if (imgPath != null) {
                            cut();
                        }
                    }
                    break;
                case 3:
                    // Code 3 repeats whichever capture avatarType selects: the camera when it is
                    // 0, otherwise the album.
                    if (avatarType == 0) {
                        camera();
                    } else {
                        systemUtil.album(2);
                    }
                    break;
                case 4:
                    // The cropped file becomes the working file that upload reads and that the
                    // Handler shows on success.
                    imgPath = newPath;
                    saveAvatar();
                    break;
                case 5:
                    if (data != null) {
                        String name = data.getStringExtra("name");
                        // The raw extra is stored on the user, while the TextView shows its
                        // decoded form from ValueUtil.
                        user.setName(name);
                        tvName.setText(new ValueUtil().decode(name));
                    }
                    break;
            }
        }
    }

    /**
     * Names are kept in list order, so a wheel index is also an index into provinces.
     */
    private ArrayList<String> getProvinces() {
        ArrayList<String> list = new ArrayList<>();
        for (Province province : provinces) {
            list.add(province.getName());
        }
        return list;
    }
    /**
     * Refills the cities field as a side effect, so that cIndex and getAreas refer to the province
     * at pIndex.
     */
    private ArrayList<String> getCities() {
        ArrayList<String> list = new ArrayList<>();
        cities.clear();
        cities.addAll(provinces.get(pIndex).getCities());
        if (cities.size() > 0) {
            for (City city : cities) {
                list.add(city.getName());
            }
        }
        return list;
    }
    /**
     * Returns an empty list when the current province has no cities, and clears areas so that
     * confirm stores an empty Area.
     */
    private ArrayList<String> getAreas() {
        ArrayList<String> list = new ArrayList<>();
        areas.clear();
        if (cities.size() > 0) {
            areas.addAll(cities.get(cIndex).getAreas());
            if (areas.size() > 0) {
                for (Area area : areas) {
                    list.add(area.getName());
                }
            }
        }
        return list;
    }

    private void camera() {
        // A random UUID name in the "avatar" cache folder keeps each capture from overwriting an
        // earlier file.
        String name = UUID.randomUUID().toString() + ".jpg";
        String path = fileUtil.getDiskCacheDir(this, "avatar").getAbsolutePath();
        imgPath = path + File.separator + name;
        systemUtil.camera(imgPath, 1);
    }
    private void cut() {
        String name = UUID.randomUUID().toString() + ".jpg";
        String path = fileUtil.getDiskCacheDir(this, "avatar").getAbsolutePath();
        // The crop writes to a new file, leaving the source at imgPath untouched; its result comes
        // back as request code 4.
        newPath = path + File.separator + name;
        systemUtil.cut(imgPath, newPath, 4);
    }
    /**
     * 照片处理
     * @param oldFile 原始照片
     */
    private void compress(File oldFile) {
        // The size is in whole kilobytes by integer division. For example, 1,500,000 bytes gives
        // 1464, which is compressed toward 800, while exactly 819,200 bytes gives 800, which is
        // kept as is.
        long length = oldFile.length()/1024;
        if (length > 800) {
            String name = UUID.randomUUID().toString() + ".jpg";
            String path = fileUtil.getDiskCacheDir(this, "avatar").getAbsolutePath();
            // This local newPath shadows the field, so the crop output path stored in the field is
            // not changed.
            String newPath = path + File.separator + name;
            // imgPath takes the path returned by compressImage, so the upload and the later avatar
            // display use the compressed file.
            imgPath = bitmapUtil.compressImage(imgPath, newPath, 800);
        }
    }
    private void saveAvatar() {
        if (networkUtil.getType() == 0) {
            toast.showToast(getString(R.string.network_0));
        } else {
            // The loading view is shown on the UI thread before the worker starts, because upload
            // does file checks and compression.
            rlLoading.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    upload();
                }
            }).start();
        }
    }
    private void upload() {
        // A multipart form whose single part "fileName" carries the image bytes as
        // application/octet-stream.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File oldFile = new File(imgPath);
        if (!oldFile.exists()) {
            toast.showToast(getString(R.string.noFile));
        } else {
            compress(oldFile);   // 被压缩的图片存放位置：imgPath

            File newFile = new File(imgPath);
            body.addFormDataPart("fileName", newFile.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), newFile));

            RequestBody requestBody = body.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url("https://m.app.example/v1.1/phone/teacher/modifyMine.json");
            requestBuilder.post(requestBody);
            Request request = requestBuilder.build();

            // The client comes from ClientUtil, so it carries whatever setup that helper applies.
            OkHttpClient client = clientUtil.getClient();
            // OkHttp runs these callbacks on its own threads, so every outcome is passed to the
            // main-looper handler with what 0.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body = response.body().string();

                    if (body != null && body.length() > 0) {
                        Status status = null;
                        try {
                            status = new Status(new JSONObject(body));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Sent from finally, so a body that is not JSON still reaches the
                            // handler, with a null status and therefore the generic failure toast.
                            Message message = new Message();
                            message.what = 0;
                            message.obj = status;
                            handler.sendMessage(message);
                        }
                    } else {
                        // An empty body is treated like a network failure: the message has no obj,
                        // and the handler shows the failure toast.
                        handler.sendEmptyMessage(0);
                    }
                }
            });
        }
    }

    /**
     * Bound to the main looper, so view and toast work here runs on the UI thread whichever thread
     * sends the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    rlLoading.setVisibility(View.GONE);
                    Status status = (Status) msg.obj;
                    if (status == null) {
                        toast.showToast(getString(R.string.fail));
                    } else {
                        if (status.getCode() != 0) {
                            status = clientUtil.getError(status);
                            toast.showToast(status.getMsg());
                        } else {
                            // Skips the Glide load once the activity is finishing. The local file
                            // at imgPath is shown, not a server URL, and the cached user's avatar
                            // field is left unchanged.
                            if (!isFinishing()) {
                                RequestOptions options = new RequestOptions();
                                options.dontAnimate().placeholder(R.mipmap.info_avatar).error(R.mipmap.info_avatar);
                                Glide.with(context).load(imgPath).apply(options).into(ivAvatar);
                            }
                        }
                    }
                    break;
            }
        }
    };

}
