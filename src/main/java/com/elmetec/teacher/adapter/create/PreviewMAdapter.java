/*
 * Renders a read-only preview list of music-with-book pairs, one row per pair showing the music
 * name and the book name. There are no setters or listeners, so the list given to the constructor
 * is the only data source. Changes to that list appear only after the caller notifies the adapter.
 */
package com.elmetec.teacher.adapter.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.MusicWithBook;

import java.util.ArrayList;

public class PreviewMAdapter extends BaseAdapter {
    private ArrayList<MusicWithBook> mInventories = new ArrayList<>();
    private LayoutInflater inflater;

    public PreviewMAdapter(Context context, ArrayList<MusicWithBook> mInventories) {
        this.inflater = LayoutInflater.from(context);
        this.mInventories = mInventories;
    }

    @Override
    public int getCount() {
        return mInventories.size();
    }

    @Override
    public Object getItem(int position) {
        return mInventories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The first bind inflates the row and caches its two text views in the tag. Later binds of
        // a recycled row take the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.create_preview_music_item, null);
            holder.tvMusic = (TextView) convertView.findViewById(R.id.tvMusic);
            holder.tvBook = (TextView) convertView.findViewById(R.id.tvBook);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each pair must have both a music and a book. A null name only skips the setText call for
        // that field.
        MusicWithBook mWithB = mInventories.get(position);
        String mName = mWithB.getMusic().getName();
        if (mName != null) {
            holder.tvMusic.setText(mName);
        }

        String bName = mWithB.getBook().getName();
        if (bName != null) {
            holder.tvBook.setText(bName);
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView tvMusic;
        private TextView tvBook;
    }
}
