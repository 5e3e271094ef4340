/*
 * Lists the members of a group with avatar, display name and two state markers driven by each
 * student's flag: an accept button and a waiting label. A tap on accept is reported through
 * OnAcceptListener with the row position. The owner must register a listener with
 * setOnAcceptListener before rows are tapped, and uses the position to find the student in its own
 * list.
 */
package com.elmetec.teacher.adapter.mine.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.Student;

import java.util.ArrayList;

/**
 * 班级中的学生：备注名优先；学生申请待处理（flag 1）时显示“接受”，老师已邀请待学生确认（flag 4）时显示提示
 */
public class StudentAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Student> students;
    private OnAcceptListener onAcceptListener;

    public interface OnAcceptListener {
        /**
         * index is the row's position in the list given to the constructor.
         */
        void onAccept(int index);
    }

    public StudentAdapter(Context context, ArrayList<Student> students) {
        this.context = context;
        this.students = students;
    }

    public void setOnAcceptListener(OnAcceptListener onAcceptListener) {
        this.onAcceptListener = onAcceptListener;
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mine_student_item, parent, false);
        }
        Student student = students.get(position);
        Glide.with(context).load(student.getAvatar())
                .apply(new RequestOptions().dontAnimate().placeholder(R.mipmap.info_avatar).error(R.mipmap.info_avatar))
                .into((ImageView) convertView.findViewById(R.id.ivAvatar));
        String remarkName = student.getRemarkName();
        ((TextView) convertView.findViewById(R.id.tvName)).setText(remarkName == null || remarkName.length() == 0
                ? student.getName() : remarkName);
        TextView tvAccept = (TextView) convertView.findViewById(R.id.tvAccept);
        // Any flag other than 1 hides the button, and GONE removes its space.
        tvAccept.setVisibility(student.getFlag() == 1 ? View.VISIBLE : View.GONE);
        // A fresh listener is attached on each bind, so a recycled row reports its current
        // position and not the one it was first built for.
        tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAcceptListener.onAccept(position);
            }
        });
        // Flags 1 and 4 cannot both hold, so at most one of the two markers shows; any other flag
        // shows neither.
        convertView.findViewById(R.id.tvWait).setVisibility(student.getFlag() == 4 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
