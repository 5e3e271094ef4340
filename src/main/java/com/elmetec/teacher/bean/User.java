/*
 * Holds the signed-in teacher's profile and token. The JSON constructor reads the flat reply,
 * decodes the name through ValueUtil and spreads the six region keys into the nested Province,
 * City and Area objects. The setters let edited profile values replace these. The object is
 * Parcelable, writing the scalars first and the three region objects last, in the order the Parcel
 * constructor reads them back.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elmetec.teacher.util.ValueUtil;

import org.json.JSONObject;

/**
 * 教师用户（login.json、mine.json 的 data）
 */
public class User implements Parcelable {

    /**
     * Filled from the teacherId key.
     */
    private int teacher_id;
    private String token;
    private String alias;
    private String share;
    private String name = "";
    private String avatar = "";
    /**
     * 0 男，1 女，2 未填写
     */
    private int gender = 2;
    private String phone;
    /**
     * The JSON constructor writes into these placeholders through setNo and setName, so they must
     * exist before it runs; field initializers run before the constructor body, which guarantees
     * that.
     */
    private Province province = new Province();
    private City city = new City();
    private Area area = new Area();

    public User() {
    }

    public User(JSONObject json) {
        ValueUtil valueUtil = new ValueUtil();
        teacher_id = json.optInt("teacherId");
        token = json.optString("token");
        alias = json.optString("alias");
        share = json.optString("share");
        // Only the name is decoded; phone, avatar, token and the other strings are stored as
        // received.
        name = valueUtil.decode(json.optString("name"));
        avatar = json.optString("avatar");
        // A missing gender falls back to 2, the same as the field default.
        gender = json.optInt("gender", 2);
        phone = json.optString("phone");
        // Missing region numbers read as 0.
        province.setNo(json.optInt("provinceNo"));
        // The name passes through displace with "" and null as its other arguments, while Wrong
        // passes "null" and null; the same call is repeated for city and area.
        province.setName(valueUtil.displace(json.optString("provinceName"), "", null));
        city.setNo(json.optInt("cityNo"));
        city.setName(valueUtil.displace(json.optString("cityName"), "", null));
        area.setNo(json.optInt("areaNo"));
        area.setName(valueUtil.displace(json.optString("areaName"), "", null));
    }

    public int getTeacher_id() {
        return teacher_id;
    }

    public String getToken() {
        return token;
    }

    public String getAlias() {
        return alias;
    }

    public String getShare() {
        return share;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getPhone() {
        return phone;
    }

    public Province getProvince() {
        return province;
    }

    public void setProvince(Province province) {
        this.province = province;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout: id, token, alias, share, name, avatar, gender, phone, then the three region
        // objects; the reader below must follow it exactly.
        dest.writeInt(teacher_id);
        dest.writeString(token);
        dest.writeString(alias);
        dest.writeString(share);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeInt(gender);
        dest.writeString(phone);
        dest.writeParcelable(province, flags);
        dest.writeParcelable(city, flags);
        dest.writeParcelable(area, flags);
    }

    protected User(Parcel in) {
        teacher_id = in.readInt();
        token = in.readString();
        alias = in.readString();
        share = in.readString();
        name = in.readString();
        avatar = in.readString();
        gender = in.readInt();
        phone = in.readString();
        // A region written as null comes back null, replacing the placeholder.
        province = in.readParcelable(Province.class.getClassLoader());
        city = in.readParcelable(City.class.getClassLoader());
        area = in.readParcelable(Area.class.getClassLoader());
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
