/*
 * Book list for the music library that reuses BookAdapter's highlight and badge; setBookIndex
 * simply forwards to setSelectIndex.
 */
package com.elmetec.teacher.adapter.mine.music;

import android.content.Context;

import com.elmetec.teacher.adapter.create.BookAdapter;
import com.elmetec.teacher.bean.Book;

import java.util.ArrayList;

/**
 * 我的曲库中的书目列表，与布置作业时的书目列表相同
 */
public class LVBookAdapter extends BookAdapter {

    public LVBookAdapter(Context context, ArrayList<Book> books) {
        super(context, books);
    }

    public void setBookIndex(int bookIndex) {
        setSelectIndex(bookIndex);
    }
}
