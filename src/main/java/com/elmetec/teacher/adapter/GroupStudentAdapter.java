/*
 * Lists students with an avatar and a display name, collapsing the rows of students who pass
 * neither the flag check nor the accept check. getView reuses a ViewHolder from the row tag. It
 * loads each avatar through Glide, with the same image as placeholder and error fallback, and
 * shows the remark name in place of the real name when one is set.
 */
package com.elmetec.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.Student;
import com.elmetec.teacher.widget.CircleImageView;

import java.util.ArrayList;

public class GroupStudentAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private ArrayList<Student> students = new ArrayList<Student>();

    /**
     * Callback slot filled through setOnMineStudentListener.
     */
    private OnMineStudentListener onMineStudentListener;

    private boolean show;

    public GroupStudentAdapter(Context context, ArrayList<Student> students,
                               boolean show) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.students = students;
        this.show = show;
    }

    public void setStudents(ArrayList<Student> students) {
        this.students = students;
    }

    /**
     * Only the first listener set while the field is still null is kept. Later calls are ignored,
     * so the listener cannot be replaced once set.
     */
    public void setOnMineStudentListener(
            OnMineStudentListener onMineStudentListener) {
        if (this.onMineStudentListener == null)
            this.onMineStudentListener = onMineStudentListener;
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

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.group_student_item, null);
            holder.ivAvatar = (CircleImageView) convertView
                    .findViewById(R.id.ivAvatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.rlitem = (RelativeLayout) convertView.findViewById(R.id.rlitem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Student student = students.get(position);
        // Hidden students still count in getCount. A student with flag 2 or accept 2 is shown, and
        // any other student is collapsed with GONE so the row takes no space. Visibility is set in
        // both branches so a recycled row does not keep the previous student's state.
        if (student.getFlag() == 2 || student.getAccept() == 2) {
            holder.rlitem.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions();
            // The same image serves as placeholder while loading and as the result of a failed
            // load. dontAnimate avoids a transition when a recycled row's image changes.
            options.dontAnimate().placeholder(R.mipmap.info_avatar).error(R.mipmap.info_avatar);
            Glide.with(context).load(student.getAvatar()).apply(options).into(holder.ivAvatar);
            String remarkName = student.getRemarkName();
            // A null or empty remark name falls back to getName(). For example, remark "" with
            // name "Li" shows "Li".
            if (remarkName != null && remarkName.length() > 0) {
                holder.tvName.setText(remarkName);
            } else {
                holder.tvName.setText(student.getName());
            }
        }else {
            holder.rlitem.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * Callback carrying a row index and a select value.
     */
    public interface OnMineStudentListener {
        void onSelectListener(int index, int select);
    }

    private class ViewHolder {

        private CircleImageView ivAvatar;
        private TextView tvName;

        private RelativeLayout rlitem;
    }

}
