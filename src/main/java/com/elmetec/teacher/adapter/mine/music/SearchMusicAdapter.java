/*
 * Shows search results, each a music entry paired with its book, as rows holding the music name
 * and the book name. The list is held by reference from the constructor or setMusics. setMusics
 * does not notify the view, so the caller has to call notifyDataSetChanged afterwards for a new
 * result list to appear. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.elmetec.teacher.adapter.mine.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.Book;
import com.elmetec.teacher.bean.Music0;
import com.elmetec.teacher.bean.MusicWithBook;

import java.util.ArrayList;

public class SearchMusicAdapter extends BaseAdapter {

    private ArrayList<MusicWithBook> musics = new ArrayList<>();
    private LayoutInflater inflater;

    public SearchMusicAdapter(Context context, ArrayList<MusicWithBook> musics) {
        inflater=LayoutInflater.from(context);
        this.musics = musics;
    }

    public void setMusics(ArrayList<MusicWithBook> musics) {
        this.musics = musics;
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
        if (convertView==null){
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.mine_music_search_music_item,null);
            holder.tvMusic= (TextView) convertView.findViewById(R.id.tvMusic);
            holder.tvBook= (TextView) convertView.findViewById(R.id.tvBook);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Each MusicWithBook must carry a non-null music and book, because both are dereferenced
        // below with no check.
        MusicWithBook mWithB = musics.get(position);
        Music0 music = mWithB.getMusic();
        // A null name skips setText, which leaves the text view's current content in place.
        if (music.getName()!=null){
            holder.tvMusic.setText(music.getName());
        }
        Book book = mWithB.getBook();
        // The same null rule applies to the book name.
        if (book.getName()!=null){
            holder.tvBook.setText(book.getName());
        }
        return convertView;
    }

    private class ViewHolder{
        private TextView tvMusic;
        private TextView tvBook;
    }
}
