/*
 * Lets a teacher look up a student by phone number and send a request to bind that student. The
 * IME search action triggers judge(), which cleans the input and hands it to search(). search()
 * runs the lookup on a worker thread and posts a result code to the main-looper handler. The
 * handler either draws the student card through refresh() or shows a notice. The looked-up student
 * is kept in a field so that a later tap on llBind can send its id through bind(), whose result
 * goes back through the same handler.
 */
package com.elmetec.teacher.activity.mine.student;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.bean.SearchStudent;
import com.elmetec.teacher.business.UserBusiness;
import com.elmetec.teacher.business.businessImpl.UserBusinessImpl;
import com.elmetec.teacher.constant.IntegerConstant;
import com.elmetec.teacher.util.FileUtil;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.util.SoftInputUtil;
import com.elmetec.teacher.widget.CircleImageView;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.NoneView;
import com.umeng.analytics.MobclickAgent;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * @ClassName: AddStudentActivity
 * @Description: 增加学生
 */
public class AddStudentActivity extends BaseActivity implements
        TextView.OnEditorActionListener, View.OnClickListener {

    private UserBusiness userBusiness;
    private NetworkUtil networkUtil;
    private SoftInputUtil softInputUtil;
    private MyToast toast;

    /**
     * Last cleaned query, written by judge() on the main thread and read by the search worker
     * thread.
     */
    private String keyword;
    /**
     * Written by the search worker thread and read on the main thread by refresh() and bind(); it
     * is null after a failed lookup.
     */
    private SearchStudent student;

    private ImageView ivGlass;
    private EditText etPhone;
    private CircleImageView ivAvatar;
    private TextView tvName, tvPhone;
    private TextView tvLocal;
    private ImageView ivGender;
    private LinearLayout llBind;
    private ImageView ivBind;
    private TextView tvBind;
    private LinearLayout llNone;
    private ImageView ivNone;
    private TextView tvNone;
    private TextView btnNone;
    /**
     * Wraps the llNone views so the whole empty-state notice can be set with one setWidget call.
     */
    private NoneView none;
    private LinearLayout llLoading;
    private TextView tvLoading;
    /**
     * Card holding the found student's details; it stays hidden until a search reaches refresh().
     */
    private LinearLayout llMyMoneyDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_add_student);
        getIntentData();
        initialInstance();
        initialWidget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // A network type of 0 is treated as offline: the no-network notice is shown instead of
        // loading data.
        if (networkUtil.getType() == 0) {
            none.setWidget(
                    R.mipmap.def_no_network,
                    getResources().getString(R.string.none_wifi),
                    getResources().getString(R.string.tryAgain));
            llMyMoneyDetail.setVisibility(View.GONE);
        } else {
            llMyMoneyDetail.setVisibility(View.GONE);
            initialData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        userBusiness = UserBusinessImpl.getInstance(this);
        networkUtil = new NetworkUtil(this);
        softInputUtil = new SoftInputUtil(this);
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        ivGlass = (ImageView) findViewById(R.id.ivGlass);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etPhone.setOnEditorActionListener(this);
        ivAvatar = (CircleImageView) findViewById(R.id.ivAvatar);
        tvName = (TextView) findViewById(R.id.tvName);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvLocal = (TextView) findViewById(R.id.tvLocal);
        ivGender = (ImageView) findViewById(R.id.ivGender);
        llBind = (LinearLayout) findViewById(R.id.llBind);
        ivBind = (ImageView) findViewById(R.id.ivBind);
        tvBind = (TextView) findViewById(R.id.tvBind);
        llNone = (LinearLayout) findViewById(R.id.llNone);
        ivNone = (ImageView) findViewById(R.id.ivNone);
        tvNone = (TextView) findViewById(R.id.tvNone);
        btnNone = (TextView) findViewById(R.id.btnNone);
        // The four empty-state views are handed over one by one, so NoneView drives the views from
        // this layout rather than creating its own.
        none = new NoneView(context);
        none.setLlNone(llNone);
        none.setIvNone(ivNone);
        none.setTvNone(tvNone);
        none.setBtnNone(btnNone);
        none.setOnClickListener(this);
        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        tvLoading = (TextView) findViewById(R.id.tvLoading);
        tvLoading.setText(getResources().getString(R.string.loading_search));
        llMyMoneyDetail = (LinearLayout) findViewById(R.id.llMyMoneyDetail);
        toast = new MyToast(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action starts a lookup; other IME actions do nothing here.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                judge();
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the editor's default handling still runs
        // after judge().
        return false;
    }

    /**
     * 判断输入框输入内容，并显示搜索信息
     */
    private void judge() {
        // Trimming and then removing inner spaces means an input of "138 0013 8000" is searched as
        // "13800138000".
        keyword = etPhone.getText().toString().trim();
        keyword = keyword.replace(" ", "");
        // 关闭软键盘
        softInputUtil.close(etPhone);
        // An input made only of spaces becomes empty here, so it shows the toast and reopens the
        // keyboard instead of searching.
        if (keyword.length() == 0) {
            toast.showToast(getResources().getString(R.string.keyword_phone_none));
            softInputUtil.show(etPhone, 0L);
        } else {
            llLoading.setVisibility(View.VISIBLE);
            llNone.setVisibility(View.GONE);
            search();
        }
    }

    /**
     * 搜索
     */
    private void search() {
        llMyMoneyDetail.setVisibility(View.GONE);
        llNone.setVisibility(View.GONE);
        llLoading.setVisibility(View.VISIBLE);
        // The network is checked again because search() can also run when the activity was opened
        // offline.
        if (networkUtil.getType() == 0) {
            llLoading.setVisibility(View.GONE);
            llNone.setVisibility(View.VISIBLE);
            ivNone.setImageResource(R.mipmap.def_no_network);
            tvNone.setText(getResources().getString(R.string.loadFail));
        } else {
            // The lookup is a blocking call, so it runs off the main thread; its result reaches
            // the UI only through handler messages.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If the call throws, there is no student and the search fails (code -1).
                        student = userBusiness.searchStudent(keyword);
                    } catch (Exception e) {
                        e.printStackTrace();
                        student = null;
                    }

                    // Mapping to handler codes: status 0 gives 1 (draw the card), 500105 gives 2
                    // (already-bound notice), any other status or a null student gives -1 (search
                    // failed).
                    if (student != null) {
                        if (student.getStatus() == 0) {
                            handler.sendEmptyMessage(1);
                        } else if (student.getStatus() == 500105){
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(-1);
                        }
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                }
            }).start();
        }
    }

    /**
     * 绑定
     */
    private void bind() {
        // Offline only shows a toast; the card and notice views are left as they are.
        if (networkUtil.getType() == 0) {
            toast.showToast("请检查网络连接");
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The id is taken from the student stored by the last successful search
                        // and sent as a string.
                        int status = userBusiness.applyStudent(String.valueOf(
                                student.getData().getStudentId()));
                        // Mapping to handler codes: 0 gives 3 (success toast and finish), 500110
                        // gives 4, 500116 gives 5, and any other status or an exception gives -2.
                        if (status == 0) {
                            handler.sendEmptyMessage(3);
                        } else if (status == 500110) {
                            handler.sendEmptyMessage(4);
                        } else if (status == 500116){
                            handler.sendEmptyMessage(5);
                        } else {
                            handler.sendEmptyMessage(-2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-2);
                    }
                }
            }).start();
        }
    }

    /**
     * 刷新页面
     */
    private void refresh() {
        // The handler message can arrive after the user has left, so nothing is drawn once the
        // activity is finishing.
        if (!isFinishing()) {
            llMyMoneyDetail.setVisibility(View.VISIBLE);
            // 头像背景
            RequestOptions options = new RequestOptions();
            options.centerCrop();
            // The avatar is center-cropped, blurred with radius 25 and resized to the OVERRIDE
            // constants to serve as the header background.
            options.transforms(new CenterCrop(), new BlurTransformation(25))
                    .override(IntegerConstant.OVERRIDE_WIDTH, IntegerConstant.OVERRIDE_HEIGHT);
            Glide.with(context).load(student.getData().getAvatar()).apply(options).into(ivGlass);
            // A photo is loaded only when the URL is non-null, non-empty and not the literal text
            // "null"; in every other case the default info_avatar image is set directly.
            if (student.getData().getAvatar() != null && student.getData().getAvatar().length() != 0
                    && !"null".equals(student.getData().getAvatar())) {
                String url = student.getData().getAvatar();
                RequestOptions placeholderOptions = new RequestOptions();
                placeholderOptions.dontAnimate()
                        .placeholder(R.mipmap.info_avatar)
                        .error(R.mipmap.info_avatar);
                Glide.with(this).load(url).apply(placeholderOptions).into(ivAvatar);
            } else {
                ivAvatar.setImageResource(R.mipmap.info_avatar);
            }
            String name = new FileUtil().decode(student.getData().getName());
            tvName.setText(name);
            tvPhone.setText(student.getData().getPhone());
            // The location falls back in order: the city name if it is non-empty, then the
            // province name, then the text "未填写".
            if (student.getData().getCityName() != null &&
                    student.getData().getCityName().length() > 0) {
                tvLocal.setText(student.getData().getCityName());
            } else if (student.getData().getCityName() == null ||
                    student.getData().getCityName().length() == 0) {
                if (student.getData().getProvinceName() != null &&
                        student.getData().getProvinceName().length() > 0) {
                    tvLocal.setVisibility(View.VISIBLE);
                    tvLocal.setText(student.getData().getProvinceName());
                } else {
                    tvLocal.setText("未填写");
                }
            }
            // A sex of 0 shows info_gender_m, 1 shows info_gender_f, and any other value hides the
            // icon.
            int gender = student.getData().getSex();
            if (gender == 0) {
                ivGender.setVisibility(View.VISIBLE);
                ivGender.setImageResource(R.mipmap.info_gender_m);
            } else if (gender == 1) {
                ivGender.setVisibility(View.VISIBLE);
                ivGender.setImageResource(R.mipmap.info_gender_f);
            } else {
                ivGender.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks from tvBack, llClean and llBind are routed here by view id.
        switch (view.getId()) {
            case R.id.tvBack:
                // 关闭软键盘
                softInputUtil.close(etPhone);
                finish();
                break;
            case R.id.llClean:
                // Clearing the field also reopens the keyboard so the user can type a new number
                // right away.
                etPhone.setText("");
                softInputUtil.show(etPhone, 0L);
                break;
            case R.id.llBind:
                bind();
                break;
            case R.id.btnNone:
                // Retry: the offline notice goes once the network is back.
                if (networkUtil.getType() != 0) {
                    none.setWidget(0, null, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Bound to the main looper so that the worker threads in search() and bind() can update views
     * through messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every result hides the loading view and empties the input field, whatever the code.
            llLoading.setVisibility(View.GONE);
            etPhone.setText("");
            switch (msg.what) {
                case 1:
                    refresh();
                    break;
                // Codes 2 and 4 show the same already-bound notice; code 2 comes from a search and
                // code 4 from a bind.
                case 2:
                    llMyMoneyDetail.setVisibility(View.INVISIBLE);
                    llNone.setVisibility(View.VISIBLE);
                    ivNone.setImageResource(R.mipmap.def_no_search);
                    tvNone.setText("学生已绑定老师");
                    break;
                // A successful bind closes the screen after the toast.
                case 3:
                    toast.showToast(getResources().getString(R.string.bind_1));
                    finish();
                    break;
                case 4:
                    llMyMoneyDetail.setVisibility(View.INVISIBLE);
                    llNone.setVisibility(View.VISIBLE);
                    ivNone.setImageResource(R.mipmap.def_no_search);
                    tvNone.setText("学生已绑定老师");
                    break;
                case 5:
                    llMyMoneyDetail.setVisibility(View.INVISIBLE);
                    llNone.setVisibility(View.VISIBLE);
                    ivNone.setImageResource(R.mipmap.def_no_search);
                    tvNone.setText("已申请");
                    break;
                case -1:
                    llMyMoneyDetail.setVisibility(View.INVISIBLE);
                    llNone.setVisibility(View.VISIBLE);
                    ivNone.setImageResource(R.mipmap.def_no_search);
                    tvNone.setText("搜索失败");
                    break;
                // A failed bind only shows a toast, so the student card stays on screen and the
                // user can tap bind again.
                case -2:
                    toast.showToast("请求失败");
                    break;
                default:
                    break;
            }
        }
    };
}
