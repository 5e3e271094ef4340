/*
 * Specialises the counting list for books: each row shows the book name, and its badge shows the
 * selected-music count stored on the book.
 */
package com.elmetec.teacher.adapter.create;

import android.content.Context;

import com.elmetec.teacher.bean.Book;

import java.util.ArrayList;

/**
 * 曲库左侧的书目列表，角标为书中已选曲目数
 */
public class BookAdapter extends SelectCountAdapter<Book> {

    public BookAdapter(Context context, ArrayList<Book> books) {
        super(context, books);
    }

    public void setBooks(ArrayList<Book> books) {
        setItems(books);
    }

    @Override
    String name(Book book) {
        return book.getName();
    }

    @Override
    int selected(Book book) {
        return book.getMusicSelectSize();
    }
}
