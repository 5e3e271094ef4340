/*
 * Represents one student in the teacher's roster. The JSON constructor reads profile and task
 * fields from a JSON object and decodes the two free-text names through ValueUtil. It leaves
 * province, city, area and the select flag at their defaults for other code to set. The whole
 * object is Parcelable, including the three nested region objects, so writeToParcel and the Parcel
 * constructor must keep the same field order and types.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elmetec.teacher.util.ValueUtil;

import org.json.JSONObject;

/**
 * 学生
 */
public class Student implements Parcelable {

    private int id;
    /**
     * Name, avatar and remark name start empty, so a default student has no null text; the JSON
     * constructor then replaces them with what optString and decode return.
     */
    private String name = "";
    private String avatar = "";
    private String remarkName = "";
    /**
     * 1 学生申请待老师处理，2 已绑定，4 待处理、可删除
     */
    private int flag;
    /**
     * 2 已接受
     */
    private int accept;
    /**
     * 0 男，1 女，其他未填写
     */
    private int gender = 2;
    private String phone;
    private String birthday;
    /**
     * 任务中已提交的曲目数
     */
    private int completed;
    /**
     * 0 可提醒
     */
    private int remindStatus;
    /**
     * Selection state for the screen only: never read from JSON, but carried through the parcel as
     * one byte.
     */
    private boolean select;
    /**
     * Placeholders so that getProvince, getCity and getArea are non-null on a new student; the
     * JSON constructor does not set them.
     */
    private Province province = new Province();
    private City city = new City();
    private Area area = new Area();

    public Student() {
    }

    public Student(JSONObject json) {
        // decode is applied only to name and remarkName; avatar, phone and birthday are stored as
        // received.
        ValueUtil valueUtil = new ValueUtil();
        // The id comes from the studentId key, not id; optInt gives 0 when it is missing.
        id = json.optInt("studentId");
        name = valueUtil.decode(json.optString("name"));
        avatar = json.optString("avatar");
        remarkName = valueUtil.decode(json.optString("remarkName"));
        flag = json.optInt("flag");
        accept = json.optInt("accept");
        // Falls back to 2 when gender is absent, the same value as the field default.
        gender = json.optInt("gender", 2);
        phone = json.optString("phone");
        birthday = json.optString("birthday");
        completed = json.optInt("completed");
        remindStatus = json.optInt("remindStatus");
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getAccept() {
        return accept;
    }

    public void setAccept(int accept) {
        this.accept = accept;
    }

    public int getGender() {
        return gender;
    }

    public String getPhone() {
        return phone;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getCompleted() {
        return completed;
    }

    public int getRemindStatus() {
        return remindStatus;
    }

    public void setRemindStatus(int remindStatus) {
        this.remindStatus = remindStatus;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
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
        // Parcel layout: the ints and strings in the order below, then select as a byte, then the
        // three region objects. Any new field must go at the same place in both this method and
        // the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(remarkName);
        dest.writeInt(flag);
        dest.writeInt(accept);
        dest.writeInt(gender);
        dest.writeString(phone);
        dest.writeString(birthday);
        dest.writeInt(completed);
        dest.writeInt(remindStatus);
        // The flag is stored as a byte, 1 for true, and read back as true for any non-zero byte.
        dest.writeByte(select ? (byte) 1 : (byte) 0);
        // Each region object is written with its class name, so the reader needs a class loader
        // that can find that class.
        dest.writeParcelable(province, flags);
        dest.writeParcelable(city, flags);
        dest.writeParcelable(area, flags);
    }

    protected Student(Parcel in) {
        id = in.readInt();
        name = in.readString();
        avatar = in.readString();
        remarkName = in.readString();
        flag = in.readInt();
        accept = in.readInt();
        gender = in.readInt();
        phone = in.readString();
        birthday = in.readString();
        completed = in.readInt();
        remindStatus = in.readInt();
        select = in.readByte() != 0;
        // readParcelable returns null if a null region was written, so after unparcelling these
        // may be null even though the fields start as placeholders.
        province = in.readParcelable(Province.class.getClassLoader());
        city = in.readParcelable(City.class.getClassLoader());
        area = in.readParcelable(Area.class.getClassLoader());
    }

    public static final Creator<Student> CREATOR = new Creator<Student>() {
        @Override
        public Student createFromParcel(Parcel in) {
            return new Student(in);
        }

        @Override
        public Student[] newArray(int size) {
            return new Student[size];
        }
    };
}
