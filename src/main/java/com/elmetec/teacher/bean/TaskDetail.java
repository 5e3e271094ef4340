/*
 * Carries two lists, wrongs and mbList, through a Parcel. It has no JSON parsing, so callers fill
 * it through the setters or by changing the lists the getters return, which are the live fields.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TaskDetail implements Parcelable {

    private ArrayList<Wrong>            wrongs = new ArrayList<>();
    private ArrayList<MusicWithBook>    mbList = new ArrayList<>();

    public TaskDetail() {
    }

    protected TaskDetail(Parcel in) {
        this.wrongs = in.createTypedArrayList(Wrong.CREATOR);
        this.mbList = in.createTypedArrayList(MusicWithBook.CREATOR);
    }

    public ArrayList<Wrong> getWrongs() {
        return wrongs;
    }

    public void setWrongs(ArrayList<Wrong> wrongs) {
        this.wrongs = wrongs;
    }

    public ArrayList<MusicWithBook> getMbList() {
        return mbList;
    }

    public void setMbList(ArrayList<MusicWithBook> mbList) {
        this.mbList = mbList;
    }

    public static final Creator<TaskDetail> CREATOR = new Creator<TaskDetail>() {
        @Override
        public TaskDetail createFromParcel(Parcel in) {
            return new TaskDetail(in);
        }

        @Override
        public TaskDetail[] newArray(int size) {
            return new TaskDetail[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // wrongs is written first and mbList second. TaskDetail(Parcel) rebuilds them in that
        // order with the Wrong and MusicWithBook creators.
        dest.writeTypedList(this.wrongs);
        dest.writeTypedList(this.mbList);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
