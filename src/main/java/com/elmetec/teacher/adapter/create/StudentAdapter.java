/*
 * Binds students to rows that show an avatar, a display name and a selection mark, reading each
 * student's select flag on every bind. The adapter never changes that flag; a changed flag shows
 * only after the list is redrawn.
 */
package com.elmetec.teacher.adapter.create;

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
 * 选择学生时右侧的学生列表：备注名优先，选中的打勾；点击由列表处理
 */
public class StudentAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Student> students;

    public StudentAdapter(Context context, ArrayList<Student> students) {
        this.context = context;
        this.students = students;
    }

    public void setStudents(ArrayList<Student> students) {
        this.students = students;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mine_student_item2, parent, false);
        }
        Student student = students.get(position);
        // Glide loads the avatar URL into the row image and shows the default avatar while loading
        // and on failure; dontAnimate skips the crossfade when a recycled row gets a new image.
        Glide.with(context).load(student.getAvatar())
                .apply(new RequestOptions().dontAnimate().placeholder(R.mipmap.info_avatar).error(R.mipmap.info_avatar))
                .into((ImageView) convertView.findViewById(R.id.ivAvatar));
        // A null or empty remark name falls back to the student's own name.
        String remarkName = student.getRemarkName();
        ((TextView) convertView.findViewById(R.id.tvName)).setText(remarkName == null || remarkName.length() == 0
                ? student.getName() : remarkName);
        ImageView ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);
        // Selected rows show the check image with no background, and unselected rows show only the
        // R.drawable.s_100r_9b9b9b background with no image. Both are reset each time because the
        // row may be recycled.
        if (student.isSelect()) {
            ivSelect.setBackgroundResource(0);
            ivSelect.setImageResource(R.mipmap.check);
        } else {
            ivSelect.setBackgroundResource(R.drawable.s_100r_9b9b9b);
            ivSelect.setImageResource(0);
        }
        return convertView;
    }
}
