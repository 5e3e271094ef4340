/*
 * District record with a number and a name, built from JSON or rebuilt from a Parcel when passed
 * between Android components.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 区县
 */
public class Area implements Parcelable {

    private int no;
    private String name;

    public Area() {
    }

    public Area(JSONObject json) {
        // Missing keys give 0 and an empty string.
        this.no = json.optInt("no");
        this.name = json.optString("name");
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order; a new field must be added at
        // the same place in both.
        dest.writeInt(no);
        dest.writeString(name);
    }

    protected Area(Parcel in) {
        no = in.readInt();
        name = in.readString();
    }

    public static final Creator<Area> CREATOR = new Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel in) {
            return new Area(in);
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };
}
