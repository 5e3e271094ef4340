/*
 * Lists wrong items as rows of a colored count badge and a title. getView reuses a tagged
 * ViewHolder, writes the Wrong's size as the badge number and picks the badge background by
 * matching either its id or its name.
 */
package com.elmetec.teacher.adapter.task.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.Wrong;

import java.util.ArrayList;

public class WrongAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<Wrong> wrongs = new ArrayList<>();

    public WrongAdapter(Context context, ArrayList<Wrong> wrongs) {
        this.inflater = LayoutInflater.from(context);
        this.wrongs = wrongs;
    }

    /**
     * Read by reference; replacing the list here needs notifyDataSetChanged before the list view
     * redraws.
     */
    public void setWrongs(ArrayList<Wrong> wrongs) {
        this.wrongs = wrongs;
    }

    @Override
    public int getCount() {
        return wrongs.size();
    }

    @Override
    public Object getItem(int position) {
        return wrongs.get(position);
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

            convertView = this.inflater.inflate(R.layout.task_detail_wrong_item, null);
            viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // position comes from the list view and indexes wrongs directly, so it must be below the
        // size reported by getCount.
        Wrong wrong = wrongs.get(position);

        // 填充数字
        String size = String.valueOf(wrong.getSize());
        viewHolder.tvNumber.setText(size);

        // Each branch accepts the id or the name and the first match wins: id 1 takes the first
        // drawable even when the name belongs to a later branch, so id 1 with name 节奏 still gets
        // _fc9a9a_filling_100r.
        if ((wrong.getId() == 1) || "音准".equals(wrong.getName())) {
            viewHolder.tvNumber.setBackgroundResource(R.drawable._fc9a9a_filling_100r);
        } else if ((wrong.getId() == 2) || "节奏".equals(wrong.getName())) {
            viewHolder.tvNumber.setBackgroundResource(R.drawable._ffb366_filling_100r);
        } else if ((wrong.getId() == 3) || "指法".equals(wrong.getName())) {
            viewHolder.tvNumber.setBackgroundResource(R.drawable.f_100r_bfd158);
        } else if ((wrong.getId() == 4) || "表情记号".equals(wrong.getName())) {
            viewHolder.tvNumber.setBackgroundResource(R.drawable._99dcff_filling_100r);
        } else if ((wrong.getId() == 5) || "升降记号".equals(wrong.getName())) {
            viewHolder.tvNumber.setBackgroundResource(R.drawable._9aadfe_filling_100r);
        } else {
            // Ids and names outside the five known pairs, including a null name, fall through to
            // the _86af49 drawable.
            viewHolder.tvNumber.setBackgroundResource(R.drawable.f_100r_86af49);
        }

        // 填充标题
        viewHolder.tvTitle.setText(wrong.getName());

        return convertView;
    }

    private class ViewHolder {
        private TextView tvNumber;
        private TextView tvTitle;
    }
}
