/*
 * Adapter listing groups in the group management list, each row showing a name and its student
 * count.
 */
package com.elmetec.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.Group;

import java.util.ArrayList;

/**
 * 班级管理中的班级：名称和人数
 */
public class MineGroupAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Group> groups;

    public MineGroupAdapter(Context context, ArrayList<Group> groups) {
        this.context = context;
        this.groups = groups;
    }

    /**
     * Only swaps the list reference; rows redraw only after notifyDataSetChanged.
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
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and only rows with no view to reuse are inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mine_administer_item, parent, false);
        }
        Group group = groups.get(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(group.getName());
        ((TextView) convertView.findViewById(R.id.tvTotal)).setText(group.getStudents().size() + "");
        return convertView;
    }
}
