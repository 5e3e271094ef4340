/*
 * Binds books to rows that show a name and a cover image loaded by Glide. setBooks swaps the
 * backing list without redrawing, so the caller follows it with notifyDataSetChanged. getItemId is
 * only the position, so ids do not stay stable when the list changes.
 */
package com.elmetec.teacher.adapter.mine.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.Book;

import java.util.ArrayList;

/**
 * 书：封面和书名
 */
public class SearchBookAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Book> books;

    public SearchBookAdapter(Context context, ArrayList<Book> books) {
        this.context = context;
        this.books = books;
    }

    public void setBooks(ArrayList<Book> books) {
        this.books = books;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the widget offers no recycled one; otherwise the old row's
        // views are overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mine_music_search_book_item, parent, false);
        }
        Book book = books.get(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(book.getName());
        // def_cover is shown while the cover loads and again if the load fails.
        Glide.with(context).load(book.getCover())
                .apply(new RequestOptions().placeholder(R.mipmap.def_cover).error(R.mipmap.def_cover))
                .into((ImageView) convertView.findViewById(R.id.ivCover));
        return convertView;
    }
}
