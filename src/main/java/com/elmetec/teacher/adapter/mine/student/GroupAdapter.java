/*
 * Lists student groups as collapsible sections whose bodies are nested non-scrolling lists, each
 * driven by a new StudentAdapter on every bind. Student events become group-and-student index
 * pairs for OnStudentListener. Accepts come from the nested adapter, a tap on a student with flag
 * 2 calls onLookOver, and a long press on a student with flag 1 or 4 calls onReject. Expanded
 * state is kept in each Group's show flag, flipped by tapping the header, so it survives row
 * recycling.
 */
package com.elmetec.teacher.adapter.mine.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.Group;
import com.elmetec.teacher.widget.NoScrollListView;

import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter {

    private ArrayList<Group> groups = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    public GroupAdapter(Context context, ArrayList<Group> groups) {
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
            holder.llName = (LinearLayout) convertView.findViewById(R.id.llName);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvTotal = (TextView) convertView.findViewById(R.id.tvTotal);
            holder.ivShow = (ImageView) convertView.findViewById(R.id.ivShow);
            holder.lvStudent = (NoScrollListView) convertView.findViewById(R.id.lvStudent);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Group group = groups.get(position);
        // A final copy of the position, so every anonymous listener below reports the group this
        // row was bound to.
        final int gIndex = position;
        // A group with the fixed name 待分组 and no students is hidden. Once it has students, it
        // shows like any other group.
        if (group.getName().equals("待分组") && group.getStudents().size() == 0) {
            holder.llGroups.setVisibility(View.GONE);
        } else {
            holder.llGroups.setVisibility(View.VISIBLE);
            String name = group.getName();
            if (name != null) {
                holder.tvName.setText(name);
            }
            holder.tvTotal.setText(group.getStudents().size() + "");

            // A fresh adapter is built per bind, so the nested list reflects the group's current
            // students.
            StudentAdapter studentAdapter = new StudentAdapter(context, group.getStudents());
            studentAdapter.setOnAcceptListener(new StudentAdapter.OnAcceptListener() {
                @Override
                public void onAccept(int index) {
                    // Adds the group index to the student index from the nested adapter. The
                    // listener is called without a null check, so it must be set before a student
                    // can be accepted.
                    onStudentListener.onAccept(gIndex, index);
                }
            });
            holder.lvStudent.setAdapter(studentAdapter);
            // Applies the stored flag, so a recycled row matches this group's expanded state.
            if (groups.get(gIndex).isShow()) {
                holder.lvStudent.setVisibility(View.VISIBLE);
            } else {
                holder.lvStudent.setVisibility(View.GONE);
            }

            // Inside this listener, position is the student's index within the group and hides the
            // row position; gIndex supplies the group.
            holder.lvStudent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only flag 2 leads anywhere on a tap. Tapping student 0 with flag 2 in group
                    // 3 calls onLookOver(3, 0); any other flag does nothing.
                    if (group.getStudents().get(position).getFlag() == 2) {
                        onStudentListener.onLookOver(gIndex, position);
                    }
                }
            });
            holder.lvStudent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Flags 1 and 4 lead to onReject, and every other flag is ignored.
                    if (group.getStudents().get(position).getFlag() == 1 || group.getStudents().get(position).getFlag() == 4) {
                        onStudentListener.onReject(gIndex, position);
                    }
                    // Returns true for every long press, including those that call nothing, so the
                    // press is consumed and no item click follows it.
                    return true;
                }
            });

            // A final copy of the holder, so the header listener reaches this row's views.
            final ViewHolder holder1 = holder;
            holder.llName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is read from the list when the header is tapped, then flipped and
                    // written back, so later binds restore the new state.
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
     * Every method receives the group's position in groups and the student's position in that
     * group's student list.
     */
    public interface OnStudentListener {
        void onAccept(int gIndex, int sIndex);

        void onLookOver(int gIndex, int sIndex);

        void onReject(int gIndex, int sIndex);
    }

    /**
     * Must be called before the user can act on any student, because each callback above
     * dereferences the listener directly.
     */
    public void setOnStudentListener(OnStudentListener onStudentListener) {
        this.onStudentListener = onStudentListener;
    }
}
