/*
 * Lets a teacher pick students from server-loaded groups and hands the picks back to the calling
 * screen. The intent supplies students already added. Those with flag or accept equal to 2 are
 * copied into stus, and later loads use them to pre-mark matching students. Each resume starts
 * DataTask, whose result replaces groups and rebuilds students. Taps arrive through onSelect,
 * which toggles the student and keeps students in step, and setSelectSize updates the confirm
 * button, which returns students to the caller.
 */
package com.elmetec.teacher.activity.mine.student;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.adapter.MineStudentAdapter;
import com.elmetec.teacher.adapter.mine.student.Group2Adapter;
import com.elmetec.teacher.bean.Group;
import com.elmetec.teacher.bean.Student;
import com.elmetec.teacher.business.StudentBusiness;
import com.elmetec.teacher.business.businessImpl.StudentBusinessImpl;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

/**
 * 选择学生
 */
public class SelectStudentActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, Group2Adapter.OnStudentListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * List type passed to studentBusiness.getStudents on every load.
     */
    private static final int TYPE = 0;

    private ClientUtil clientUtil;
    private DataTask dataTask;
    private NetworkUtil networkUtil;
    private MyToast toast;
    private StudentBusiness studentBusiness;

    /**
     * Previous selection state of the last tapped student, kept only for the toggle in onSelect.
     */
    private boolean isSelect;
    private int groupId;                             // 分组id

    /**
     * Current picks: replaced by the intent extra, rebuilt on each load, changed by onSelect and
     * returned on confirm; it may be null if the intent carries no extra.
     */
    private ArrayList<Student> students = new ArrayList<>();           // 已添加学生
    /**
     * Students from the intent with flag or accept equal to 2; every load re-marks group members
     * whose id matches one of these.
     */
    private ArrayList<Student> stus = new ArrayList<>();           // 已添加学生
    /**
     * Groups from the latest load; the field is replaced by each result, so the adapter must be
     * handed the new list.
     */
    private ArrayList<Group> groups = new ArrayList<>();           // 学生列表
    private MineStudentAdapter studentAdapter;
    private Group2Adapter groupAdapter;

    private LinearLayout llNone;
    private ImageView ivBack;
    private SwipeRefreshLayout srRefresh;
    private TextView tvNone;
    private ImageView ivNone;
    private ListView lvStudents;
    private TextView tvTitle;
    private TextView tvSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_select_student);

        // initialWidget must run before initialInstance, which uses lvStudents and srRefresh.
        getIntentData();
        initialWidget();
        initialInstance();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();

        // 获取已添加学生
        students = getIntent().getParcelableArrayListExtra("students");
        // Falls back to -1 when the caller passes no group id.
        groupId = getIntent().getIntExtra("groupId", -1);

        if (students != null && students.size() > 0) {
            for (Student student : students) {
                if (student.getFlag() == 2 || student.getAccept() == 2) {
                    stus.add(student);
                }
            }
        }
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();

        // The adapter holds this first, empty list until DataTask's result is passed in through
        // setGroups.
        groupAdapter = new Group2Adapter(this, groups);
        groupAdapter.setOnStudentListener(this);
        lvStudents.setAdapter(groupAdapter);
        lvStudents.setOnScrollListener(new AbsListView.OnScrollListener() {    // 添加滚动监听
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only when row 0 is visible and its top is at 0, so an
                // upward swipe inside a scrolled list scrolls instead of reloading; an empty list
                // leaves it disabled.
                boolean enable = false;
                if (lvStudents != null && lvStudents.getChildCount() > 0) {
                    boolean firstItemVisible = lvStudents.getFirstVisiblePosition() == 0;      // 第一项是否可见
                    boolean topOfFirstItemVisible = (lvStudents.getChildAt(0).getTop() == 0);  // 第一项是否在顶部
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                srRefresh.setEnabled(enable);
            }
        });

        // 初始化网络工具类
        studentBusiness = StudentBusinessImpl.getInstance(context);
        networkUtil = new NetworkUtil(this);
        clientUtil = new ClientUtil(context);
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();

        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setImageResource(R.mipmap.back);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("添加学生");
        tvTitle.setVisibility(View.VISIBLE);
        tvSave = (TextView) findViewById(R.id.tvRight);
        tvSave.setVisibility(View.VISIBLE);

        srRefresh = (SwipeRefreshLayout) findViewById(R.id.srRefresh);
        srRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color._86af49)); // 设置进度条的颜色
        srRefresh.setOnRefreshListener(this);
        llNone = (LinearLayout) findViewById(R.id.llNone);
        ivNone = (ImageView) findViewById(R.id.ivNone);
        ivNone.setImageResource(R.mipmap.def_no_search);
        tvNone = (TextView) findViewById(R.id.tvNone);
        tvNone.setText(getResources().getString(R.string.none_student));
        lvStudents = (ListView) findViewById(R.id.lvStudents);
        toast = new MyToast(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);

        // Reloads on every resume, so the list is refreshed after returning from another screen.
        initialData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a running load from touching views after the activity is gone.
        if (dataTask != null && dataTask.getStatus() == AsyncTask.Status.RUNNING) {
            dataTask.cancel(true);
            dataTask = null;
        }
    }

    @Override
    protected void initialData() {
        super.initialData();

        getData();
    }

    /**
     * 获取学生列表
     */
    private void getData() {
        // With no connection only a toast is shown; otherwise a new task starts only if none
        // exists or the last one finished, so a refresh during a running or pending load is
        // ignored.
        if (networkUtil.getType() == 0) {
            toast.showToast(getString(R.string.network_0));
        } else if (dataTask == null || dataTask.getStatus() == AsyncTask.Status.FINISHED) {
            dataTask = new DataTask();
            dataTask.execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:     // 返回
                finish();

                break;
            case R.id.tvRight:     // 确定
                Intent intent = new Intent();
                // Returns the whole students list, including students pre-marked from stus.
                intent.putParcelableArrayListExtra("students", students);
                setResult(RESULT_OK, intent);
                finish();

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * 设置选中学生数量
     */
    private void setSelectSize() {
        // Counts only entries flagged as selected, not the list size.
        int size = 0;
        for (Student student : students) {
            if (student.isSelect()) {
                size += 1;
            }
        }
        // With no picks the button is greyed and made unclickable; for example, 3 picks show
        // "确定(3)" in green and can be tapped.
        if (size == 0) {
            tvSave.setTextColor(getResources().getColor(R.color._d8d8d8));
            tvSave.setClickable(false);
        } else {
            tvSave.setTextColor(getResources().getColor(R.color._86af49));
            tvSave.setClickable(true);
        }
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setText("确定(" + size + ")");
    }

    @Override
    public void onSelect(int groupIndex, int studentIndex, int select) {
        // A select value of 1 means the student was selected before the tap, so the flag is set to
        // the opposite.
        isSelect = select == 1;
        groups.get(groupIndex).getStudents().get(studentIndex).setSelect(!isSelect);
        groupAdapter.setGroups(groups);
        groupAdapter.notifyDataSetChanged();
        // After the toggle, a selected student missing from students is added and a deselected one
        // present is removed; contains and remove rely on Student's equals. For example, select 0
        // sets the flag true and adds the student.
        if (groups.get(groupIndex).getStudents().get(studentIndex).isSelect()
                && !students.contains(groups.get(groupIndex).getStudents().get(studentIndex))) {
            students.add(groups.get(groupIndex).getStudents().get(studentIndex));
        } else if (!groups.get(groupIndex).getStudents().get(studentIndex).isSelect()
                && students.contains(groups.get(groupIndex).getStudents().get(studentIndex))) {
            students.remove(groups.get(groupIndex).getStudents().get(studentIndex));
        }
        setSelectSize();
    }

    @Override
    public void onRefresh() {
        // 刷新方法
        getData();
    }

    /**
     * Loads the groups off the main thread; onPreExecute and onPostExecute run on the main thread,
     * so they may change views and the shared lists.
     */
    private class DataTask extends AsyncTask<String, String, Map> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            srRefresh.setRefreshing(true);
        }

        @Override
        protected Map doInBackground(String... strings) {
            Map map = null;
            try {
                // Any exception leaves map null, which onPostExecute reports as a failure.
                map = studentBusiness.getStudents(TYPE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);

            srRefresh.setRefreshing(false);
            // A null map means the request threw; a non-null status entry means the server
            // returned an error, which clientUtil maps to a message.
            if (map == null) {
                toast.showToast(getResources().getString(R.string.fail));
            } else {
                com.elmetec.teacher.bean.Status status = (com.elmetec.teacher.bean.Status) map.get("status");
                if (status != null) {
                    status = clientUtil.getError(status);
                    toast.showToast(status.getMsg());
                } else {
                    // The cast assumes the map holds an ArrayList of Group under "groups" whenever
                    // status is absent.
                    groups = (ArrayList<Group>) map.get("groups");
                    if (groups.size() == 0) {
                        llNone.setVisibility(View.VISIBLE);
                        lvStudents.setVisibility(View.GONE);
                    } else {
                        llNone.setVisibility(View.GONE);
                        lvStudents.setVisibility(View.VISIBLE);
                        // Picks are rebuilt from stus alone, so toggles made since the previous
                        // load that are not in stus are dropped.
                        students.clear();
                        for (int i = 0; i < groups.size(); i++) {
                            for (int j = 0; j < groups.get(i).getStudents().size(); j++) {
                                for (Student stu : stus) {
                                    // Matching is by id against each stus entry; for example, with
                                    // stus ids 5 and 9, a group member with id 9 is marked
                                    // selected and added to students.
                                    if (stu.getId() == groups.get(i).getStudents().get(j).getId()) {
                                        groups.get(i).getStudents().get(j).setSelect(true);
                                        students.add(groups.get(i).getStudents().get(j));
                                        // The button label is refreshed only when a match is
                                        // found, so a load with no matches leaves the previous
                                        // label.
                                        setSelectSize();
                                    }
                                }
                            }
                        }
                        // Needed because groups now points to the new list, not the one the
                        // adapter was built with.
                        groupAdapter.setGroups(groups);
                        groupAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
