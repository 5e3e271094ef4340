/*
 * Creates a new student group or edits an existing one: the launching intent supplies the student
 * list, the "newGroup" flag and an optional group, and the screen shows the group's name and
 * students. Typing a name enables Save and writes the name into the group. Choosing students goes
 * through SelectStudentActivity and returns through onActivityResult, which rebuilds the group's
 * student list. Save and delete each run a business-layer call on a background thread and post the
 * outcome to a main-looper handler, which sets the activity result and finishes.
 */
package com.elmetec.teacher.activity.mine.student;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.adapter.GroupStudentAdapter;
import com.elmetec.teacher.bean.Group;
import com.elmetec.teacher.bean.Student;
import com.elmetec.teacher.business.TeacherBusiness;
import com.elmetec.teacher.business.businessImpl.TeacherBusinessImpl;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.util.ValueUtil;
import com.elmetec.teacher.widget.MyDialog2;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.NoScrollListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 新建分组、分组编辑
 */
public class CreateGroupActivity extends BaseActivity implements OnClickListener, TextWatcher {

    private ImageView ivBack;
    private TextView tvTitle, tvSave;
    private EditText etTitle;
    private NoScrollListView lvStudents;

    private TeacherBusiness teacherBusiness;
    private GroupStudentAdapter studentAdapter;
    private NetworkUtil networkUtil;

    private ArrayList<Student> allStudents = new ArrayList<Student>();
    private ArrayList<Student> groupStudents = new ArrayList<Student>();  // 分组中的学生
    private Group group;

    private String groTitle_old;    // 原名称
    private String title;
    private MyToast toast;

    private boolean newGroup;           // false代表分组编辑，true代表新建分组
    private TextView tvDelGroup;    // 删除分组

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_create_group);

        // Order matters: initialInstance reads allStudents filled by getIntentData, and
        // initialWidget binds the adapter that initialInstance creates.
        getIntentData();
        initialInstance();
        initialWidget();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // getParcelableArrayListExtra returns null when the extra is absent, which is why
        // initialInstance checks allStudents for null.
        allStudents = getIntent().getParcelableArrayListExtra("students");
        newGroup = getIntent().getBooleanExtra("newGroup", false);
        group = getIntent().getParcelableExtra("group");
        // Without a group extra an empty Group is used, so every later getName, getStudents and
        // setName call has an object to work on.
        if (group == null) {
            group = new Group();    // 初始化分组对象
        }
        groupStudents.addAll(group.getStudents());
        // Name at launch; when it is null, initialWidget shows the default "新分组" header.
        groTitle_old = group.getName();
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        teacherBusiness = TeacherBusinessImpl.getInstance(context);

        // The adapter starts with only the students flagged isSelect; initialWidget then replaces
        // this list with the group's own students.
        ArrayList<Student> stus = new ArrayList<Student>();
        if (allStudents != null && allStudents.size() > 0) {
            for (Student student : allStudents) {
                if (student.isSelect()) {
                    stus.add(student);
                }
            }
        }
        studentAdapter = new GroupStudentAdapter(context, stus, false);
        networkUtil = new NetworkUtil(this);
        toast = new MyToast(this);
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setImageResource(R.mipmap.back);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        if (groTitle_old == null) {
            tvTitle.setText("新分组");
        } else {
            tvTitle.setText(groTitle_old);
        }

        tvSave = (TextView) findViewById(R.id.tvRight);
        tvSave.setText("保存");
        tvSave.setVisibility(View.VISIBLE);
        // A new group starts with Save greyed and not clickable until afterTextChanged sees a
        // non-empty name; editing starts with Save enabled.
        if (newGroup) {
            tvSave.setTextColor(getResources().getColor(R.color._d8d8d8));
            tvSave.setClickable(false);
        } else {
            tvSave.setTextColor(getResources().getColor(R.color._86af49));
            tvSave.setClickable(true);
        }

        etTitle = (EditText) findViewById(R.id.etTitle);
        etTitle.addTextChangedListener(this);
        lvStudents = (NoScrollListView) findViewById(R.id.lvStudents);
        lvStudents.setAdapter(studentAdapter);

        tvDelGroup = (TextView) findViewById(R.id.tvDelGroup);
        // The delete option is only made visible when editing an existing group.
        if (!newGroup) {
            tvDelGroup.setVisibility(View.VISIBLE);
        }

        // The local title hides the field of the same name. Setting etTitle's text fires
        // afterTextChanged, which reruns the length check and Save enabling for the pre-filled
        // name.
        if (group != null) {
            String title = group.getName();
            if (title != null && title.length() > 0) {
                tvTitle.setText(title);
            }
            if (title != null && title.length() > 0) {
                etTitle.setText(title);
            }
            studentAdapter.setStudents(group.getStudents());
            studentAdapter.notifyDataSetChanged();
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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Spaces are removed before measuring, so "Math  A" counts as "MathA", five characters. An
        // emptied field disables Save but leaves the group's stored name unchanged.
        title = etTitle.getText().toString().replace(" ", "");
        if (title.length() == 0) {
            tvSave.setTextColor(getResources().getColor(R.color._d8d8d8));
            tvSave.setClickable(false);
        } else {
            // 名称最多8个字
            if (title.length() > 8) {
                // For "ABCDEFGHIJ" the text becomes "ABCDEFGH". The setText call re-enters this
                // method with eight characters, which passes the check without trimming again.
                title = title.substring(0, 8);
                etTitle.setText(title);
            }
            tvSave.setTextColor(getResources().getColor(R.color._86af49));
            tvSave.setClickable(true);
            // setText puts the cursor at the start, so the selection is moved back to the end of
            // the name.
            etTitle.setSelection(title.length());
            // The group stores the ValueUtil-converted name, while the title field keeps the plain
            // text that the handler later writes back on a successful save.
            group.setName(new ValueUtil().convert(title));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:   // 返回
                finish();
                break;
            case R.id.tvRight:  // 保存
                // Save checks the name stored in the group rather than the field text. When
                // networkUtil.getType() returns 0, the network_0 toast is shown and nothing is
                // sent.
                String title = group.getName();
                if (title != null && title.length() > 0) {
                    if (networkUtil.getType() == 0) {
                        toast.showToast(getString(R.string.network_0));
                    } else {
                        save();
                    }
                } else {
                    new MyToast(this).showToast("输入分组名字");
                }
                break;
            case R.id.llAddStu:     // 添加学生
                // The current students and the group id go to the picker. Request code 1 is the
                // value that onActivityResult matches.
                Intent intent = new Intent(context, SelectStudentActivity.class);
                intent.putParcelableArrayListExtra("students", group.getStudents());
                intent.putExtra("groupId", group.getId());
                startActivityForResult(intent, 1);
                break;
            case R.id.tvDelGroup:   // 删除分组
                dialog();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes without setting a result, the same as the back icon, so the caller
            // gets no group.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 带分组结果返回
    private void back() {
        Intent intent = new Intent();
        intent.putExtra("group", group);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        allStudents.clear();
                        // The returned list replaces allStudents, and refreshSelected derives the
                        // group's members from each student's isSelect flag.
                        allStudents = data.getParcelableArrayListExtra("students");
                        refreshSelected();
                        if (allStudents.size() > 0) {
                            tvSave.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    }

    // 刷新选中学生
    private void refreshSelected() {
        // The group's own list is cleared and refilled in place, and that same list object is
        // handed to the adapter.
        group.getStudents().clear();
        for (Student student : allStudents) {
            if (student.isSelect()) {
                group.getStudents().add(student);
            }
        }
        studentAdapter.setStudents(group.getStudents());
        studentAdapter.notifyDataSetChanged();
    }

    // 保存分组信息
    private void save() {
        // The business call runs off the main thread. Only a positive id posts message 1; a zero
        // or negative id, or an exception, posts nothing and the screen stays open.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The teacher id comes from sharedPreferences with 0 as the default when it is
                    // missing.
                    int groupId = teacherBusiness.createGroup(sharedPreferences.getInt("teacher_id", 0), group);
                    if (groupId > 0) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = groupId;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    // 删除分组
    private void delete() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Status 0 counts as success (message 2). Any other status, or an exception,
                    // posts -2, which shows the "操作失败" toast.
                    int status = teacherBusiness.deleteGroup(group.getId());
                    if (status == 0) {
                        handler.sendEmptyMessage(2);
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


    private void dialog() {
        // Deletion starts only from the positive button, after the dialog is dismissed; the
        // negative button just closes it.
        final MyDialog2 dialog = new MyDialog2(this, R.style.MyDialog,false);
        dialog.setContent("确定删除该分组吗？");
        dialog.setNegative("不删除", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositive("删除", R.drawable.c_100r_bfd158, getResources().getColor(R.color._ffffff), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                delete();
            }
        });
        dialog.show();
    }

    /**
     * The handler is bound to the main looper, so toasts, setResult and finish run on the UI
     * thread. Message codes: 1 is save success with the id in arg1, 2 is delete success, and -2 is
     * failure.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -2:
                    new MyToast(context).showToast("操作失败");
                    break;
                case 1:
                    int groupId = msg.arg1;
                    group.setId(groupId);
                    // The returned group carries the server id and the name as typed, replacing
                    // the ValueUtil-converted value set in afterTextChanged.
                    group.setName(title);
                    Intent intent = new Intent();
                    intent.putExtra("group", group);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 2:
                    // After a delete the result carries no group extra, only RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    };
}
