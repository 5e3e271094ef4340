/*
 * Grid of books drawn exactly as SearchBookAdapter draws them, with a cover and a name.
 */
package com.elmetec.teacher.adapter.mine.music;

import android.content.Context;

import com.elmetec.teacher.bean.Book;

import java.util.ArrayList;

/**
 * 书目网格：封面和书名，与搜索结果中的书相同
 */
public class GVBookAdapter extends SearchBookAdapter {

    public GVBookAdapter(Context context, ArrayList<Book> books) {
        super(context, books);
    }
}
