/*
 * Collects a teacher's name, an optional avatar and a province/city/area, then posts them as one
 * multipart form and finishes with RESULT_OK when the server replies with code 0. The name watcher
 * keeps name free of spaces and decides whether saving is allowed. The save label also acts as a
 * busy flag, because setTvSave enables the button only while the label equals SAVE. An avatar goes
 * from popup item to permission check, then camera or album, then crop, and onActivityResult
 * routes each step by request code until cropath names the file to send. The address picker parses
 * the region list on a worker thread and drives three linked wheels whose indices are read when
 * the choice is confirmed.
 */
package com.elmetec.teacher.activity.login;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.bean.Area;
import com.elmetec.teacher.bean.City;
import com.elmetec.teacher.bean.Province;
import com.elmetec.teacher.bean.Status;
import com.elmetec.teacher.bean.User;
import com.elmetec.teacher.business.UserBusiness;
import com.elmetec.teacher.business.businessImpl.UserBusinessImpl;
import com.bumptech.glide.Glide;
import com.elmetec.teacher.util.BitmapUtil;
import com.elmetec.teacher.util.CheckPermissionUtils;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.FileUtil;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.util.PermissionUtil;
import com.elmetec.teacher.util.ScreenUtil;
import com.elmetec.teacher.util.SoftInputUtil;
import com.elmetec.teacher.util.SystemUtil;
import com.elmetec.teacher.util.ValueUtil;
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

public class NewUserActivity extends BaseActivity implements View.OnClickListener, TextWatcher
        , PopupWindowLV.OnPopupWindowLVListener {

    private static final String TITLE = "个人资料";
    private static final String NONEFILE = "文件不存在";
    private static final String TEXT = "请选择";
    private static final String SAVE = "保存";
    private static final String UPLOADING = "正在上传...";
    /**
     * Text sizes for the address field: the smaller one for the placeholder, the larger one once
     * an address is shown.
     */
    private static final Float NOVALUE = 14f;
    private static final Float HASVALUE = 18f;

    private RelativeLayout rlMain;
    private ImageView ivBack;
    private TextView tvTitle;

    private ImageView ivAvatar;
    private EditText etName;
    private TextView tvAddress;
    private TextView tvSave;

    private NetworkUtil networkUtil;
    private BitmapUtil bitmapUtil;
    private FileUtil fileUtil;
    private SoftInputUtil softInputUtil;
    private PermissionUtil permissionUtil;
    private SystemUtil systemUtil;
    private ClientUtil clientUtil;
    private ScreenUtil screenUtil;
    private MyToast toast;

    private PopupWindow areaPopupWindow;
    private WheelView wvProvince, wvCity, wvArea;

    private UserBusiness userBusiness;

    private PopupWindowLV popupWindow;

    private String imgPath;
    /**
     * cut() replaces this with a fresh path, and upload attaches the avatar only when this path
     * names an existing file.
     */
    private String cropath = "";

    /**
     * The popup position the user picked, kept in a field so the permission callback can read it
     * later.
     */
    private int avatarType;
    /**
     * The field's text with every space removed; it stays null until the first edit.
     */
    private String name;

    /**
     * Current positions in provinces, cities and areas; they survive between openings, so the
     * wheels reopen at the last choice.
     */
    private int pIndex, cIndex, aIndex;

    /**
     * Comes from the "user" intent extra; the confirmed address is written into it, and upload
     * reads it back from here.
     */
    private User user;

    private ArrayList<String> items = new ArrayList<>();
    private ArrayList<String> permissions = new ArrayList<>();
    /**
     * Replaced wholesale by the parsing thread, while cities and areas are refilled in place for
     * the current pIndex and cIndex.
     */
    private ArrayList<Province> provinces = new ArrayList<>();
    private ArrayList<City> cities = new ArrayList<>();
    private ArrayList<Area> areas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newuser);
        // The user must be read from the intent before anything that shows or sends its address.
        getIntentData();
        initialWidget();
        initialInstance();
        initialData();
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
    protected void getIntentData() {
        super.getIntentData();
        user = getIntent().getParcelableExtra("user");
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        rlMain = (RelativeLayout) findViewById(R.id.rlMain);

        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setImageResource(R.mipmap.close);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(TITLE);

        ivAvatar = (ImageView) findViewById(R.id.ivAvatar);

        etName = (EditText) findViewById(R.id.etName);
        etName.addTextChangedListener(this);
        tvAddress = (TextView) findViewById(R.id.tvAddress);

        popupWindow = new PopupWindowLV(this);
        popupWindow.setOnPopupWindowLVListener(this);

        tvSave = (TextView) findViewById(R.id.tvSave);
        tvSave.setOnClickListener(this);
        // Saving stays disabled until afterTextChanged sees a non-empty name.
        tvSave.setClickable(false);

        toast = new MyToast(this);

        View view = LayoutInflater.from(this).inflate(R.layout.base_wheel, null);
        // The last argument makes the window focusable, so it takes touches and can be dismissed
        // by touching outside it.
        areaPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        areaPopupWindow.setOutsideTouchable(true);
        // 0xffffff has zero alpha, so this background is fully transparent.
        areaPopupWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        areaPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (popupWindow != null) {
                    // Undoes the darkenBackground(0.7f) from selectAddress whenever the picker
                    // closes, whether by confirm, cancel or an outside touch.
                    screenUtil.darkenBackground(1f);
                }
            }
        });

        // wv0, wv1 and wv2 are the province, city and area wheels, in that order.
        wvProvince = (WheelView) view.findViewById(R.id.wv0);
        wvProvince.setOnSelectListener(provinceListener);
        wvCity = (WheelView) view.findViewById(R.id.wv1);
        wvCity.setOnSelectListener(cityListener);
        wvArea = (WheelView) view.findViewById(R.id.wv2);
        wvArea.setOnSelectListener(areaListener);
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        networkUtil = new NetworkUtil(this);
        fileUtil = new FileUtil();
        bitmapUtil = new BitmapUtil();
        softInputUtil = new SoftInputUtil(this);
        permissionUtil = new PermissionUtil(this);
        systemUtil = new SystemUtil(this);
        clientUtil = new ClientUtil(context);
        screenUtil = new ScreenUtil(this);
        userBusiness = UserBusinessImpl.getInstance(this);
    }

    @Override
    protected void initialData() {
        super.initialData();
        // Labels for the avatar popup; the position of each label is what onItemClick receives.
        for (String str : getResources().getStringArray(R.array.avatar)) {
            items.add(str);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Spaces are dropped anywhere in the text, so "a b c" yields name "abc".
        name = etName.getText().toString().replaceAll(" ", "");
        // A 15-character name is cut to its first 13. The setText call fires this watcher again,
        // and that second pass sees 13 characters and stops.
        if (name.length() > 13) {
            toast.showToast(getResources().getString(R.string.upperlimit_8));
            etName.setText(name.substring(0, 13));
        }
        // The cursor goes to the end of what the field holds, spaces included.
        etName.setSelection(etName.getText().length());
        setTvSave();
    }

    private void setTvSave() {
        // Enabled only for a non-empty name and while no upload is running, since upload shows
        // UPLOADING instead of SAVE.
        if (name != null && name.length() > 0 && SAVE.equals(tvSave.getText().toString())) {
            tvSave.setClickable(true);
            tvSave.setBackgroundResource(R.drawable.c_100r_bfd158);
        } else {
            tvSave.setClickable(false);
            tvSave.setBackgroundResource(R.drawable.f_100r_d8d8d8);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is closed on every click, before the click is handled.
        softInputUtil.close(etName);
        switch (v.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.tvDefine:
                areaPopupWindow.dismiss();
                // The province is always taken at pIndex. City and area fall back to new empty
                // objects when the province has no cities or the city has no areas.
                user.setProvince(provinces.get(pIndex));
                City city = new City();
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
                break;
            case R.id.tvCancel:
                areaPopupWindow.dismiss();
                break;
            case R.id.rlAddress:
                getAddresss();
                break;
            case R.id.rlAvatar:
                popupWindow.setItems(items);
                popupWindow.show(rlMain);
                break;
            case R.id.tvSave:
                // The name is checked before the address, so only the first missing value is
                // reported.
                if (name.length() == 0) {
                    toast.showToast(getResources().getString(R.string.actualName));
                } else if (TextUtils.isEmpty(tvAddress.getText())) {
                    toast.showToast("请选择地址");
                } else {
                    softInputUtil.close(etName);
                    save();
                }
                break;
        }
    }

    /**
     * Shows the chosen names joined in province, city, area order with no separator, skipping null
     * names; for example "A", "B" and a null area give "AB". A null user or a null result shows
     * the grey placeholder instead.
     */
    private void setAddress() {
        if (user == null) {
            tvAddress.setText(TEXT);
            tvAddress.setTextColor(ContextCompat.getColor(this, R.color._9b9b9b));
            tvAddress.setTextSize(NOVALUE);
        } else {
            String pName = user.getProvince().getName();
            String cName = user.getCity().getName();
            String aName = user.getArea().getName();
            String s = null;
            if (pName != null) {
                s = pName;
            }
            if (cName != null) {
                s += cName;
            }
            if (aName != null) {
                s += aName;
            }
            if (s != null) {
                s.replace(" ", "");
                tvAddress.setText(s);
                tvAddress.setTextColor(ContextCompat.getColor(this, R.color._6c6c6c));
                tvAddress.setTextSize(HASVALUE);
            } else {
                //如果地址为空 则显示默认数据
                tvAddress.setText(TEXT);
                tvAddress.setTextColor(ContextCompat.getColor(this, R.color._9b9b9b));
                tvAddress.setTextSize(NOVALUE);
            }
        }
    }

    //选择地址
    private void selectAddress() {
        // Order matters: getCities reads pIndex and refills cities, and getAreas then reads cities
        // at cIndex.
        wvProvince.setData(getProvinces());
        wvProvince.setDefault(pIndex);

        wvCity.setData(getCities());
        wvCity.setDefault(cIndex);

        wvArea.setData(getAreas());
        wvArea.setDefault(aIndex);

        // Dims the screen to 70% brightness while the picker is open; the dismiss listener
        // restores it.
        screenUtil.darkenBackground(0.7f);
        areaPopupWindow.showAtLocation(rlMain, Gravity.BOTTOM, 0, 0);
    }

    //获取地址
    private void getAddresss() {
        // The raw region file is parsed off the main thread. The finally block opens the picker on
        // the UI thread even when parsing throws, using whatever provinces then holds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream input = context.getResources().openRawResource(R.raw.region);
                try {
                    provinces = userBusiness.getAddress(input);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As in InformationActivity: 1 is a camera shot, 2 an album pick, 4 the finished crop.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Crops the file at imgPath, which camera() set before the camera was
                    // launched.
                    cut();
                    break;
                case 2:
                    if (data != null) {
                        // A picture the media store gives no file path for is skipped.
                        imgPath = systemUtil.path(data.getData());
                        if (imgPath != null) {
                            cut();
                        }
                    }
                    break;
                case 4:
                    // Shows the crop result; cropath stays set so a later save uploads this file.
                    Glide.with(this).load(cropath).into(ivAvatar);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // The position is the index in R.array.avatar: 0 is the camera, any other the album.
        avatarType = position;
        // The camera needs camera and storage permission, the album only storage. A refusal does
        // nothing.
        CheckPermissionUtils.checkPermission(this, new CheckPermissionUtils.CheckListener() {
            @Override
            public void success() {
                if (avatarType == 0) {
                    camera();
                } else {
                    // Request code 2 returns to onActivityResult, which resolves the picked
                    // picture to a path.
                    systemUtil.album(2);
                }
            }

            @Override
            public void failed() {
            }
        }, avatarType == 0 ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    private void camera() {
        // A random UUID name in the "avatar" cache folder gives each shot its own file. Request
        // code 1 sends the result to cut().
        String fileName = UUID.randomUUID().toString() + ".jpg";
        File file = FileUtil.getDiskCacheDir(NewUserActivity.this, "avatar");
        imgPath = file.getAbsolutePath() + File.separator + fileName;
        systemUtil.camera(imgPath, 1);
    }

    /**
     * Crops imgPath, which came from the camera or the album, into a new file. Request code 4 then
     * shows that file as the avatar.
     */
    private void cut() {
        String fileName = UUID.randomUUID().toString() + ".jpg";
        File file = FileUtil.getDiskCacheDir(NewUserActivity.this, "avatar");
        cropath = file.getAbsolutePath() + File.separator + fileName;
        systemUtil.cut(imgPath, cropath, 4);
    }

    private void save() {
        if (networkUtil.getType() == 0) {//无网络连接
            toast.showToast(getString(R.string.network_0));
        } else {
            // The label switches to UPLOADING before the thread starts, so setTvSave disables the
            // button and blocks a second submit until the handler restores SAVE.
            tvSave.setText(UPLOADING);
            setTvSave();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    upload();
                }
            }).start();
        }
    }

    /**
     * Builds a form with the converted name, the cropped avatar when it exists, and province, city
     * and area number/name pairs. A pair carries real values only when its number is above 0 and
     * its name is non-null; otherwise both fields are empty strings. All six address keys are sent
     * either way, so a province numbered 11 with a city numbered 0 sends "11" but empty city
     * fields.
     */
    private void upload() {
        //创建MultipartBody
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        //添加参数
        body.addFormDataPart("name", new ValueUtil().convert(name));
        File avatar = new File(cropath);
        if (avatar.isFile()) {
            body.addFormDataPart("fileName", avatar.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), avatar));
        }
        if (user != null){
            int pNo = user.getProvince().getNo();
            String pName = user.getProvince().getName();
            if (pNo > 0 && pName != null) {
                body.addFormDataPart("provinceNo", String.valueOf(pNo));
                body.addFormDataPart("provinceName", pName);
            } else {
                body.addFormDataPart("provinceNo", "");
                body.addFormDataPart("provinceName", "");
            }
            int cNo = user.getCity().getNo();
            String cName = user.getCity().getName();
            if (cNo > 0 && cName != null) {
                body.addFormDataPart("cityNo", String.valueOf(cNo));
                body.addFormDataPart("cityName", cName);
            } else {
                body.addFormDataPart("cityNo", "");
                body.addFormDataPart("cityName", "");
            }
            int aNo = user.getArea().getNo();
            String aName = user.getArea().getName();
            if (aNo > 0 && aName != null) {
                body.addFormDataPart("areaNo", String.valueOf(aNo));
                body.addFormDataPart("areaName", aName);
            } else {
                body.addFormDataPart("areaNo", "");
                body.addFormDataPart("areaName", "");
            }
        }else {
            body.addFormDataPart("provinceNo", "");
            body.addFormDataPart("provinceName", "");
            body.addFormDataPart("cityNo", "");
            body.addFormDataPart("cityName", "");
            body.addFormDataPart("areaNo", "");
            body.addFormDataPart("areaName", "");
        }

        RequestBody requestBody = body.build();
        //创建请求
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://m.school-app.example/v1.1/phone/teacher/modifyMine.json");
        requestBuilder.post(requestBody);
        Request request = requestBuilder.build();
        //创建请求对象
        OkHttpClient client = new ClientUtil(this).getClient();
        // enqueue returns at once and runs the callbacks on an OkHttp thread, so the results reach
        // the views only through handler.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request sends message 0 with no status, which the handler reports as a
                // failure.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully as a string. If JSON parsing throws, status stays null,
                // and the finally block still sends it, so the handler reports a failure.
                String result = response.body().string();
                if (result != null && result.length() > 0) {
                    Status status = null;
                    try {
                        status = new Status(new JSONObject(result));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = status;
                        handler.sendMessage(msg);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and may update views.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // The label is restored before any outcome is handled, so the button is
                    // enabled again on both failure and success.
                    tvSave.setText(SAVE);
                    setTvSave();
                    Status status = (Status) msg.obj;
                    if (status == null) {
                        NewUserActivity.this.toast.showToast(getString(R.string.fail));
                    } else if(status.getCode() != 0){
                        // A non-zero code is mapped through clientUtil.getError to the message
                        // that is shown.
                        status = clientUtil.getError(status);
                        NewUserActivity.this.toast.showToast(status.getMsg());
                    } else {
                        // On success it notifies receivers of this action, stores the new name
                        // under "user_name", returns RESULT_OK and closes the screen.
                        Intent intent = new Intent("com.elmetec.teacher.reciver.warn_appraisal");
                        sendBroadcast(intent);
                        sharedPreferences.edit().putString("user_name", name).commit();
                        setResult(RESULT_OK);
                        NewUserActivity.this.finish();
                    }
                    break;
            }
        }
    };

    /**
     * Names come out in provinces order, so a wheel position equals an index into provinces.
     */
    private ArrayList<String> getProvinces() {
        ArrayList<String> list = new ArrayList<>();
        for (Province province : provinces) {
            list.add(province.getName());
        }
        return list;
    }

    /**
     * Also refills the cities field for the province at pIndex, which getAreas and the confirm
     * click both rely on.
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
     * Uses the city at cIndex from the last getCities call, and gives an empty list when that
     * province has no cities.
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

    private WheelView.OnSelectListener provinceListener = new WheelView.OnSelectListener() {
        @Override
        public void selecting(int id, String text) {
        }

        @Override
        public void endSelect(int id, String text) {
            // Only a real change resets the levels below. Moving from province 2 to 5 loads 5's
            // cities, selects city 0, then loads city 0's areas and selects area 0.
            if (pIndex != id) {
                pIndex = id;
                // 获取城市
                wvCity.resetData(getCities());
                cIndex = 0;
                wvCity.setDefault(cIndex);
                wvArea.resetData(getAreas());
                aIndex = 0;
                wvArea.setDefault(aIndex);
            }
        }
    };

    private WheelView.OnSelectListener cityListener = new WheelView.OnSelectListener() {

        @Override
        public void endSelect(int id, String text) {
            // The same reset one level down: a new city reloads its areas and selects the first
            // one.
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

    private WheelView.OnSelectListener areaListener = new WheelView.OnSelectListener() {
        @Override
        public void selecting(int id, String text) {

        }

        @Override
        public void endSelect(int id, String text) {
            // The area is the last level, so only the index is recorded for the confirm click.
            if (aIndex != id) {
                aIndex = id;
            }
        }
    };
}
