/*
 * A province as one node in the region tree. Its number and name come from a JSON object or from
 * setters, and its cities list is filled afterwards by other code. It is Parcelable, writing no,
 * name and then the cities list, which the Parcel constructor reads back in that order using
 * City.CREATOR.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 省份；城市由 UserBusinessImpl.getAddress 填入
 */
public class Province implements Parcelable {

    private int no;
    private String name;
    /**
     * Empty by default and not read by the JSON constructor, so a freshly parsed province has no
     * cities until they are set or added.
     */
    private ArrayList<City> cities = new ArrayList<>();

    /**
     * Used as an empty placeholder, for example as the default in User and Student; it has number
     * 0 and a null name.
     */
    public Province() {
    }

    public Province(JSONObject json) {
        this.no = json.optInt("no");
        // optString gives an empty string, not null, when name is absent.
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

    public ArrayList<City> getCities() {
        return cities;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(no);
        dest.writeString(name);
        dest.writeTypedList(cities);
    }

    protected Province(Parcel in) {
        no = in.readInt();
        name = in.readString();
        // A null cities list written with writeTypedList comes back null, not empty.
        cities = in.createTypedArrayList(City.CREATOR);
    }

    public static final Creator<Province> CREATOR = new Creator<Province>() {
        @Override
        public Province createFromParcel(Parcel in) {
            return new Province(in);
        }

        @Override
        public Province[] newArray(int size) {
            return new Province[size];
        }
    };
}
