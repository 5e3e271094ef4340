/*
 * Shows a list of music entries, each with its name and an add icon whose color and image follow
 * the entry's selected flag. The adapter only renders that flag. A tap asks the listener to set
 * the opposite state for that position. The listener is expected to update the music objects and
 * refresh the list, and getView then redraws the row. The list is kept by reference, so the
 * caller's edits appear on the next refresh.
 */
package com.elmetec.teacher.adapter.create;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.Music0;

import java.util.ArrayList;

public class MusicAdapter extends BaseAdapter {
    private ArrayList<Music0> musics = new ArrayList<>();
    private LayoutInflater inflater;
    private OnMusicAdapterListener onMusicAdapterListener;
    /**
     * Used to resolve the text colors in getView.
     */
    private Context context;

    public MusicAdapter(Context context, ArrayList<Music0> musics) {
        this.context=context;
        this.inflater = LayoutInflater.from(context);
        this.musics = musics;
    }

    public void setMusics(ArrayList<Music0> musics) {
        this.musics = musics;
    }

    public void setOnMusicAdapterListener(OnMusicAdapterListener onMusicAdapterListener) {
        this.onMusicAdapterListener = onMusicAdapterListener;
    }

    @Override
    public int getCount() {
        return musics.size();
    }

    @Override
    public Object getItem(int position) {
        return musics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.create_library_music_item, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.ivAdd = (ImageView) convertView.findViewById(R.id.ivAdd);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        Music0 music = musics.get(position);
        holder.tvName.setText(music.getName());
        // Both branches set the text color and the icon, so a recycled row never keeps the
        // previous entry's look.
        if(music.isSelect()) {
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color._86af49));
            holder.ivAdd.setImageResource(R.mipmap.check);
        }else{
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color._6c6c6c));
            holder.ivAdd.setImageResource(R.drawable.s_100r_9b9b9b);
        }
        holder.ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while no listener is registered.
                if(onMusicAdapterListener != null){
                    // The flag is read when the tap happens, not at bind time. For example, a
                    // selected entry asks for false.
                    onMusicAdapterListener.onSelect(position,!music.isSelect());
                }
            }
        });

        return convertView;
    }

    private class ViewHolder{
        private TextView tvName;
        private ImageView ivAdd;
    }


    public interface OnMusicAdapterListener{
        // 点击标记
        void onSelect(int position,boolean select);
    }
}
