/*
 * Lists groups. Each row holds a title and a nested NoScrollListView of the group's students,
 * backed by a fresh MineStuAdapter. Tapping a student opens DetailActivity with that group and
 * student as extras. Long-pressing a student whose accept value is not 2 asks for confirmation in
 * a MyDialog, then calls acceptStudent with 1 on a new thread. On status 0 the student is removed
 * from the group's list, llNone is toggled and the whole group list is redrawn. The context must
 * be an Activity, and setLlNone must be called before any removal can succeed.
 */
package com.elmetec.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.mine.student.DetailActivity;
import com.elmetec.teacher.bean.Group;
import com.elmetec.teacher.bean.Student;
import com.elmetec.teacher.business.businessImpl.TeacherBusinessImpl;
import com.elmetec.teacher.widget.MyDialog;
import com.elmetec.teacher.widget.NoScrollListView;

import java.util.ArrayList;

public class MineStuGroAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private ArrayList<Group> groups = new ArrayList<Group>();

    /**
     * Passed unchanged to every nested MineStuAdapter.
     */
    private int teacherId;

    /**
     * Result of the latest removal request; only 0 counts as success. A single field is shared by
     * requests from every group row.
     */
    private int status;

    /**
     * Made visible when the group just changed has no students left, and hidden otherwise. It
     * reflects only that one group, not all groups.
     */
    private LinearLayout llNone;

    public MineStuGroAdapter(Context context, ArrayList<Group> groups, int teacherId) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.groups = groups;
        this.teacherId = teacherId;
    }

    public void setGroups(ArrayList<Group> groups) {
        this.groups = groups;
    }

    public void setLlNone(LinearLayout llNone) {
        this.llNone = llNone;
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
            convertView = inflater.inflate(R.layout.mine_gro_item, null);
            holder.tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);
            holder.lvStudents = (NoScrollListView) convertView.findViewById(R.id.lvStudents);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Group group = groups.get(position);
        // The same list object goes to the nested adapter, so removing from it here changes what
        // that adapter shows.
        final ArrayList<Student> students = group.getStudents();

        holder.tvGroup.setText(group.getName());
        // A new nested adapter is built on every bind, so a recycled group row always shows the
        // current group's students.
        MineStuAdapter stuAdapter = new MineStuAdapter(context, students, teacherId);
        holder.lvStudents.setAdapter(stuAdapter);
        holder.lvStudents.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // pos indexes the nested list in the order the nested adapter shows it, so
                // students.get(pos) is the tapped student.
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("group", group);
                intent.putExtra("student", students.get(pos));
                context.startActivity(intent);

            }

        });

        holder.lvStudents.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {

                // Guards against an empty or null student list, where there is nothing to remove;
                // the press is still consumed.
                if (students != null && students.size() > 0) {

                    // Students with accept 2 are not offered for removal: the long press is
                    // consumed and no dialog opens.
                    if (students.get(pos).getAccept() == 2) {
                        return true;
                    }

                    // The position is captured for the dialog and thread callbacks, which run
                    // after this method returns.
                    final int index = pos;
                    final MyDialog dialog = new MyDialog(context,
                            R.style.MyDialog);
                    dialog.setContent(context.getResources().getString(
                            R.string.dialog_delete_student));
                    // Cancel only closes the dialog; no request is made.
                    dialog.setNegative(
                            context.getResources().getString(R.string.none),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.setPositive(
                            context.getResources().getString(R.string.define),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The dialog closes before the request starts; the list
                                    // changes only once the result arrives.
                                    dialog.dismiss();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Called off the UI thread with the student's id and
                                                // the value 1.
                                                status = TeacherBusinessImpl
                                                        .getInstance(context).acceptStudent(students.get(index).getId(), 1);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // -1 stands for no answer, so nothing is removed.
                                                status = -1;
                                            } finally {
                                                ((Activity) context)
                                                        .runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Only status 0 changes the data. For example,
                                                                // removing the last of one student leaves size 0, so
                                                                // llNone becomes visible.
                                                                if (status == 0) {
                                                                    students.remove(index);
                                                                    if (students.size() == 0) {
                                                                        llNone.setVisibility(View.VISIBLE);
                                                                    } else {
                                                                        llNone.setVisibility(View.GONE);
                                                                    }
                                                                    // Redrawing the outer list rebuilds each nested
                                                                    // adapter from the now shorter list.
                                                                    MineStuGroAdapter.this.notifyDataSetChanged();
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    }).start();
                                }
                            });
                    dialog.show();
                }
                // Returning true consumes the long press, so the item click listener does not also
                // open DetailActivity.
                return true;
            }

        });

        return convertView;
    }

    private class ViewHolder {
        private TextView tvGroup;
        private NoScrollListView lvStudents;
    }

}
