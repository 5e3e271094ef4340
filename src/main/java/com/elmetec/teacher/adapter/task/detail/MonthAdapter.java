/*
 * Lists month strings and marks the one at monthIndex by text color alone. The owner moves the
 * mark with setMonthIndex and then calls notifyDataSetChanged. The list is fixed at construction,
 * but changes made to that same list object appear on the next redraw.
 */
package com.elmetec.teacher.adapter.task.detail;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmetec.teacher.R;

import java.util.ArrayList;

/**
 * 已到期作业的月份列表（"yyyy年MM月"），选中的月份高亮
 */
public class MonthAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> months;
    /**
     * An index outside the list leaves every month in the normal color.
     */
    private int monthIndex;

    public MonthAdapter(Context context, ArrayList<String> months, int monthIndex) {
        this.context = context;
        this.months = months;
        this.monthIndex = monthIndex;
    }

    public void setMonthIndex(int monthIndex) {
        this.monthIndex = monthIndex;
    }

    @Override
    public int getCount() {
        return months.size();
    }

    @Override
    public Object getItem(int position) {
        return months.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.task_maturity_month_item, parent, false);
        }
        TextView tvMonth = (TextView) convertView.findViewById(R.id.tvMonth);
        tvMonth.setText(months.get(position));
        // Set for every row, selected or not, because recycled rows keep their previous color.
        tvMonth.setTextColor(ContextCompat.getColor(context, position == monthIndex ? R.color._86af49 : R.color._4a4a4a));
        return convertView;
    }
}
