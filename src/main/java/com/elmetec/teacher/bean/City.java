/*
 * City record holding a number, a name and its list of districts, built from JSON or rebuilt from
 * a Parcel.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 城市；区县由 UserBusinessImpl.getAddress 填入
 */
public class City implements Parcelable {

    private int no;
    private String name;
    private ArrayList<Area> areas = new ArrayList<>();

    public City() {
    }

    public City(JSONObject json) {
        this.no = json.optInt("no");
        // The JSON constructor reads only no and name; areas stays an empty list until setAreas is
        // called.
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

    public ArrayList<Area> getAreas() {
        return areas;
    }

    public void setAreas(ArrayList<Area> areas) {
        this.areas = areas;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(no);
        dest.writeString(name);
        // Written after the two plain fields, in the order the Parcel constructor reads them;
        // areas is a typed list rebuilt with Area.CREATOR.
        dest.writeTypedList(areas);
    }

    protected City(Parcel in) {
        no = in.readInt();
        name = in.readString();
        areas = in.createTypedArrayList(Area.CREATOR);
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
