package com.elmetec.teacher.adapter.create;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.Book;

import java.util.ArrayList;

/**
 * 曲库左侧的书目列表：选中的一项高亮，书中已选曲目数显示在角标上
 */
public class BookAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Book> books;
    private int selectIndex;

    public BookAdapter(Context context, ArrayList<Book> books) {
        this.context = context;
        this.books = books;
    }

    public void setBooks(ArrayList<Book> books) {
        this.books = books;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.create_library_book_item, parent, false);
        }
        Book book = books.get(position);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        tvName.setText(book.getName());
        boolean selected = position == selectIndex;
        tvName.setTextColor(ContextCompat.getColor(context, selected ? R.color._86af49 : R.color._4a4a4a));
        convertView.setBackgroundResource(selected ? R.color._ffffff : R.color._f5f5f5);
        TextView tvSize = (TextView) convertView.findViewById(R.id.tvSize);
        tvSize.setText(String.valueOf(book.getMusicSelectSize()));
        tvSize.setVisibility(book.getMusicSelectSize() > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
