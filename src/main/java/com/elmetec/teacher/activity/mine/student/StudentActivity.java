/*
 * Shows the teacher's students grouped in a pull-to-refresh list, and lets the teacher accept,
 * reject or delete binding requests, open a student's details, search names locally and share an
 * invite link. DataTask loads the groups on every resume or refresh into the groups field that
 * GroupAdapter displays. A search points the adapter at searchGroups until the clear action points
 * it back at groups. Adapter callbacks come in through onAccept, onReject and onLookOver, which
 * map indices back to groups. Requests then run on plain threads that store the reply in the
 * shared map field and report to the main-thread handler with message codes 0 to 4, which update
 * groups and the adapter.
 */
package com.elmetec.teacher.activity.mine.student;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.adapter.mine.student.GroupAdapter;
import com.elmetec.teacher.bean.Group;
import com.elmetec.teacher.bean.Student;
import com.elmetec.teacher.bean.StudentWithGroup;
import com.elmetec.teacher.business.StudentBusiness;
import com.elmetec.teacher.business.TeacherBusiness;
import com.elmetec.teacher.business.businessImpl.StudentBusinessImpl;
import com.elmetec.teacher.business.businessImpl.TeacherBusinessImpl;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.util.ScreenUtil;
import com.elmetec.teacher.util.ShareUtil;
import com.elmetec.teacher.util.ShareUtil2;
import com.elmetec.teacher.util.SoftInputUtil;
import com.elmetec.teacher.widget.MyDialog2;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.NoneView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Map;

/**
 * Clicks, pull-to-refresh, adapter callbacks and the keyboard's search key are all routed through
 * this one object. The handler field below is the single place where the results of background
 * work change the list.
 */
public class StudentActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, GroupAdapter.OnStudentListener, TextView.OnEditorActionListener {
    //++++++++++++++常量+++++++++++++++//
    private static final int TYPE = 0;
    /**
     * Response code passed to acceptStudent when a pending request is accepted.
     */
    private static final int ACCEPT = 2;
    //++++++++++++++控件+++++++++++++++//
    private EditText etPhone;
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivOption;
    private SwipeRefreshLayout srRefresh;
    private ListView lvGroup;
    private NoneView none;
    private PopupWindow popupWindow;
    //++++++++++++++工具+++++++++++++++//
    private Map map;
    private MyToast toast;
    private GroupAdapter groupAdapter;
    private NetworkUtil networkUtil;
    private SoftInputUtil softInputUtil;
    private ScreenUtil screenUtil;
    private ClientUtil clientUtil;
    private String keyword;
    /**
     * Positions in groups of the student being accepted. onAccept sets them before message 3 is
     * sent, and the worker thread reads them later, so they must index groups and not
     * searchGroups.
     */
    private int acceptGroupIndex, acceptStudentIndex;
    private int flag;
    private StudentBusiness studentBusiness;
    private TeacherBusiness teacherBusiness;
    //++++++++++++++变量+++++++++++++++//
    private ArrayList<Group> groups = new ArrayList<>();
    /**
     * Holds at most one synthetic group of matches built by search, sharing its Student objects
     * with groups.
     */
    private ArrayList<Group> searchGroups = new ArrayList<>();
    //++++++++++++++异步线程+++++++++++//
    private DataTask dataTask;
    private String mess;
    private Button btn_cricle;
    private Button btn_cancel;
    private Button btn_group;
    private Button btn_wei;
    private ShareUtil shareUtil;
    private ShareUtil2 shareUtil2;
    private FlagTask2 flagTask2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_student);

        initialWidget();
        initialInstance();
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setImageResource(R.mipmap.back);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("我的学生");

        ivOption = (ImageView) findViewById(R.id.ivRight);
        ivOption.setVisibility(View.VISIBLE);
        ivOption.setImageResource(R.mipmap.more);
        ivOption.setOnClickListener(this);

        srRefresh = (SwipeRefreshLayout) findViewById(R.id.srRefresh);
        srRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color._86af49));//设置刷新颜色
        srRefresh.setOnRefreshListener(this);

        lvGroup = (ListView) findViewById(R.id.lvGroups);
        none = new NoneView(this);
        none.setOnClickListener(this);

        toast = new MyToast(this);

        etPhone = (EditText) findViewById(R.id.etPhone);
        etPhone.setOnEditorActionListener(this);

        findViewById(R.id.tvGroup).setOnClickListener(this);
        findViewById(R.id.tvAdd).setOnClickListener(this);
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        groupAdapter = new GroupAdapter(this, groups);
        groupAdapter.setOnStudentListener(this);
        lvGroup.setAdapter(groupAdapter);
        // Pull-to-refresh is enabled only while the list sits at its very top, so a downward drag
        // in a scrolled list scrolls it instead of reloading. While no rows are laid out, refresh
        // stays disabled.
        lvGroup.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean enable = false;
                if (lvGroup != null && lvGroup.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = lvGroup.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = lvGroup.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                srRefresh.setEnabled(enable);
            }
        });

        studentBusiness = StudentBusinessImpl.getInstance(context);
        teacherBusiness = TeacherBusinessImpl.getInstance(this);
        networkUtil = new NetworkUtil(this);
        softInputUtil = new SoftInputUtil(this);
        screenUtil = new ScreenUtil(this);
        clientUtil = new ClientUtil(context);
        shareUtil = new ShareUtil(this);
        shareUtil2 = new ShareUtil2(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloads on every return to the foreground, so changes made in the group, add or detail
        // screens appear without a manual refresh.
        initialData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a task that is still running is cancelled; cancel(true) makes AsyncTask skip
        // onPostExecute, which would otherwise touch this screen's views.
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
     * Bound to the main looper, so every case runs on the UI thread and may touch views and groups
     * directly. Codes: 0 shows an error, 1 marks an accepted student, 2 removes a student, 3
     * starts the accept request, 4 shows search results.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // A null map means the request threw. Otherwise the reply carried a status
                    // object, which clientUtil turns into the message shown.
                    if (map == null) {
                        toast.showToast(getResources().getString(R.string.fail));
                    } else {
                        com.elmetec.teacher.bean.Status status = (com.elmetec.teacher.bean.Status) map.get("status");
                        status = clientUtil.getError(status);
                        toast.showToast(status.getMsg());
                    }
                    break;
                case 1:
                    // arg1 and arg2 index groups. Flag 2 marks the student as bound, and a
                    // broadcast with this action is sent once the list is updated.
                    Student student = groups.get(msg.arg1).getStudents().get(msg.arg2);
                    student.setFlag(2);
                    groupAdapter.setGroups(groups);
                    groupAdapter.notifyDataSetChanged();
                    toast.showToast("绑定成功！");
                    Intent intent = new Intent("com.elmetec.teacher.reciver.newstuds");
                    sendBroadcast(intent);
                    break;
                case 2:
                    // Removes by index, so the indices must still match groups when the reply
                    // arrives. The loop counts groups that still hold any student. For example, if
                    // the removed student was the last one in the only non-empty group, p is 0 and
                    // the invite view replaces the list. setGroups(groups) also leaves any search
                    // results view.
                    groups.get(msg.arg1).getStudents().remove(msg.arg2);
                    int p = 0;
                    for (Group g : groups) {
                        if (g.getStudents().size() > 0) {
                            p++;
                        }
                    }
                    if (p > 0) {
                        groupAdapter.setGroups(groups);
                        groupAdapter.notifyDataSetChanged();
                    } else {
                        lvGroup.setVisibility(View.GONE);
                        none.setWidget(R.mipmap.def_no_bond, getString(R.string.none_invite), getString(R.string.invite));
                    }
                    break;
                case 3:
                    // The request runs on a new thread because this handler runs on the UI thread.
                    // The outcome returns as message 1 with the same indices, or as message 0.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                map = studentBusiness.acceptStudent(groups.get(acceptGroupIndex).getStudents().get(acceptStudentIndex).getId(), ACCEPT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                map = null;
                            } finally {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Success is a non-null map with no "status" entry; any
                                        // status, or a null map, counts as failure.
                                        if (map != null && map.get("status") == null) {
                                            Message msg = new Message();
                                            msg.what = 1;
                                            msg.arg1 = acceptGroupIndex;
                                            msg.arg2 = acceptStudentIndex;
                                            handler.sendMessage(msg);
                                        } else {
                                            handler.sendEmptyMessage(0);
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                    break;
                case 4:
                    // An empty searchGroups means no name contained the keyword; the adapter then
                    // keeps whatever list it already shows.
                    if (searchGroups == null || searchGroups.size() <= 0) {
                        toast.showToast("本地没有该学生");
                    } else {
                        groupAdapter.setGroups(searchGroups);
                        groupAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    private void getData() {
        // NetworkUtil type 0 is treated as no connection, and only a toast is shown.
        if (networkUtil.getType() == 0) {
            toast.showToast(getString(R.string.network_0));
        } else {
            // A new task starts only when none exists or the last one has finished, so repeated
            // resumes or pulls during a load do not start parallel loads.
            if (dataTask == null || dataTask.getStatus() == AsyncTask.Status.FINISHED) {
                dataTask = new DataTask();
                dataTask.execute();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears the search box, reopens the keyboard and points the adapter back at the full
            // groups list.
            case R.id.tvBack:
                etPhone.setText("");
                softInputUtil.show(etPhone, 0);
                groupAdapter.setGroups(groups);
                groupAdapter.notifyDataSetChanged();
                break;
            case R.id.llClean:
                etPhone.setText("");
                softInputUtil.show(etPhone, 0);
                break;
            case R.id.ivLeft:
                finish();
                break;
            case R.id.ivRight:
                popupWindowMore();
                break;
            case R.id.btnNone:
                // Shares only when the empty view's button label contains the invite word, as set
                // when no students are bound.
                if (none.getBtnNone().getText().toString().contains("邀请")) {
                    share();
                }
                break;
            case R.id.tvGroup:
            case R.id.btn_group:
                // The header link and the popup button share this path, so the popup is closed
                // first if it is open. The manager screen receives a new list holding the same
                // Group objects.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(context, AdministrateActivity.class);
                ArrayList<Group> list = new ArrayList<>();
                list.addAll(groups);
                intent.putParcelableArrayListExtra("groups", list);
                startActivityForResult(intent, 1);
                break;
            case R.id.tvAdd:
                Intent inten = new Intent(context, AddStudentActivity.class);
                startActivity(inten);
                break;
            case R.id.btn_cancel:
                popupWindow.dismiss();
                break;
            // The WeChat buttons use shareUtil2 with an explicit platform name, while the plain
            // invite paths use shareUtil without one. The link is read from preferences under
            // "share", and is empty if it was never stored.
            case R.id.btn_wei:
                popupWindow.dismiss();
                shareUtil2.setTitle(getResources().getString(R.string.app_title));
                shareUtil2.setDescription(getResources().getString(R.string.app_slogan));
                shareUtil2.setWeb(sharedPreferences.getString("share", ""));
                shareUtil2.setThumb(new UMImage(this, R.mipmap.share_s));
                shareUtil2.setPlatform("WEIXIN");
                shareUtil2.share();
                break;
            case R.id.btn_cricle:
                popupWindow.dismiss();
                shareUtil2.setTitle(getResources().getString(R.string.app_title));
                shareUtil2.setDescription(getResources().getString(R.string.app_slogan));
                shareUtil2.setWeb(sharedPreferences.getString("share",""));
                shareUtil2.setThumb(new UMImage(this, R.mipmap.share_s));
                shareUtil2.setPlatform("WEIXIN_CIRCLE");
                shareUtil2.share();
                break;
            case R.id.tvInvite:
                shareUtil.setTitle(getResources().getString(R.string.app_title));
                shareUtil.setDescription(getResources().getString(R.string.app_slogan));
                shareUtil.setWeb(sharedPreferences.getString("share", ""));
                shareUtil.setThumb(new UMImage(this, R.mipmap.share_s));
                shareUtil.share();
                break;
        }
    }

    /**
     * Same share setup as the tvInvite button, used from the empty view's invite button.
     */
    private void share() {
        shareUtil.setTitle(getResources().getString(R.string.app_title));
        shareUtil.setDescription(getResources().getString(R.string.app_slogan));
        shareUtil.setWeb(sharedPreferences.getString("share", ""));
        shareUtil.setThumb(new UMImage(context, R.mipmap.share_s));
        shareUtil.share();
    }

    @Override
    public void onRefresh() {
        // Uses the same guarded load as onResume; if a load is already running, no second one
        // starts.
        getData();
    }

    /**
     * While search results are shown, the adapter's indices point into searchGroups; this gives the
     * same student's indices in groups.
     */
    private int[] inGroups(int groupIndex, int studentIndex) {
        // Search results are on display when the adapter's first item is the very same object as
        // searchGroups' first group. Example: the matches show as one group, and tapping its third
        // student gives (0, 2). The loop then finds the group g in groups that holds that Student
        // and its position s there, and returns {g, s}. If the student is not found, or no search
        // is shown, the indices come back unchanged.
        if (!searchGroups.isEmpty() && groupAdapter.getItem(0) == searchGroups.get(0)) {
            Student student = searchGroups.get(groupIndex).getStudents().get(studentIndex);
            for (int g = 0; g < groups.size(); g++) {
                int s = groups.get(g).getStudents().indexOf(student);
                if (s >= 0) {
                    return new int[]{g, s};
                }
            }
        }
        return new int[]{groupIndex, studentIndex};
    }

    @Override
    public void onAccept(int groupIndex, int studentIndex) {
        // The indices go into fields because the accept request reads them later, on another
        // thread, through message 3.
        int[] index = inGroups(groupIndex, studentIndex);
        acceptGroupIndex = index[0];
        acceptStudentIndex = index[1];
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onLookOver(int groupIndex, int studentIndex) {
        // Clears the search box before opening the details. The detail screen gets the student
        // paired with its group, plus the full groups list.
        int[] index = inGroups(groupIndex, studentIndex);
        groupIndex = index[0];
        studentIndex = index[1];
        etPhone.setText("");
        softInputUtil.show(etPhone, 0);

        StudentWithGroup sWithG = new StudentWithGroup();
        sWithG.setStudent(groups.get(groupIndex).getStudents().get(studentIndex));
        sWithG.setGroup(groups.get(groupIndex));

        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("student", sWithG);
        intent.putParcelableArrayListExtra("groups", groups);
        startActivity(intent);
    }

    @Override
    public void onReject(int groupIndex, int studentIndex) {
        // Asks for confirmation first; passing true lets the dialog be cancelled without choosing.
        int[] index = inGroups(groupIndex, studentIndex);
        dialog(index[0], index[1], true);
    }

    private void dialog(final int groupIndex, final int studentIndex, boolean cancelable) {
        final MyDialog2 dialog = new MyDialog2(this, R.style.MyDialog, cancelable);
        // Flag 1 selects the text asking to reject a binding request; any other flag selects the
        // text asking to delete the student.
        if (groups.get(groupIndex).getStudents().get(studentIndex).getFlag() == 1) {
            dialog.setContent("确定拒绝\"" + groups.get(groupIndex).getStudents().get(
                    studentIndex).getName() + "\"的绑定申请？");
        } else {
            dialog.setContent("确定删除\"" + groups.get(groupIndex).getStudents().get(
                    studentIndex).getName() + "\"吗？");
        }
        dialog.setNegative("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Only the positive button sends the request, and it closes the dialog before doing so.
        dialog.setPositive("确定", R.drawable._ffffff_filling_24r, getResources().getColor(R.color._ff0000), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                reject(groupIndex, studentIndex);
            }
        });
        dialog.show();
    }

    // 拒绝或删除
    private void reject(final int groupIndex, final int studentIndex) {
        // Runs off the UI thread. Request type 0 rejects a pending request and type 1 deletes a
        // bound student, following the same flag test as the dialog text. The reply returns as
        // message 2 with the same indices, or as message 0.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    int type;
                    if (groups.get(groupIndex).getStudents().get(
                            studentIndex).getFlag() == 1) {
                        type = 0;
                    } else {
                        type = 1;
                    }
                    map = studentBusiness.rejectStudent(
                            groups.get(groupIndex).getStudents().get(studentIndex).getId(), type);
                } catch (Exception e) {
                    e.printStackTrace();
                    map = null;
                } finally {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (map != null && map.get("status") == null) {
                                Message msg = new Message();
                                msg.what = 2;
                                msg.arg1 = groupIndex;
                                msg.arg2 = studentIndex;
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(0);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search key runs a search; returning false lets the editor carry out its default
        // handling as well.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                judge();
                break;
        }
        return false;
    }

    private void judge() {
        // All spaces are removed, not only those at the ends, so "a b" searches for "ab". An empty
        // keyword shows a hint and reopens the keyboard instead of searching.
        keyword = etPhone.getText().toString().trim();
        keyword = keyword.replace(" ", "");
        softInputUtil.close(etPhone);

        if (keyword.length() == 0) {
            toast.showToast(getResources().getString(R.string.keyword_student_name));
            softInputUtil.show(etPhone, 0);
        } else {
            search();
        }
    }

    private void search() {
        // Cleared here on the UI thread before the worker refills it.
        searchGroups.clear();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Id -1 marks the synthetic results group. Every student of every group is tested
                // with a plain substring match on the name. The group is added only when it has
                // matches, so an empty searchGroups tells message 4 that nothing was found.
                Group firstGroup = new Group();
                firstGroup.setId(-1);
                firstGroup.setName("本地搜索结果");
                for (Group group : groups) {
                    ArrayList<Student> students = group.getStudents();
                    for (Student student : students) {
                        if (student.getName().contains(keyword)) {
                            firstGroup.getStudents().add(student);
                        }
                    }
                }
                if (firstGroup.getStudents().size() > 0) {
                    searchGroups.add(firstGroup);
                }
                handler.sendEmptyMessage(4);
            }
        }).start();

    }

    private void popupWindowMore() {
        // A fresh popup is built on every tap of the more icon, and its four buttons are wired to
        // onClick.
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_mine, null);
        btn_cricle = (Button) view.findViewById(R.id.btn_cricle);
        btn_cricle.setOnClickListener(this);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        btn_group = (Button) view.findViewById(R.id.btn_group);
        btn_group.setOnClickListener(this);
        btn_wei = (Button) view.findViewById(R.id.btn_wei);
        btn_wei.setOnClickListener(this);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));// 不设置背景点击外部关闭不了窗口
        popupWindow.setOutsideTouchable(true);
        // Dims the screen to 0.7 while the popup is up. The dismiss listener restores 1, whichever
        // way the popup closes.
        screenUtil.darkenBackground(0.7f);
        // Shown over this screen's window, whose token the popup needs.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                screenUtil.darkenBackground(1f);
            }
        });
    }

    /**
     * Loads the groups for the list. onPreExecute and onPostExecute run on the UI thread, and
     * doInBackground returns null when the call throws, which leads to the failure toast.
     */
    private class DataTask extends AsyncTask<String, String, Map> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            srRefresh.setRefreshing(true);
        }

        @Override
        protected Map doInBackground(String... params) {
            Map map = null;
            try {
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
            if (map == null) {
                toast.showToast(getResources().getString(R.string.fail));
            } else {
                // qualified because AsyncTask.Status shadows the bean type inside this class
                com.elmetec.teacher.bean.Status status = (com.elmetec.teacher.bean.Status) map.get("status");
                // A status entry means the server reported an error; only when it is absent does
                // "groups" hold the list.
                if (status != null) {
                    status = clientUtil.getError(status);
                    toast.showToast(status.getMsg());
                } else {
                    groups = (ArrayList<Group>) map.get("groups");
                    // With no groups the list is hidden and the invite view is shown; a later
                    // load with students shows the list again.
                    if (groups.size() == 0) {
                        lvGroup.setVisibility(View.GONE);
                        none.setWidget(R.mipmap.def_no_bond, getString(R.string.none_invite), getString(R.string.invite));
                    } else {
                        lvGroup.setVisibility(View.VISIBLE);
                        none.setWidget(0, null, null);
                        groupAdapter.setGroups(groups);
                        groupAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Asks the server to check binding for the student at the accept indices with the stored
     * teacher_id, which is 0 if absent. On success it posts message 3 to send the accept request.
     */
    private class FlagTask2 extends AsyncTask<String, String, Map> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map doInBackground(String... params) {
            Map map = null;
            try {
                map = teacherBusiness.bindFlag(groups.get(acceptGroupIndex).getStudents().get(acceptStudentIndex).getId(),
                        sharedPreferences.getInt("teacher_id", 0));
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
                // Status is compared here as a string. "0" continues to the accept step, "500115"
                // shows that the student is bound to another teacher, and any other code shows the
                // server's msg text.
                if (("0").equals(map.get("status"))) {
                    handler.sendEmptyMessage(3);
                } else if (("500115").equals(map.get("status"))) {
                    toast.showToast("已绑定其他老师");
                } else {
                    toast.showToast(map.get("msg").toString());
                }
            }
        }
    }
}
