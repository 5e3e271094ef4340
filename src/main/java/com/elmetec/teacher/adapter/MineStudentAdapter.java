/*
 * Lists students with an avatar, a display name and an optional selection mark, collapsing rows
 * that pass neither the flag check nor the accept check. A row tap does not change the selection
 * itself. It reports the position to OnMineStudentListener, with 1 for a student already selected
 * and 0 otherwise, and that listener must be set before any tap. The mark changes only when
 * isSelect() returns a different value and the row is bound again.
 */
package com.elmetec.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.Student;
import com.elmetec.teacher.widget.CircleImageView;

import java.util.ArrayList;

public class MineStudentAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private ArrayList<Student> students = new ArrayList<Student>();

    /**
     * Receives row taps. Only the first listener set while the field is null is kept.
     */
    private OnMineStudentListener onMineStudentListener;

    private boolean show;// true 显示选择框 false 不显示

    public MineStudentAdapter(Context context, ArrayList<Student> students,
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
     * Later calls are ignored once a listener is stored, so the first one stays for the adapter's
     * lifetime.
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
            convertView = inflater.inflate(R.layout.mine_student_item2, null);
            holder.ivAvatar = (CircleImageView) convertView
                    .findViewById(R.id.ivAvatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.rlitem = (RelativeLayout) convertView.findViewById(R.id.rlitem);
            holder.ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Student student = students.get(position);
        // Hidden students still count in getCount. A student with flag 2 or accept 2 is shown; any
        // other is collapsed with GONE, and both branches set visibility so recycled rows are
        // reset.
        if (student.getFlag() == 2 || student.getAccept() == 2) {
            holder.rlitem.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions();
            options.dontAnimate().placeholder(R.mipmap.info_avatar).error(R.mipmap.info_avatar);
            Glide.with(context).load(student.getAvatar()).apply(options).into(holder.ivAvatar);
            String remarkName = student.getRemarkName();
            // A null or empty remark name falls back to getName().
            if (remarkName != null && remarkName.length() > 0) {
                holder.tvName.setText(remarkName);
            } else {
                holder.tvName.setText(student.getName());
            }

            // show only controls whether the mark is visible. The select state and the click
            // listener are applied either way.
            if (show) {
                holder.ivSelect.setVisibility(View.VISIBLE);
            } else {
                holder.ivSelect.setVisibility(View.GONE);
            }

            // A selected student gets the check image. An unselected one gets the s_100r_9b9b9b
            // background and its image cleared with resource 0, so a recycled row does not keep an
            // old check.
            if (student.isSelect()) {
                holder.ivSelect.setImageResource(R.mipmap.check);
            } else {
                holder.ivSelect
                        .setBackgroundResource(R.drawable.s_100r_9b9b9b);
                holder.ivSelect.setImageResource(0);
            }

            // The listener is set on each bind so position and student match the row shown now.
            holder.rlitem
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Reads the state at tap time rather than at bind time, so the
                            // reported value matches the student's current selection.
                            boolean isSelect = student.isSelect();

                            // For example, tapping a selected student at position 4 calls
                            // onSelectListener(4, 1), and tapping an unselected one there calls
                            // onSelectListener(4, 0).
                            int flag = 0;
                            if (isSelect)// 取消选择
                                flag = 1;
                            else
                                // 选择
                                flag = 0;

                            // onMineStudentListener must be non-null here, or the tap throws.
                            onMineStudentListener.onSelectListener(position, flag);
                        }
                    });
        } else {
            // Collapsed rows skip all binding; a listener set on an earlier bind stays attached,
            // but the row cannot be tapped while it is GONE.
            holder.rlitem.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * Callback receiving the tapped row's position and 1 or 0 for its selection state at tap time.
     */
    public interface OnMineStudentListener {

        void onSelectListener(int index, int select);

    }

    private class ViewHolder {

        private CircleImageView ivAvatar;
        private TextView tvName;
        private ImageView ivSelect;

        private RelativeLayout rlitem;
    }

}
