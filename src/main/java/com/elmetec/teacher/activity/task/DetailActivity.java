/*
 * Shows one student's progress on one task and lets the teacher act on it. The StudentWithTask
 * passed as the "task" extra fills the header, progress grid and reminder button at once.
 * DetailTask then loads the data behind gvWrong and lvMusic in the background. RemindTask calls
 * taskBusiness.remind for this task and student and greys out the button on success. Tapping a
 * music row whose assessStatus and submitStatus are both 1 opens EvaluateActivity, and a RESULT_OK
 * from it closes this screen as well.
 */
package com.elmetec.teacher.activity.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.assess.EvaluateActivity;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.adapter.task.ProgressAdapter;
import com.elmetec.teacher.adapter.task.detail.MusicAdapter;
import com.elmetec.teacher.adapter.task.detail.WrongAdapter;
import com.elmetec.teacher.bean.Exercise;
import com.elmetec.teacher.bean.Music;
import com.elmetec.teacher.bean.Music0;
import com.elmetec.teacher.bean.MusicWithBook;
import com.elmetec.teacher.bean.Student2;
import com.elmetec.teacher.bean.StudentWithTask;
import com.elmetec.teacher.bean.TaskDetail;
import com.elmetec.teacher.business.TaskBusiness;
import com.elmetec.teacher.business.TeacherBusiness;
import com.elmetec.teacher.business.businessImpl.TaskBusinessImpl;
import com.elmetec.teacher.business.businessImpl.TeacherBusinessImpl;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.widget.CircleImageView;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.NoScrollGridView;
import com.elmetec.teacher.widget.NoScrollListView;
import com.elmetec.teacher.widget.NoneView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

public class DetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TITLE = "作业详情";

    /**
     * Kept so that a new request starts only after the previous one has finished, and so that
     * onDestroy can cancel one that is running.
     */
    private DetailTask detailTask;
    private RemindTask remindTask;

    /**
     * Null until DetailTask succeeds; onItemClick reads its mbList, which is the same list handed
     * to musicAdapter.
     */
    private TaskDetail taskDetail;

    /**
     * Source for the student and task shown here; every request uses its task id and student id.
     */
    private StudentWithTask sWithT;

    private ImageView ivBack;
    private TextView tvTitle;

    private LinearLayout llDetail;
    private ProgressBar pbLoading;

    private CircleImageView ivAvatar;
    private TextView tvName;
    private TextView tvExpire;
    private GridView gvProgress;
    private TextView tvRemind;

    private NoScrollGridView gvWrong;

    private NoScrollListView lvMusic;

    private MyToast toast;
    private NoneView none;

    private TaskBusiness taskBusiness;
    private TeacherBusiness teacherBusiness;
    private ProgressAdapter progressAdapter;
    private WrongAdapter wrongAdapter;
    private MusicAdapter musicAdapter;

    private NetworkUtil networkUtil;
    private ClientUtil clientUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_detail);
        // Order matters: initialWidget reads sWithT, initialInstance needs the grids and list
        // already found, and initialData uses networkUtil, toast and none created before it.
        getIntentData();
        initialWidget();
        initialInstance();
        initialData();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        this.sWithT = getIntent().getParcelableExtra("task");
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setImageResource(R.mipmap.back);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(TITLE);

        llDetail = (LinearLayout) findViewById(R.id.llDetail);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        ivAvatar = (CircleImageView) findViewById(R.id.ivAvatar);
        String avatar = sWithT.getStudent().getAvatar();
        // With an empty avatar, the ImageView keeps what the layout gives it; otherwise the
        // default avatar shows while loading and on failure, and dontAnimate drops Glide's
        // fade-in.
        if (avatar.length() > 0) {
            RequestOptions options = new RequestOptions().dontAnimate()
                    .placeholder(R.mipmap.info_avatar)
                    .error(R.mipmap.info_avatar);
            Glide.with(this).load(avatar).apply(options).into(ivAvatar);
        }
        tvName = (TextView) findViewById(R.id.tvName);
        String remarkName = sWithT.getStudent().getRemarkName();
        String name = sWithT.getStudent().getName();
        // A non-empty remark name is shown in place of the student's own name; both null and empty
        // fall back to name.
        if (remarkName == null || remarkName.length() <= 0) {
            tvName.setText(name);
        } else {
            tvName.setText(remarkName);
        }
        tvExpire = (TextView) findViewById(R.id.tvExpire);
        tvExpire.setText(sWithT.getTask().getExpire());
        gvProgress = (GridView) findViewById(R.id.gvProgress);

        tvRemind = (TextView) findViewById(R.id.tvRemind);
        // setOnClickListener makes the view clickable, so it must come before the setClickable
        // calls below, or the false cases would be undone.
        tvRemind.setOnClickListener(this);
        // The reminder is only clickable while the task is unfinished and no reminder was sent yet
        if (sWithT.getStudent().getCompleted() == sWithT.getTask().getTotalMusic()) {
            tvRemind.setBackgroundResource(R.drawable.s_100r_cad1be);
            tvRemind.setTextColor(ContextCompat.getColor(this, R.color._cad1be));
            tvRemind.setClickable(false);
        } else if (sWithT.getStudent().getRemindStatus() == 0) {
            tvRemind.setBackgroundResource(R.drawable.s_100r_86af49);
            tvRemind.setTextColor(ContextCompat.getColor(this, R.color._86af49));
            tvRemind.setClickable(true);
        } else {
            tvRemind.setBackgroundResource(R.drawable.s_100r_cad1be);
            tvRemind.setTextColor(ContextCompat.getColor(this, R.color._cad1be));
            tvRemind.setClickable(false);
        }

        gvWrong = (NoScrollGridView) findViewById(R.id.gvWrong);
        lvMusic = (NoScrollListView) findViewById(R.id.lvMusic);
        lvMusic.setOnItemClickListener(this);

        // This activity is the placeholder's click listener, and the btnNone case in onClick
        // retries initialData.
        none = new NoneView(this);
        none.setOnClickListener(this);

        toast = new MyToast(this);
    }

    /**
     * Used after a successful reminder; clickable is left alone when the button is hidden.
     */
    private void setTvRemind(int visibility, boolean clickable) {
        tvRemind.setVisibility(visibility);
        if (visibility != View.GONE) {
            tvRemind.setClickable(clickable);
        }
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        taskBusiness = TaskBusinessImpl.getInstance(context);
        teacherBusiness = TeacherBusinessImpl.getInstance(context);
        // Built once from the extra's completed and total counts; DetailTask does not refresh it.
        progressAdapter = new ProgressAdapter(context, sWithT.getStudent().getCompleted(), sWithT.getTask().getTotalMusic());
        gvProgress.setAdapter(progressAdapter);
        // Both adapters start empty and are filled by DetailTask.onPostExecute.
        wrongAdapter = new WrongAdapter(context, new ArrayList<>());
        gvWrong.setAdapter(wrongAdapter);
        musicAdapter = new MusicAdapter(context, new ArrayList<>());
        lvMusic.setAdapter(musicAdapter);

        networkUtil = new NetworkUtil(this);
        clientUtil = new ClientUtil(context);
    }

    @Override
    protected void initialData() {
        super.initialData();
        // A network type of 0 takes the offline branch: the placeholder is set up, a toast is
        // shown, and no request is sent.
        if (networkUtil.getType() == 0) {
            none.setWidget(R.mipmap.def_no_network, getString(R.string.none_wifi), getString(R.string.tryAgain));
            toast.showToast(getString(R.string.network_0));
        } else {
            // A task that is pending or running is left alone, so repeated retries do not start
            // parallel loads.
            if (detailTask == null || detailTask.getStatus() == AsyncTask.Status.FINISHED) {
                detailTask = new DetailTask();
                detailTask.execute();
            }
        }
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
    public void onDestroy() {
        super.onDestroy();
        // Cancelling means onPostExecute is not run for that task, so it never touches the views
        // of a destroyed activity.
        if (remindTask != null && remindTask.getStatus() == AsyncTask.Status.RUNNING) {
            remindTask.cancel(true);
            remindTask = null;
        }
        if (detailTask != null && detailTask.getStatus() == AsyncTask.Status.RUNNING) {
            detailTask.cancel(true);
            detailTask = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.btnNone:
                initialData();
                break;
            case R.id.tvRemind:
                // Same guard as for DetailTask, so repeated taps while a reminder is in flight
                // send only one request.
                if (remindTask == null || remindTask.getStatus() == AsyncTask.Status.FINISHED) {
                    remindTask = new RemindTask();
                    remindTask.execute();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvMusic:
                // position indexes taskDetail's mbList directly, which lines up with the rows
                // because musicAdapter was given that same list.
                MusicWithBook musicWithBook = taskDetail.getMbList().get(position);
                Music0 music0 = musicWithBook.getMusic();
                // The row's bean is copied field by field into the Music and Student2 objects that
                // Exercise carries.
                Music music = new Music();
                music.setId(music0.getId());
                music.setTitle(music0.getName());
                music.setBookName(musicWithBook.getBook().getName());
                music.setScoreUrl(music0.getScoreUrl());
                music.setHasMsg(music0.getHasMsg());
                music.setWorkId(music0.getWorkId());
                Student2 student = new Student2();
                student.setId(sWithT.getStudent().getId());
                student.setAvatar(sWithT.getStudent().getAvatar());
                student.setName(sWithT.getStudent().getName());
                student.setRemarkName(sWithT.getStudent().getRemarkName());
                // Only rows with both statuses equal to 1 open the evaluation screen; taps on
                // other rows do nothing.
                if (musicWithBook.getMusic().getAssessStatus() == 1 && musicWithBook.getMusic().getSubmitStatus() == 1) {
                    Intent intent = new Intent(context, EvaluateActivity.class);
                    Exercise exercise = new Exercise();
                    exercise.setMusic(music);
                    exercise.setStudent(student);
                    exercise.setHasMsg(music.getHasMsg());
                    exercise.setScoreUrl(music.getScoreUrl());
                    exercise.setUrl(music0.getCommitVideo());
                    // Exercise takes workId as a string, hence the concatenation with an empty
                    // string.
                    exercise.setWorkId("" + music.getWorkId());
                    intent.putExtra("exercise", exercise);
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request code 1 from EvaluateActivity closes this screen too.
        if (resultCode == RESULT_OK && requestCode == 1) {
            finish();
        }
    }

    private class DetailTask extends AsyncTask<String, String, Map> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Map doInBackground(String... params) {
            // Any exception leaves map null, which onPostExecute reports as a generic failure.
            Map map = null;
            try {
                map = taskBusiness.getTaskDetail(sWithT.getTask().getId(), sWithT.getStudent().getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            pbLoading.setVisibility(View.GONE);
            if (map == null) {
                toast.showToast(getResources().getString(R.string.fail));
            } else {
                // A "status" entry marks an error response, and clientUtil.getError turns it into
                // the message shown; without one, "taskDetail" holds the loaded data.
                com.elmetec.teacher.bean.Status status = (com.elmetec.teacher.bean.Status) map.get("status");
                if (status != null) {
                    status = clientUtil.getError(status);
                    toast.showToast(status.getMsg());
                } else {
                    // The detail area stays hidden until the first successful load.
                    llDetail.setVisibility(View.VISIBLE);
                    taskDetail = (TaskDetail) map.get("taskDetail");
                    wrongAdapter.setWrongs(taskDetail.getWrongs());
                    wrongAdapter.notifyDataSetChanged();

                    musicAdapter.setTask(sWithT.getTask());
                    musicAdapter.setMbList(taskDetail.getMbList());
                    musicAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sends a reminder to the student. The button shows "sending" during the request; once the
     * reminder is sent it can not be sent again.
     */
    private class RemindTask extends AsyncTask<String, String, com.elmetec.teacher.bean.Status> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tvRemind.setText("正在发送");
        }

        @Override
        protected com.elmetec.teacher.bean.Status doInBackground(String... params) {
            com.elmetec.teacher.bean.Status status = null;
            try {
                status = taskBusiness.remind(sWithT.getTask().getId(), sWithT.getStudent().getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(com.elmetec.teacher.bean.Status status) {
            super.onPostExecute(status);
            // The label is restored before the outcome is checked, so a failure leaves the button
            // as it was before the tap.
            tvRemind.setText(getString(R.string.remind));
            if (status == null) {
                toast.showToast(getResources().getString(R.string.fail));
            } else {
                // Code 0 is the only outcome that greys out and locks the button; any non-null
                // status, success included, is passed through getError and shown as a toast.
                if (status.getCode() == 0) {
                    tvRemind.setBackgroundResource(R.drawable.s_100r_cad1be);
                    tvRemind.setTextColor(ContextCompat.getColor(DetailActivity.this, R.color._cad1be));
                    setTvRemind(View.VISIBLE, false);
                }
                status = clientUtil.getError(status);
                toast.showToast(status.getMsg());
            }
        }
    }
}
