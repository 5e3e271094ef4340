/*
 * Shows a teacher's student groups and keeps the list in step with the server and the group editor
 * screen. The list starts from the groups passed in by the caller. On each resume, a worker thread
 * fetches the server groups and appends any whose id is not already listed. Creating or opening a
 * group starts CreateGroupActivity with the members of the group whose id is 0. After an edit, a
 * message chain on the main-looper handler re-fetches groups and students. Leaving the screen
 * returns the current list to the caller.
 */
package com.elmetec.teacher.activity.mine.student;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.adapter.MineGroupAdapter;
import com.elmetec.teacher.bean.Group;
import com.elmetec.teacher.bean.Status;
import com.elmetec.teacher.bean.Student;
import com.elmetec.teacher.business.StudentBusiness;
import com.elmetec.teacher.business.TeacherBusiness;
import com.elmetec.teacher.business.businessImpl.StudentBusinessImpl;
import com.elmetec.teacher.business.businessImpl.TeacherBusinessImpl;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

/**
 * @ClassName: AdministrateActivity
 * @Description: 分组管理
 */
public class AdministrateActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private MineGroupAdapter groupAdapter;
    private TeacherBusiness teacherBusiness;
    private StudentBusiness studentBusiness;
    private ClientUtil clientUtil;
    private MyToast toast;
    /**
     * Position of the tapped row; it is read immediately to pick the group that is sent to the
     * editor.
     */
    private int index;

    /**
     * Shared with groupAdapter, which is rebuilt through setGroups every time this list changes or
     * is replaced.
     */
    private ArrayList<Group> groups = new ArrayList<>();
    /**
     * Latest group list from the server, written by worker threads and merged into groups on the
     * main thread.
     */
    private ArrayList<Group> groups_n = new ArrayList<>();

    private ImageView ivBack;
    private TextView tvTitle;
    private ListView lvGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mine_administer);
        getIntentData();
        initialInstance();
        initialWidget();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // A missing extra gives an empty list, so the adapter and the id loops below never receive
        // null.
        groups = getIntent().getParcelableArrayListExtra("groups");
        if (groups == null) {
            groups = new ArrayList<>();
        }
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        teacherBusiness = TeacherBusinessImpl.getInstance(context);
        studentBusiness = StudentBusinessImpl.getInstance(context);
        // The adapter starts on the same list object, so entries added to groups appear once
        // notifyDataSetChanged runs.
        groupAdapter = new MineGroupAdapter(context, groups);
        clientUtil = new ClientUtil(context);
        toast = new MyToast(this);
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setImageResource(R.mipmap.back);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("分组管理");
        lvGroups = (ListView) findViewById(R.id.lvGroups);
        lvGroups.setAdapter(groupAdapter);
        lvGroups.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The fetch runs on every resume, including a return from CreateGroupActivity.
        initialData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initialData() {
        super.initialData();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The teacher id comes from shared preferences and defaults to 0; if the call
                    // throws, groups_n keeps its earlier value.
                    groups_n = teacherBusiness.getGroups(sharedPreferences.getInt("teacher_id", 0));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Merge by id: existing entries are kept and only unseen ids are appended.
                        // For example, groups with ids [0, 3] and fetched ids [3, 5] give [0, 3,
                        // 5].
                        if (groups_n != null) {
                            for (Group group : groups_n) {
                                boolean contain = false;
                                for (Group group_ : groups) {
                                    if (group_.getId() == group.getId()) {
                                        contain = true;
                                        break;
                                    }
                                }
                                if (!contain) {
                                    groups.add(group);
                                }
                            }
                        }
                        groupAdapter.setGroups(groups);
                        groupAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                back();
                break;
            case R.id.llCreate:
                // Only the first group with id 0 is used; if none exists, an empty student list is
                // sent.
                ArrayList<Student> students = new ArrayList<>();
                for (Group group : groups) {
                    if (group.getId() == 0) {
                        students.addAll(group.getStudents());
                        break;
                    }
                }
                Intent intent = new Intent(context, CreateGroupActivity.class);
                intent.putParcelableArrayListExtra("students", students);
                // The newGroup flag and request code 1 tell the editor to create a group; the
                // result is handled in onActivityResult.
                intent.putExtra("newGroup", true);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (adapterView.getId()) {
            case R.id.lvGroups:
                // Same student list as for creating, plus the tapped group; request code 2 makes
                // the result trigger a full reload.
                index = position;
                ArrayList<Student> students = new ArrayList<>();
                for (Group group : groups) {
                    if (group.getId() == 0) {
                        students.addAll(group.getStudents());
                        break;
                    }
                }
                Intent intent = new Intent(this, CreateGroupActivity.class);
                intent.putParcelableArrayListExtra("students", students);
                intent.putExtra("group", groups.get(index));
                startActivityForResult(intent, 2);
                break;
            default:
                break;
        }
    }

    /**
     * The back key goes through back() so the caller receives the current group list, just as with
     * ivLeft.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than RESULT_OK are ignored, so cancelling the editor leaves the list
        // unchanged.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1:
                        if (intent != null) {
                            Group group = intent.getParcelableExtra("group");
                            // The new group returned by the editor is appended without checking
                            // its id against the list.
                            groups.add(group);
                            groupAdapter.setGroups(groups);
                            groupAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        // 刷新
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // After an edit the groups are fetched again; a non-null
                                    // result starts the student reload through handler message 1.
                                    groups_n = teacherBusiness.getGroups(sharedPreferences.getInt("teacher_id", 0));
                                    if (groups_n == null) {
                                        toast.showToast(getResources().getString(R.string.fail));
                                    } else {
                                        handler.sendEmptyMessage(1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 返回
     */
    private void back() {
        // The current list is returned to the caller with RESULT_OK.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("groups", groups);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 异步
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Message 1 reloads the students on a worker thread, message 2 replaces and merges the
        // list, and message 3 shows a toast with the text in msg.obj.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The returned map carries either a "status" entry on error or a
                                // "groups" entry on success; when status is present,
                                // clientUtil.getError turns it into the message that is shown.
                                Map<String, Object> data = studentBusiness.getStudents(0);
                                // 提示 (message 3 shows it on the main thread)
                                if (data == null) {
                                    handler.obtainMessage(3, getResources().getString(R.string.fail)).sendToTarget();
                                } else {
                                    Status status = (Status) data.get("status");
                                    if (status != null) {
                                        status = clientUtil.getError(status);
                                        handler.obtainMessage(3, status.getMsg()).sendToTarget();
                                    } else {
                                        // The new list replaces groups in step 2, on the main thread.
                                        handler.obtainMessage(2, data.get("groups")).sendToTarget();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    break;
                case 2:
                    // The student-derived list replaces groups entirely; then any server group
                    // from groups_n whose id is missing is appended, using the same id merge as in
                    // initialData.
                    groups = (ArrayList<Group>) msg.obj;
                    for (Group group : groups_n) {
                        boolean contain = false;
                        for (Group group_ : groups) {
                            if (group_.getId() == group.getId()) {
                                contain = true;
                                break;
                            }
                        }
                        if (!contain) {
                            groups.add(group);
                        }
                    }
                    groupAdapter.setGroups(groups);
                    groupAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    toast.showToast((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
}
