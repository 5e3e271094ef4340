/*
 * Supplies one dot per step of a progress grid: getCount returns max, and getView picks the first
 * drawable for positions below current and the second for the rest, so with current 3 and max 5
 * the dots read filled, filled, filled, empty, empty.
 */
package com.elmetec.teacher.adapter.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elmetec.teacher.R;

public class ProgressAdapter extends BaseAdapter {
    /**
     * Number of leading positions drawn with the first drawable; any value at or above max fills
     * every dot.
     */
    private int current;        // 当前进度
    private int max;            // 最大值
    private LayoutInflater inflater;

    public ProgressAdapter(Context context, int current, int max) {
        this.inflater = LayoutInflater.from(context);
        this.current = current;
        this.max = max;
    }

    @Override
    public int getCount() {
        // One cell per unit of max; a max of zero yields an empty grid.
        return max;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = this.inflater.inflate(R.layout.task_progress_item, null);
            viewHolder.ivDots = (ImageView) convertView.findViewById(R.id.ivDots);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (position < current) {
            // 显示为绿色点
            viewHolder.ivDots.setImageResource(R.drawable.f_100r_b8e986);
        } else {
            // 显示为灰色点
            viewHolder.ivDots.setImageResource(R.drawable.f_100r_d8d8d8);
        }

        return convertView;
    }

    private class ViewHolder {
        private ImageView ivDots;
    }
}
