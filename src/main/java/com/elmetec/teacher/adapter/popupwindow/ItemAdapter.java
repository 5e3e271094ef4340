/*
 * Minimal adapter for a popup list: each string becomes one row of text, and the row's position
 * serves as its id.
 */
package com.elmetec.teacher.adapter.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmetec.teacher.R;

import java.util.ArrayList;

/**
 * 底部弹出列表的一行文字
 */
public class ItemAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> items;

    public ItemAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces only the list reference; the popup redraws once notifyDataSetChanged is called.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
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
        // The recycled row is reused when one is given, and only its text is rewritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.popupwindow_lv_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvItem)).setText(items.get(position));
        return convertView;
    }
}
