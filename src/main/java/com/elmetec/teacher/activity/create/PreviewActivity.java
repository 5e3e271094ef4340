/*
 * Shows a read-only preview of an assignment built from the music entries and students passed in
 * the starting intent, lets the teacher pick a due date from a bottom popup of three wheels, and
 * submits the assignment in the background. onCreate reads the intent lists, binds views, creates
 * adapters and helpers, then builds year and month choices covering the current month and the next
 * five. The submit button only opens a confirmation dialog once a date has been confirmed in the
 * popup. Confirming runs SubmitTask, which on success clears per-music preferences, returns
 * RESULT_OK and finishes. An error asking for an app update opens an update dialog whose button
 * fetches version info on a worker thread and hands it to a main-thread Handler.
 */
package com.elmetec.teacher.activity.create;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.activity.music.DetailActivity;
import com.elmetec.teacher.adapter.create.PreviewMAdapter;
import com.elmetec.teacher.adapter.create.PreviewSAdapter;
import com.elmetec.teacher.bean.MusicDetail;
import com.elmetec.teacher.bean.MusicWithBook;
import com.elmetec.teacher.bean.Status;
import com.elmetec.teacher.bean.Student;
import com.elmetec.teacher.bean.Version;
import com.elmetec.teacher.business.TaskBusiness;
import com.elmetec.teacher.business.businessImpl.TaskBusinessImpl;
import com.elmetec.teacher.business.businessImpl.TeacherBusinessImpl;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.DateUtil;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.util.ScreenUtil;
import com.elmetec.teacher.widget.MyDialog2;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.NoScrollGridView;
import com.elmetec.teacher.widget.NoScrollListView;
import com.elmetec.teacher.widget.UpdateDialog;
import com.elmetec.teacher.widget.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * 功    能：预览作业
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TITLE = "预览作业";
    private static final String TOAST = "布置成功";
    private RelativeLayout rlMain;
    private ImageView ivBack;
    private TextView tvTitle, tvTotalS, tvTotalM;
    private NoScrollGridView gvStudent;
    private NoScrollListView lvMusic;
    private PreviewSAdapter previewSAdapter;
    private PreviewMAdapter previewMAdapter;
    private LinearLayout llSubmit;
    private WheelView wvYear, wvMonth, wvDay;
    private PopupWindow popupWindow;
    /**
     * Both lists are replaced by the intent extras in getIntentData; they are shared by the
     * adapters, the detail-result update and the submit task.
     */
    private ArrayList<MusicWithBook> mInventorys = new ArrayList<>();
    private ArrayList<Student> sInventorys = new ArrayList<>();

    private ScreenUtil screenUtil;
    private NetworkUtil networkUtil;
    private TaskBusiness taskBusiness;
    private ProgressBar pbLoading;
    private DateUtil dateUtil;

    private ArrayList<String> years = new ArrayList<>();
    private ArrayList<String> months = new ArrayList<>();
    private ArrayList<String> days = new ArrayList<>();
    /**
     * Today's year, month and day, read once in initalDate; the month is treated as 1-based, since
     * getDays subtracts one for Calendar.
     */
    private int year_, month_, day_;
    /**
     * Selected positions in years, months and days; they start at 0, so the popup first opens on
     * the current year and month.
     */
    private int yIndex, mIndex, dIndex;
    private TextView tvDate;
    /**
     * Null until a date is confirmed in the popup; it then holds the dashed form and gates the
     * submit button.
     */
    private String date;
    /**
     * Lets the "choose a date" toast show only once until a date is confirmed again.
     */
    private boolean isclick=true;
    private MyToast toast;
    private Version version;
    private ClientUtil clientUtil;
    /**
     * At most one submit runs at a time; submit checks this task's status before starting another.
     */
    private SubmitTask submitTask;
    private SharedPreferences RemarkSP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_preview);

        // Order matters: the lists must be read before initialWidget shows their sizes, and
        // dateUtil, which initalDate needs, is only created in initialInstance.
        getIntentData();
        initialWidget();
        initialInstance();
        initalDate();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // Both lists come as Parcelable extras from the starting activity; later code calls size()
        // on them, so the extras are expected to be present.
        mInventorys = this.getIntent().getParcelableArrayListExtra("mInventorys");
        sInventorys = this.getIntent().getParcelableArrayListExtra("sInventorys");
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();

        rlMain = (RelativeLayout) this.findViewById(R.id.rlMain);

        ivBack = (ImageView) this.findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setImageResource(R.mipmap.back);

        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(TITLE);

        tvTotalS = (TextView) this.findViewById(R.id.tvTotalS);
        tvTotalS.setText("(" + sInventorys.size() + ")");
        gvStudent = (NoScrollGridView) this.findViewById(R.id.gvStudent);
        gvStudent.setOnItemClickListener(this);

        tvTotalM = (TextView) this.findViewById(R.id.tvTotalM);
        tvTotalM.setText("(" + mInventorys.size() + ")");
        lvMusic = (NoScrollListView) this.findViewById(R.id.lvMusic);
        lvMusic.setOnItemClickListener(this);

        tvDate = (TextView) this.findViewById(R.id.tvDate);

        View view = LayoutInflater.from(this).inflate(R.layout.base_wheel, null);
        // The popup uses full width, wrap-content height, and is focusable.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 设置该属性，可以让弹出窗体的外面的区域也可以响应点击事件
        popupWindow.setOutsideTouchable(true);
        // 点击空白区域要让弹出框消失，如果不加背景，点击外面不能让PopWindow消失
        popupWindow.setAnimationStyle(R.style.bottom_popup_animation);
        // A ColorDrawable of 0xffffff has zero alpha, so the background is fully transparent while
        // still letting outside touches dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (popupWindow != null) {
                    // Undoes the 0.7 dimming that selectDate applies when it shows the popup,
                    // however the popup is closed.
                    screenUtil.darkenBackground(1f);
                }
            }
        });


        wvYear = (WheelView) view.findViewById(R.id.wv0);
        // Each wheel reports a settled choice through endSelect; selecting is left empty in all
        // three listeners.
        wvYear.setOnSelectListener(yearListener);
        wvMonth = (WheelView) view.findViewById(R.id.wv1);
        wvMonth.setOnSelectListener(monthListener);
        wvDay = (WheelView) view.findViewById(R.id.wv2);
        wvDay.setOnSelectListener(dayListener);

        llSubmit = (LinearLayout) this.findViewById(R.id.llSubmit);
        // Starts with this background and only switches in onClick's tvDefine case, after a date
        // is confirmed.
        llSubmit.setBackgroundResource(R.drawable.f_100r_d8d8d8);

        pbLoading = (ProgressBar) this.findViewById(R.id.pbLoading);

        toast = new MyToast(PreviewActivity.this);
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();

        previewSAdapter = new PreviewSAdapter(this, sInventorys);
        gvStudent.setAdapter(previewSAdapter);
        previewMAdapter = new PreviewMAdapter(this, mInventorys);
        lvMusic.setAdapter(previewMAdapter);

        taskBusiness = TaskBusinessImpl.getInstance(context);
        dateUtil = new DateUtil();
        screenUtil = new ScreenUtil(this);
        networkUtil = new NetworkUtil(this);
        clientUtil = new ClientUtil(context);
    }

    /**
     * Builds the year list and the six month choices from today; the days are filled later by
     * getDays.
     */
    private void initalDate() {
        Map<String, Integer> map = dateUtil.getCalendar();

        year_ = map.get("year");
        month_ = map.get("month");
        day_ = map.get("day");

        years.add(String.valueOf(year_));
        // Six months starting at the current one; for example, current month 10 gives
        // "10","11","12","01","02","03", and the years list gains the next year.
        for (int i = 0; i <= 5; i++) {
            int m = month_ + i;
            String mStr;

            if (m < 10) {
                mStr = "0" + m;
            } else if (m > 12) {
                // m is at most 17, so m - 12 is 1 to 5 and a single "0" prefix always gives two
                // digits.
                mStr = "0" + (m - 12);
                // Removing before adding keeps the next year in the list only once, however many
                // months wrap.
                years.remove(String.valueOf(year_ + 1));
                years.add(String.valueOf(year_ + 1));
            } else {
                mStr = String.valueOf(m);
            }

            months.add(mStr);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a late result does
        // not touch the destroyed activity.
        if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING) {
            submitTask.cancel(true);
            submitTask = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                PreviewActivity.this.finish();
                break;
            case R.id.llSubmit:
                // date is only set in the tvDefine case, so submitting is refused until a date has
                // been confirmed.
                if (date != null && date.length() > 0) {
                    dialog();
                } else {
                    if(isclick){
                        toast.showToast("请选择作业提交时间");
                        isclick=false;
                    }
                }
                break;
            // Cancel leaves date unchanged, though any indices already moved by the wheel
            // listeners stay as set.
            case R.id.tvCancel:
                popupWindow.dismiss();
                break;
            case R.id.tvDefine:

                llSubmit.setBackgroundResource(R.drawable.c_100r_bfd158);
                popupWindow.dismiss();
                // days always holds at least one entry here: today for the current month, or day
                // 01 for any other month.
                date = years.get(yIndex) + "年" + months.get(mIndex) + "月" + days.get(dIndex) + "日";
                tvDate.setText(date);
                // The display text uses 年/月/日; the stored value swaps them for dashes, so with
                // month "03" and day "07" it ends as year-03-07.
                date = date.replace("年", "-").replace("月", "-").replace("日", "");
                isclick=true;
                break;
            case R.id.rlSelectDate:
                selectDate();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the music list opens details; a tap on a student grid item falls to default and
        // does nothing.
        switch (parent.getId()) {
            case R.id.lvMusic:
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("musicId", mInventorys.get(position).getMusic().getId());
                intent.putExtra("inInventory", true);
                intent.putExtra("ispreview", true);
                // Request code 1 is matched in onActivityResult to copy the edits back.
                startActivityForResult(intent, 1);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Copies the edited name, remark and phrases from DetailActivity into every entry with the
        // same music id, so a later submit sends the edited version.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        MusicDetail.DataBean music = data.getParcelableExtra("music");
                        for (int i = 0; i < mInventorys.size(); i++) {
                            if (mInventorys.get(i).getMusic().getId() == music.getMusicId()) {
                                mInventorys.get(i).getMusic().setId(music.getMusicId().intValue());
                                mInventorys.get(i).getMusic().setName(music.getMusicName());
                                mInventorys.get(i).getMusic().setRemark(music.getRemark());
                                mInventorys.get(i).getMusic().setPhrases(LibraryMActivity.toPhrases(music));
                            }

                        }

                    }

                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 选择日期
     */
    private void selectDate() {


        {
            wvYear.setData(years);
            wvYear.setDefault(yIndex);

            wvMonth.setData(months);
            wvMonth.setDefault(mIndex);

            // The day list depends on the chosen year and month, so it is rebuilt each time the
            // popup opens.
            int year = Integer.parseInt(years.get(yIndex));
            int month = Integer.parseInt(months.get(mIndex));


            getDays(year, month);

            wvDay.setData(days);
            wvDay.setDefault(dIndex);

            // Paired with the dismiss listener, which restores full brightness.
            screenUtil.darkenBackground(0.7f);
            popupWindow.showAtLocation(rlMain, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Fills days with two-digit strings for the given month, trimmed to today's window: the
     * current month (mIndex 0) keeps only days from today on, and the sixth month (mIndex 5) keeps
     * only days up to today's day number. It reads the field mIndex rather than a parameter, so
     * callers must set mIndex first.
     */
    private void getDays(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DATE, 1);
        // Setting DATE to 1 first keeps a day such as the 31st from rolling into the next month;
        // getActualMaximum then gives the real length, for example 29 for February in a leap year.
        int lastDay = cal.getActualMaximum(Calendar.DATE);

        days.clear();

        for (int i = 1; i < lastDay + 1; i++) {
            String day;

            if (i < 10) {
                day = "0" + i;
            } else {
                day = String.valueOf(i);
            }
            // Example with today the 20th: the current month gives 20 up to month end, the last
            // month gives 01 to 20, and the months between give every day. The inner mIndex > 0
            // check is always true in this branch.
            if(mIndex==5){
                if(i<=day_) {
                    if (mIndex > 0 || i >= day_) {
                        days.add(day);
                    }
                }
            }
            else {
                if (mIndex > 0 || i >= day_) {
                    days.add(day);
                }
            }

        }
    }

    /**
     * The year is not freely chosen: whatever is scrolled, it is reset from the selected month, to
     * next year (index 1) when that month number is below today's month and to index 0 otherwise.
     */
    private WheelView.OnSelectListener yearListener = new WheelView.OnSelectListener() {

        @Override
        public void endSelect(int id, String text) {
            if (yIndex != id) {
                yIndex = id;

                int month = Integer.parseInt(months.get(mIndex));
                if (month < month_) {
                    // Index 1 exists whenever such a month exists, since initalDate adds the next
                    // year for every wrapped month.
                    yIndex = 1;
                    wvYear.setDefault(yIndex);
                } else {
                    yIndex = 0;
                    wvYear.setDefault(yIndex);
                }


            }
        }

        @Override
        public void selecting(int id, String text) {
        }

    };
    private WheelView.OnSelectListener monthListener = new WheelView.OnSelectListener() {

        @Override
        public void endSelect(int id, String text) {
            if (mIndex != id) {
                // mIndex is updated before getDays because getDays reads it to trim the window.
                mIndex = id;

                int year = Integer.parseInt(years.get(yIndex));
                int month = Integer.parseInt(months.get(mIndex));
                getDays(year, month);

                wvDay.resetData(days);
                // The day list may have changed length, so the selection goes back to the first
                // entry rather than pointing past the end.
                dIndex = 0;
                wvDay.setDefault(dIndex);
                if (month < month_) {
                    yIndex = 1;
                    wvYear.setDefault(yIndex);
                } else {
                    yIndex = 0;
                    wvYear.setDefault(yIndex);
                }


            }

        }

        @Override
        public void selecting(int id, String text) {

        }

    };

    private WheelView.OnSelectListener dayListener = new WheelView.OnSelectListener() {

        @Override
        public void endSelect(int id, String text) {
            // Only records the index; the day text is read from days in the tvDefine case.
            if (dIndex != id) {
                dIndex = id;
            }

        }

        @Override
        public void selecting(int id, String text) {
        }

    };

    /**
     * 弹出提交提示框
     */
    private void dialog() {
        // The confirm button rebuilds the dashed date from tvDate's text rather than from the date
        // field; both come from the same tvDefine step.
        final MyDialog2 dialog = new MyDialog2(this, R.style.MyDialog, false);
        dialog.setContent(getResources().getString(R.string.dialog_create));
        dialog.setNegative(getResources().getString(R.string.dialog_submit_cancel2), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositive(getResources().getString(R.string.dialog_submit_define), R.drawable.c_100r_bfd158,
                getResources().getColor(R.color._ffffff), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        String date = tvDate.getText().toString().replace("年", "-").replace("月", "-").replace("日", "");
                        submit(date);
                    }
                });
        dialog.show();
    }

    /**
     * 提交作业
     */
    private void submit(String date) {
        // Network type 0 shows the network_0 message and sends nothing.
        if (networkUtil.getType() == 0) {
            toast.showToast(getString(R.string.network_0));
        } else {
            if (submitTask == null || submitTask.getStatus() == AsyncTask.Status.FINISHED) {
                submitTask = new SubmitTask();
                submitTask.execute(date);
            }
        }
    }

    private class SubmitTask extends AsyncTask<String, String, com.elmetec.teacher.bean.Status> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Blocks repeat taps, shows progress and dims the screen while the request runs;
            // onPostExecute undoes all three.
            llSubmit.setClickable(false);
            pbLoading.setVisibility(View.VISIBLE);
            screenUtil.darkenBackground(0.7f);
        }

        @Override
        protected com.elmetec.teacher.bean.Status doInBackground(String... params) {
            com.elmetec.teacher.bean.Status status = null;
            try {
                // Any exception leaves status null, which onPostExecute reports with the generic
                // fail message.
                status = taskBusiness.createTask(params[0], mInventorys, sInventorys);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(com.elmetec.teacher.bean.Status status) {
            super.onPostExecute(status);

            llSubmit.setClickable(true);
            pbLoading.setVisibility(View.GONE);
            screenUtil.darkenBackground(1f);

            if (status == null) {
                toast.showToast(getString(R.string.fail));
            } else {
                // A non-zero code is an error; clientUtil.getError turns it into a message, and
                // only the exact update-required text opens the update dialog.
                if (status.getCode() != 0) {
                    com.elmetec.teacher.bean.Status error = clientUtil.getError(status);
                    if ("更新最新版本才能使用该功能".equals(error.getMsg())) {
                        updateDialog("更新最新版本才能使用该功能", false, "", false,
                                getResources().getColor(R.color._6c6c6c));
                    } else {
                        toast.showToast(error.getMsg());
                    }
                } else {
                    Toast.makeText(PreviewActivity.this.context, TOAST, Toast.LENGTH_SHORT).show();

                    // On success, each music id names a preferences file, and each file is cleared
                    // with a synchronous commit before the activity finishes.
                    for(int i=0;i<mInventorys.size();i++){
                        RemarkSP=getSharedPreferences(""+mInventorys.get(i).getMusic().getId(),
                                MODE_PRIVATE);
                        RemarkSP.edit().clear().commit();
                    }
                    // Tells the caller that the assignment was created.
                    PreviewActivity.this.setResult(RESULT_OK);
                    PreviewActivity.this.finish();
                }
            }
        }
    }

    private void updateDialog(String content, boolean isShow, String url, boolean isCancel, int color) {
        final UpdateDialog dialog = new UpdateDialog(this, R.style.MyDialog, isShow);
        dialog.setResId(R.mipmap.def_update);
        dialog.setContent(content);
        dialog.setContentColor(color);
        // With isCancel false, the negative button gets null text instead of "取消".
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
        dialog.setPositive("立即更新", R.drawable.c_100r_bfd158, getResources().getColor(R.color._ffffff),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The version call runs off the main thread; its result is stored in the
                        // version field, and handler message 1 tells the main thread to read it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    version = TeacherBusinessImpl.getInstance(PreviewActivity.this.context)
                                            .version(1);
                                    handler.sendEmptyMessage(1);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }
                        }).start();
                    }
                });
        dialog.show();
    }

    /**
     * Bound to the main looper, so the browser launch and toasts run on the UI thread whichever
     * thread sent the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Status status = null;
            switch (msg.what) {
                case 1:
                    // Status "0" with data type 1 opens the download URL through an ACTION_VIEW
                    // intent; status "0" with any other type does nothing.
                    if (version != null && "0".equals(version.getStatus())) {
                        if (version.getData().getType() == 1) {
                            try {
                                // 这里是下载地址
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri uri = Uri
                                        .parse(version.getData().getDownloadUrl());
                                intent.setData(uri);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.getStackTrace();
                                new MyToast(context).showToast("浏览器打开失败");
                            }
                        }

                    } else {
                        // A response without data is mapped into a Status through
                        // clientUtil.getError, and its message is shown unless the code is 400100;
                        // a null version shows nothing.
                        if (version != null && version.getData() == null) {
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
                default:
                    break;
            }
        }
    };
}
