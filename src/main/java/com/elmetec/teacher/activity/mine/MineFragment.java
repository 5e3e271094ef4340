/*
 * Shows the teacher's profile page in one of two states, chosen from the saved token and user
 * name: a logged-in card filled by a background user-info request, or a visitor card with a login
 * link. Each time the page resumes or is shown again, it reloads both the banner and the profile.
 * The banner list is fetched on a plain thread and handed to the main thread through a handler
 * message. A registered broadcast receiver lights the student warning dot, and setHomeWarn tells
 * the home screen when that warning is cleared.
 */
package com.elmetec.teacher.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseFragment;
import com.elmetec.teacher.activity.login.LoginActivity;
import com.elmetec.teacher.activity.mine.information.InformationActivity;
import com.elmetec.teacher.activity.mine.money.MoneyHomeActivity;
import com.elmetec.teacher.activity.mine.music.LibraryActivity;
import com.elmetec.teacher.activity.mine.student.StudentActivity;
import com.elmetec.teacher.bean.CatalogBanner;
import com.elmetec.teacher.bean.City;
import com.elmetec.teacher.bean.User;
import com.elmetec.teacher.business.UserBusiness;
import com.elmetec.teacher.business.businessImpl.UserBusinessImpl;
import com.elmetec.teacher.constant.IntegerConstant;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.web.WebDetailActivity;
import com.elmetec.teacher.widget.Banner.NormalRecyclerViewBanner;
import com.elmetec.teacher.widget.Banner.RecyclerViewBannerBase;
import com.elmetec.teacher.widget.CircleImageView;
import com.elmetec.teacher.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Acts as its own click listener for the menu rows and as the banner's item-click listener, so one
 * onClick switch and onItemClick handle every tap on this page.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, RecyclerViewBannerBase.OnBannerItemClickListener {
    private View view;
    private ImageView ivGlass, ivGender, ivWarnStudent;
    private TextView tvName, tvLocal, tvPhone, tvStudent, tvLogin;
    private RelativeLayout rlCompiler, rlStudent, rlMyMoney, rlMusicLibrary, rlOperation, rlIntroduce, rlSetting, rlOpinion,
            rlUser, rlVisitor;

    private CircleImageView ivAvatar;
    private MyToast toast;
    private User user;

    private UserBusiness userBusiness;
    private ClientUtil clientUtil;
    private NetworkUtil networkUtil;
    private DataTask dataTask;
    /**
     * Set by the receiver when a student notice arrives, and cleared when the student row is
     * opened; setHomeWarn reads it to decide whether to notify the home screen.
     */
    private boolean warn_student;

    private NormalRecyclerViewBanner banner;
    /**
     * Rebuilt on the banner thread in the same order as catalogBanners, so a banner position can
     * index straight back into catalogBanners in onItemClick.
     */
    private List<String> imageUrlList;
    /**
     * Starts as an empty list, so the size check in getBanner works even when the first fetch
     * throws and no list was assigned.
     */
    private List<CatalogBanner> catalogBanners = new ArrayList<>();

    /**
     * Bound to the main looper so banner view updates posted from the getBanner worker thread run
     * on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 2 is handled; getBanner sends it once imageUrlList holds at least one
            // URL.
            switch (msg.what) {
                // banner images loaded
                case 2:
                    banner.setVisibility(View.VISIBLE);
                    banner.initBannerImageView(imageUrlList, MineFragment.this);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept before inflation because later setup (toast, business objects, Glide calls) uses
        // this context.
        context = getActivity();
        view = inflater.inflate(R.layout.mine, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Widgets must exist before setHomeWarn and before onResume calls initialData, which
        // touches rlCompiler, rlUser and the image views.
        initialWidget();
        initialInstance();
        // At start warn_student is false, so this sends the home screen a broadcast saying there
        // is no student warning.
        setHomeWarn();
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        // The receiver registered here is unregistered in onDestroy; the two calls must stay
        // paired or the activity keeps a receiver for a destroyed fragment.
        reciver = new Reciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elmetec.teacher.reciver.warn_mine");
        getActivity().registerReceiver(reciver, filter);

        // These helpers are used by getData, getBanner and DataTask, which first run from
        // onResume, after this setup.
        userBusiness = UserBusinessImpl.getInstance(context);
        networkUtil = new NetworkUtil(context);
        clientUtil = new ClientUtil(context);
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        rlCompiler = (RelativeLayout) view.findViewById(R.id.rlCompiler);
        rlCompiler.setOnClickListener(this);
        ivGlass = (ImageView) view.findViewById(R.id.ivGlass);
        ivAvatar = (CircleImageView) view.findViewById(R.id.ivAvatar);
        rlUser = (RelativeLayout) view.findViewById(R.id.rlUser);
        tvName = (TextView) view.findViewById(R.id.tvName);
        ivGender = (ImageView) view.findViewById(R.id.ivGender);
        tvLocal = (TextView) view.findViewById(R.id.tvLocal);
        tvPhone = (TextView) view.findViewById(R.id.tvPhone);
        rlVisitor = (RelativeLayout) view.findViewById(R.id.rlVisitor);
        tvLogin = (TextView) view.findViewById(R.id.tvLogin);
        tvLogin.setOnClickListener(this);
        rlStudent = (RelativeLayout) view.findViewById(R.id.rlStudent);
        rlStudent.setOnClickListener(this);
        tvStudent = (TextView) view.findViewById(R.id.tvStudent);
        ivWarnStudent = (ImageView) view.findViewById(R.id.ivWarnStudent);
        rlMyMoney = (RelativeLayout) view.findViewById(R.id.rlMyMoney);
        rlMyMoney.setOnClickListener(this);
        rlMusicLibrary = (RelativeLayout) view.findViewById(R.id.rlMusicLibrary);
        rlMusicLibrary.setOnClickListener(this);
        rlSetting = (RelativeLayout) view.findViewById(R.id.rlSetting);
        rlSetting.setOnClickListener(this);
        rlOpinion = (RelativeLayout) view.findViewById(R.id.rlOpinion);
        rlOpinion.setOnClickListener(this);
        rlOperation = (RelativeLayout) view.findViewById(R.id.rlOperation);
        rlOperation.setOnClickListener(this);
        rlIntroduce = (RelativeLayout) view.findViewById(R.id.rlIntroduce);
        rlIntroduce.setOnClickListener(this);
        banner = (NormalRecyclerViewBanner) view.findViewById(R.id.banner);

        toast = new MyToast(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
        // Reloads banner and profile on every resume, so a login or profile edit made in another
        // activity shows up on return.
        initialData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide and show transactions do not trigger onResume, so the data is reloaded here
        // whenever the fragment becomes visible again.
        if (!hidden) {
            initialData();
        }
    }

    @Override
    protected void delayLoad() {
    }

    @Override
    protected void initialData() {
        super.initialData();
        getBanner();
        String token = sharedPreferences.getString("token", "");
        String name = sharedPreferences.getString("user_name", "");
        if (token.length() != 0 && name.length() != 0) {
            // Only a logged-in user can open the profile editor through rlCompiler.
            rlCompiler.setClickable(true);
            rlUser.setVisibility(View.VISIBLE);
            rlVisitor.setVisibility(View.GONE);
            tvStudent.setTextColor(getResources().getColor(R.color._6c6c6c));

            // Only the logged-in path fetches user details; DataTask fills the card when the
            // request returns.
            getData();
        } else {
            // In the visitor state the header shows the bundled default avatar, center-cropped for
            // the background and plain for the round avatar.
            rlCompiler.setClickable(false);

            // Only centerCrop is applied to this options object, which feeds the ivGlass
            // background image.
            RequestOptions options = new RequestOptions();
            options
                    .centerCrop();

            RequestOptions.bitmapTransform(new BlurTransformation(25)).override(IntegerConstant.OVERRIDE_WIDTH, IntegerConstant.OVERRIDE_HEIGHT);

            // The placeholder and error image are both the default avatar, and dontAnimate avoids
            // a fade on the circular view.
            RequestOptions placeholderOptions = new RequestOptions();
            placeholderOptions
                    .dontAnimate()
                    .placeholder(R.mipmap.info_avatar)
                    .error(R.mipmap.info_avatar);

            Glide.with(context)
                    .load(R.mipmap.info_avatar)
                    .apply(options)
                    .into(ivGlass);
            Glide.with(context)
                    .load(R.mipmap.info_avatar)
                    .apply(placeholderOptions)
                    .into(ivAvatar);

            rlUser.setVisibility(View.GONE);
            rlVisitor.setVisibility(View.VISIBLE);
            tvStudent.setTextColor(getResources().getColor(R.color._6c6c6c));
        }
    }

    /**
     * Network type 0 is treated as offline and only shows a toast. Otherwise a new task starts
     * only when none exists or the last one has finished, so repeated resumes while a request is
     * pending or running do not start a second request.
     */
    private void getData() {
        if (networkUtil.getType() == 0) {
            toast.showToast(getResources().getString(R.string.network_0));
        } else {
            if (dataTask == null || dataTask.getStatus() == AsyncTask.Status.FINISHED) {
                dataTask = new DataTask();
                dataTask.execute();
            }
        }
    }


    /**
     * Runs the banner request on a new thread each time it is called. If the request throws,
     * catalogBanners keeps its previous contents, so an earlier banner list may be shown again.
     * URLs are collected in list order and the UI is updated through the handler.
     */
    private void getBanner() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    catalogBanners = userBusiness.getCatalogBanners();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty result sends no message, so the banner stays in whatever visibility it
                // already had.
                if (catalogBanners.size() > 0) {
                    imageUrlList = new ArrayList<>();
                    for (CatalogBanner catalogBanner: catalogBanners
                            ) {
                        imageUrlList.add(catalogBanner.getPicUrl());
                    }
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a running task is cancelled; cancel(true) also interrupts doInBackground, and the
        // reference is dropped so no later callback reuses it.
        if (dataTask != null && dataTask.getStatus() == AsyncTask.Status.RUNNING) {
            dataTask.cancel(true);
            dataTask = null;
        }
        // Unregisters the receiver that initialInstance registered on the activity.
        context.unregisterReceiver(reciver);
    }

    @Override
    public void onClick(View view) {
        // The token is read again on each click, so a login or logout done elsewhere takes effect
        // without a reload.
        String token = sharedPreferences.getString("token", "");
        switch (view.getId()) {
            case R.id.tvLogin:
                startActivity(new Intent(context, LoginActivity.class));
                break;
            case R.id.rlCompiler:
                // user is set only after DataTask succeeds; until then a tap retries the load
                // instead of opening the editor. Request code 1 identifies the result from the
                // information screen.
                if (user != null) {
                    Intent informationIntent = new Intent(context, InformationActivity.class);
                    informationIntent.putExtra("user", user);
                    startActivityForResult(informationIntent, 1);
                } else {
                    initialData();
                }
                break;
            case R.id.rlStudent:
                // An empty token sends the user to login instead of the student list; the same
                // rule guards the money row below.
                if (token.length() == 0) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // Opening the student list clears the dot and the flag first, so setHomeWarn
                    // sees no warning and tells the home screen to clear its indicator too.
                    ivWarnStudent.setVisibility(View.GONE);
                    warn_student = false;
                    setHomeWarn();

                    startActivity(new Intent(context, StudentActivity.class));
                }
                break;
            case R.id.rlMyMoney:
                if (token.length() == 0) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    startActivity(new Intent(context, MoneyHomeActivity.class));
                }
                break;
            case R.id.rlMusicLibrary:
                // The music library opens without a token check, unlike the student and money
                // rows.
                startActivity(new Intent(context, LibraryActivity.class));
                break;
            case R.id.rlOperation:
                Intent operationIntent = new Intent(context, WebActivity.class);
                // The title extra is the only thing that tells WebActivity which page this is; the
                // introduce row below also adds share=true.
                operationIntent.putExtra("title", "操作说明");
                startActivity(operationIntent);
                break;
            case R.id.rlIntroduce:
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("title", "app介绍");
                intent.putExtra("share", true);
                startActivity(intent);
                break;
            case R.id.rlOpinion:
                startActivity(new Intent(context, OpinionActivity.class));
                break;
            case R.id.rlSetting:
                startActivity(new Intent(context, SiteActivity.class));
                break;
        }
    }

    /**
     * Fetches the user's information off the main thread and renders it in onPostExecute, which
     * runs on the UI thread.
     */
    private class DataTask extends AsyncTask<String, String, Map> {

        @Override
        protected Map doInBackground(String... params) {
            // Stays null if the call throws, which onPostExecute reports as a general failure
            // toast.
            Map map = null;
            try {
                map = userBusiness.getInformation();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if (map == null) {
                toast.showToast(getResources().getString(R.string.fail));
            } else {
                // A "status" entry in the result means the server reported an error; clientUtil
                // maps it to a status whose message is shown, and the profile is left unchanged.
                com.elmetec.teacher.bean.Status status = (com.elmetec.teacher.bean.Status) map.get("status");
                if (status != null) {
                    status = clientUtil.getError(status);
                    toast.showToast(status.getMsg());
                } else {
                    // The same two option sets as the visitor path: a center-cropped background
                    // and a round avatar with the default image as placeholder and error fallback.
                    RequestOptions options = new RequestOptions();
                    options
                            .centerCrop();

                    RequestOptions.bitmapTransform(new BlurTransformation(25)).override(IntegerConstant.OVERRIDE_WIDTH, IntegerConstant.OVERRIDE_HEIGHT);

                    RequestOptions placeholderOptions = new RequestOptions();
                    placeholderOptions
                            .dontAnimate()
                            .placeholder(R.mipmap.info_avatar)
                            .error(R.mipmap.info_avatar);

                    // Stored in the field so a later tap on rlCompiler can pass it to
                    // InformationActivity.
                    user = (User) map.get("user");

                    String avatar = user.getAvatar();
                    // A null avatar URL falls back to the bundled default image for both views.
                    if (avatar != null) {
                        Glide.with(context)
                                .load(avatar)
                                .apply(options)
                                .into(ivGlass);
                        Glide.with(context)
                                .load(avatar)
                                .apply(placeholderOptions)
                                .into(ivAvatar);
                    } else {
                        Glide.with(context)
                                .load(R.mipmap.info_avatar)
                                .apply(options)
                                .into(ivGlass);
                        Glide.with(context)
                                .load(R.mipmap.info_avatar)
                                .apply(placeholderOptions)
                                .into(ivAvatar);
                    }

                    String name = user.getName();
                    if (name != null) {
                        // A null name leaves the name text from any earlier load in place.
                        tvName.setText(name);
                    }

                    int gender = user.getGender();
                    // Gender 0 shows the male icon and 1 the female icon; any other value, for
                    // example 2, hides the icon.
                    if (gender == 0) {
                        ivGender.setVisibility(View.VISIBLE);
                        ivGender.setImageResource(R.mipmap.info_gender_m);
                    } else if (gender == 1) {
                        ivGender.setVisibility(View.VISIBLE);
                        ivGender.setImageResource(R.mipmap.info_gender_f);
                    } else {
                        ivGender.setVisibility(View.GONE);
                    }

                    City city = user.getCity();
                    // The location line prefers the city name, then the province name, then a
                    // fixed "not filled in" text; the line is made visible in all three cases.
                    if (city.getName() != null) {
                        tvLocal.setVisibility(View.VISIBLE);
                        tvLocal.setText(city.getName());
                    } else if (city.getName() == null && user.getProvince().getName() != null) {
                        tvLocal.setVisibility(View.VISIBLE);
                        tvLocal.setText(user.getProvince().getName());
                    } else {
                        tvLocal.setVisibility(View.VISIBLE);
                        tvLocal.setText("未填写");
                    }

                    String phone = user.getPhone();
                    // The phone line is hidden when no phone number is returned.
                    if (phone != null) {
                        tvPhone.setVisibility(View.VISIBLE);
                        tvPhone.setText(phone);
                    } else {
                        tvPhone.setVisibility(View.GONE);
                    }

                }
            }
        }
    }

    private Reciver reciver;

    /**
     * Handles the "warn_mine" broadcast. Only a mine_type of "myStudent" sets the flag and shows
     * the dot; any other type is ignored. It does not call setHomeWarn, so the home screen is not
     * notified here.
     */
    private class Reciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("mine_type");
            if ("myStudent".equals(type)) {
                warn_student = true;
                ivWarnStudent.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setHomeWarn() {
        // warn_mine follows warn_student. The broadcast is sent only when there is no warning, and
        // it always carries warn_mine=false for type "myStudent"; while a warning is active
        // nothing is sent.
        boolean warn_mine = false;
        if (warn_student) warn_mine = true;

        if (!warn_mine) {
            Intent intent = new Intent("com.elmetec.teacher.reciver.warn_home");
            intent.putExtra("type", "myStudent");
            intent.putExtra("warn_mine", warn_mine);
            getActivity().sendBroadcast(intent);
        }
    }

    @Override
    public void onItemClick(int position) {
        // position comes from the banner built from imageUrlList, which shares the order of
        // catalogBanners. The fields of that entry are passed to the detail page, and sharing is
        // always turned on.
        Intent intent = new Intent(getActivity(), WebDetailActivity.class);
        intent.putExtra(WebDetailActivity.KEY_DETAILURL, catalogBanners.get(position).getH5Url());
        intent.putExtra(WebDetailActivity.KEY_TITLE, catalogBanners.get(position).getTitle());
        intent.putExtra(WebDetailActivity.KEY_CONTENT, catalogBanners.get(position).getContent());
        intent.putExtra(WebDetailActivity.KEY_IMAGE, catalogBanners.get(position).getImage());
        intent.putExtra(WebDetailActivity.KEY_ISSHOWSHARE, true);
        startActivity(intent);
    }

}
