/*
 * Lists student groups as collapsible sections. Each header shows the group name and student
 * count, and each body is a nested non-scrolling list of the group's students, built by a new
 * MineStudentAdapter on every bind. Tapping a header flips the group's show flag and shows or
 * hides the nested list, so the expanded state lives in the Group objects and survives row
 * recycling. Selection events from the nested adapter go to OnStudentListener with the group index
 * added.
 */
package com.elmetec.teacher.adapter.mine.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.adapter.MineStudentAdapter;
import com.elmetec.teacher.bean.Group;
import com.elmetec.teacher.widget.NoScrollListView;

import java.util.ArrayList;

public class Group2Adapter extends BaseAdapter {

    private ArrayList<Group> groups = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    public Group2Adapter(Context context, ArrayList<Group> groups) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    /**
     * Swaps the list reference without notifying; the caller must call notifyDataSetChanged to
     * redraw.
     */
    public void setGroups(ArrayList<Group> groups) {
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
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
            convertView = inflater.inflate(R.layout.mine_student_group_item, null);

            holder.llGroups = (LinearLayout) convertView.findViewById(R.id.llGroups);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvTotal = (TextView) convertView.findViewById(R.id.tvTotal);
            holder.ivShow = (ImageView) convertView.findViewById(R.id.ivShow);
            holder.llName = (LinearLayout) convertView.findViewById(R.id.llName);
            holder.lvStudent = (NoScrollListView) convertView.findViewById(R.id.lvStudent);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Group group = groups.get(position);
        // A final copy of the position, so the anonymous listeners below capture the group this
        // row was bound to.
        final int gIndex = position;
        // A group with the fixed name 待分组 and no students is hidden entirely. Once it has at least
        // one student, it shows like any other group.
        if (group.getName().equals("待分组") && group.getStudents().size() == 0) {
            holder.llGroups.setVisibility(View.GONE);
        } else {
            holder.llGroups.setVisibility(View.VISIBLE);
            String name = group.getName();
            if (name != null) {
                holder.tvName.setText(name);
            }
            // The count is shown as text; a group of 3 students shows "3".
            holder.tvTotal.setText(group.getStudents().size() + "");

            // A fresh adapter is built on every bind, so the nested list follows the group's
            // current students. The third argument is passed through unchanged.
            MineStudentAdapter studentAdapter = new MineStudentAdapter(context, group.getStudents(), true);
            studentAdapter.setOnMineStudentListener(new MineStudentAdapter.OnMineStudentListener() {
                @Override
                public void onSelectListener(int sIndex,int select) {
                    // onStudentListener is called with no null check, so it must be set before any
                    // student can be selected. Selecting student 2 in group 1, for example,
                    // reports onSelect(1, 2, select).
                    onStudentListener.onSelect(gIndex,sIndex,select);
                }
            });
            holder.lvStudent.setAdapter(studentAdapter);
            // Applies the stored flag, so a recycled row opens or closes to match this group
            // rather than the group it showed before.
            if (groups.get(gIndex).isShow()) {
                holder.lvStudent.setVisibility(View.VISIBLE);
            } else {
                holder.lvStudent.setVisibility(View.GONE);
            }

            // A final copy of the holder, so the click listener reaches this row's views.
            final ViewHolder holder1 = holder;
            holder.llName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is read from the list at click time and the new state is written
                    // back, so later binds restore it.
                    if (groups.get(gIndex).isShow()) {
                        holder1.lvStudent.setVisibility(View.GONE);
                        groups.get(gIndex).setShow(false);
                        holder1.ivShow.setImageResource(R.mipmap.group_arrow);
                    } else {
                        holder1.lvStudent.setVisibility(View.VISIBLE);
                        groups.get(gIndex).setShow(true);
                        holder1.ivShow.setImageResource(R.mipmap.group_arrow_down);
                    }
                }
            });
        }

        return convertView;
    }

    private class ViewHolder {
        private LinearLayout llGroups;
        private LinearLayout llName;
        private TextView tvName;
        private TextView tvTotal;
        private ImageView ivShow;
        private NoScrollListView lvStudent;
    }

    private OnStudentListener onStudentListener;
    /**
     * gIndex is the group's position in groups, and sIndex is the student's position in that
     * group's student list.
     */
    public interface OnStudentListener{
        void onSelect(int gIndex,int sIndex,int select);
    }
    public void setOnStudentListener(OnStudentListener onStudentListener){
        this.onStudentListener = onStudentListener;
    }
}
