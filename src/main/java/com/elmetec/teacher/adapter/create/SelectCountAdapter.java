/*
 * Shared base for the left-hand category lists: subclasses supply a row label through name and a
 * count through selected, and getView draws both. It highlights the row at selectIndex and shows
 * the count as a badge. The list and the selection are replaced by setItems and setSelectIndex,
 * which only store values, so the owner calls notifyDataSetChanged afterwards.
 */
package com.elmetec.teacher.adapter.create;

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
 * 布置作业时左侧的分类列表（书、班级）：选中的一项高亮，其中已选的数目显示在角标上
 */
abstract class SelectCountAdapter<T> extends BaseAdapter {

    private Context context;
    private ArrayList<T> items;
    /**
     * Defaults to 0, so the first row is highlighted until setSelectIndex is called.
     */
    private int selectIndex;

    SelectCountAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
    }

    abstract String name(T item);

    abstract int selected(T item);

    void setItems(ArrayList<T> items) {
        this.items = items;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.create_library_book_item, parent, false);
        }
        T item = items.get(position);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        tvName.setText(name(item));
        // Text color and background are set in both branches because convertView may come from a
        // row that was highlighted before.
        boolean current = position == selectIndex;
        tvName.setTextColor(ContextCompat.getColor(context, current ? R.color._86af49 : R.color._4a4a4a));
        convertView.setBackgroundResource(current ? R.color._ffffff : R.color._f5f5f5);
        TextView tvSize = (TextView) convertView.findViewById(R.id.tvSize);
        tvSize.setText(String.valueOf(selected(item)));
        // A count of 0 hides the badge with GONE, so it takes no space.
        tvSize.setVisibility(selected(item) > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
