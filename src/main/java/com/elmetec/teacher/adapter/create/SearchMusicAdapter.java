/*
 * Shows search results as music-with-book pairs, each row with the music name, the book name and a
 * selection icon. The adapter only renders the selected flag stored on each music object. A tap
 * reports the position and the wanted new state to the listener, which owns both the change and
 * the refresh. The result list is kept by reference and can be replaced with setMusics, followed
 * by a notify from the caller.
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
import com.elmetec.teacher.bean.Book;
import com.elmetec.teacher.bean.Music0;
import com.elmetec.teacher.bean.MusicWithBook;

import java.util.ArrayList;

public class SearchMusicAdapter extends BaseAdapter {
    private ArrayList<MusicWithBook> musics = new ArrayList<>();
    private LayoutInflater inflater;
    private OnSelectListener onSelectListener;
    /**
     * Used to resolve the text colors in getView.
     */
    private Context context;

    public SearchMusicAdapter(Context context, ArrayList<MusicWithBook> musics) {
        this.context=context;
        this.inflater = LayoutInflater.from(context);
        this.musics = musics;
    }

    public void setMusics(ArrayList<MusicWithBook> musics) {
        this.musics = musics;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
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
            // A new row is inflated and its three views are cached in the tag. Recycled rows reuse
            // that holder.
            convertView = inflater.inflate(R.layout.create_search_music_item, null);
            holder.tvMusic = (TextView) convertView.findViewById(R.id.tvMusic);
            holder.tvBook = (TextView) convertView.findViewById(R.id.tvBook);
            holder.ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        MusicWithBook mWithB = musics.get(position);

        Music0 music = mWithB.getMusic();
        holder.tvMusic.setText(music.getName());

        Book book = mWithB.getBook();
        holder.tvBook.setText(book.getName());

        // Both branches set the text color and the icon, so a recycled row always reflects the
        // entry it now shows.
        if(music.isSelect()){
            holder.tvMusic.setTextColor(ContextCompat.getColor(context,R.color._86af49));
            holder.ivSelect.setImageResource(R.mipmap.check);
        }else{
            holder.tvMusic.setTextColor(ContextCompat.getColor(context,R.color._4a4a4a));
            holder.ivSelect.setImageResource(R.mipmap.circe);
        }

        // The position and target state are fixed at bind time. A row bound as unselected sends
        // true on tap, even if its flag changed later, until the list is refreshed and the row is
        // bound again.
        final int index = position;
        final boolean select = !music.isSelect();
        holder.ivSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set before any tap, because it is called directly.
                onSelectListener.onSelect(index,select);
            }
        });

        return convertView;
    }

    private class ViewHolder{
        private TextView tvMusic;
        private TextView tvBook;
        private ImageView ivSelect;
    }

    public interface OnSelectListener {
        void onSelect(int position, boolean select);
    }
}
