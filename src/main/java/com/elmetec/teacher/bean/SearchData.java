/*
 * Holds search results as two lists, books and pieces with their book. Both lists start empty, so
 * callers can add to them without a null check. The setters replace the list reference, so
 * whatever is passed in, null included, is what the getters return.
 */
package com.elmetec.teacher.bean;

import java.util.ArrayList;

/**
 * 搜索结果：书和曲目（曲目带其所属的书）
 */
public class SearchData {

    private ArrayList<Book> books = new ArrayList<>();
    private ArrayList<MusicWithBook> mbList = new ArrayList<>();

    public ArrayList<Book> getBooks() {
        return books;
    }

    public void setBooks(ArrayList<Book> books) {
        this.books = books;
    }

    public ArrayList<MusicWithBook> getMbList() {
        return mbList;
    }

    public void setMbList(ArrayList<MusicWithBook> mbList) {
        this.mbList = mbList;
    }
}
