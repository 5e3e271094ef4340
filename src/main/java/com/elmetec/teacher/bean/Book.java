/*
 * Book record that starts from a JSON entry and then gathers paging state, loaded music and a
 * selected count as the screen loads pages. It is Parcelable, so all of that, including the loaded
 * music list, travels with it between components.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elmetec.teacher.util.ValueUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 教材（曲库中的书）；也从曲目条目中读出其所属的书
 */
public class Book implements Parcelable {

    private int id;
    private String name;
    private String cover;
    /**
     * 列表总数
     */
    private int total;
    /**
     * 已加载到的曲目页码，1 表示尚未加载
     */
    private int musicPage = 1;
    /**
     * There is no setter for this list; loaders add to the list returned by getMusics.
     */
    private ArrayList<Music0> musics = new ArrayList<>();
    /**
     * 本书中已选曲目数
     */
    private int musicSelectSize;

    public Book() {
    }

    public Book(JSONObject json) {
        ValueUtil valueUtil = new ValueUtil();
        // Only id, name and cover come from JSON; total, paging, music and the selected count keep
        // their defaults until set.
        id = json.optInt("catalogId");
        // The title is passed through ValueUtil.displace with "null" and null as its other two
        // arguments.
        name = valueUtil.displace(json.optString("catalogTitle"), "null", null);
        cover = json.optString("cover");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getMusicPage() {
        return musicPage;
    }

    public void setMusicPage(int musicPage) {
        this.musicPage = musicPage;
    }

    public ArrayList<Music0> getMusics() {
        return musics;
    }

    public int getMusicSelectSize() {
        return musicSelectSize;
    }

    public void setMusicSelectSize(int musicSelectSize) {
        this.musicSelectSize = musicSelectSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads; musics goes as a typed list
        // rebuilt with Music0.CREATOR.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeInt(total);
        dest.writeInt(musicPage);
        dest.writeTypedList(musics);
        dest.writeInt(musicSelectSize);
    }

    protected Book(Parcel in) {
        id = in.readInt();
        name = in.readString();
        cover = in.readString();
        total = in.readInt();
        musicPage = in.readInt();
        musics = in.createTypedArrayList(Music0.CREATOR);
        musicSelectSize = in.readInt();
    }

    public static final Creator<Book> CREATOR = new Creator<Book>() {
        @Override
        public Book createFromParcel(Parcel in) {
            return new Book(in);
        }

        @Override
        public Book[] newArray(int size) {
            return new Book[size];
        }
    };
}
