/*
 * Pairs a Music0 with a Book in one Parcelable. Both start as new empty instances, can be replaced
 * through setters, and are written and read back as nested parcelables in music-then-book order.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 曲目 - 书
 */
public class MusicWithBook implements Parcelable {

    private Music0 music = new Music0();
    private Book book = new Book();

    @Override
    public String toString() {
        return "MusicWithBook{" +
                "music=" + music +
                ", book=" + book +
                '}';
    }

    public MusicWithBook() {
    }

    public Music0 getMusic() {
        return music;
    }

    public void setMusic(Music0 music) {
        this.music = music;
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each object's class, and the reader needs the matching class
        // loader to rebuild it; music must stay ahead of book on both sides.
        dest.writeParcelable(this.music, flags);
        dest.writeParcelable(this.book, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected MusicWithBook(Parcel in) {
        // A null written for either field comes back as null here, replacing the default empty
        // instance.
        this.music = in.readParcelable(Music0.class.getClassLoader());
        this.book = in.readParcelable(Book.class.getClassLoader());
    }

    public static final Creator<MusicWithBook> CREATOR = new Creator<MusicWithBook>() {
        @Override
        public MusicWithBook createFromParcel(Parcel in) {
            return new MusicWithBook(in);
        }

        @Override
        public MusicWithBook[] newArray(int size) {
            return new MusicWithBook[size];
        }
    };
}
