/*
 * Feeds a list of groups to a list widget, one row per group showing its name, with a check mark
 * only on the row whose position equals index. The caller swaps the list with setGroups and moves
 * the mark with setIndex. Neither setter redraws anything, so notifyDataSetChanged must follow for
 * the change to appear.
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
 * 选择班级对话框中的班级，选中的一项打勾
 */
public class StuDetGroupsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Group> groups;
    /**
     * Position of the checked row; a value outside 0..size-1, such as -1, leaves every row
     * unchecked.
     */
    private int index;

    public StuDetGroupsAdapter(Context context, ArrayList<Group> groups, int index) {
        this.context = context;
        this.groups = groups;
        this.index = index;
    }

    public void setGroups(ArrayList<Group> groups) {
        this.groups = groups;
    }

    public void setIndex(int index) {
        this.index = index;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.stu_det_groups_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvName)).setText(groups.get(position).getName());
        // INVISIBLE rather than GONE keeps the mark's space so names stay aligned; it is set on
        // every bind because a recycled row may still show the previous row's mark.
        convertView.findViewById(R.id.ivSelect).setVisibility(position == index ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
