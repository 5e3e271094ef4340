/*
 * Holds only the four identity fields of a student: id, name, avatar and remark name. The JSON
 * constructor reads the same keys as Student for these fields and decodes the two names through
 * ValueUtil. The class is Parcelable, and it writes and reads the four fields in the same order.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elmetec.teacher.util.ValueUtil;

import org.json.JSONObject;

/**
 * 作业中的学生
 */
public class Student2 implements Parcelable {

    private int id;
    /**
     * Empty defaults keep the text fields non-null on an object made with the no-argument
     * constructor.
     */
    private String name = "";
    private String avatar = "";
    private String remarkName = "";

    public Student2() {
    }

    public Student2(JSONObject json) {
        ValueUtil valueUtil = new ValueUtil();
        // Read from studentId; 0 when the key is absent.
        id = json.optInt("studentId");
        name = valueUtil.decode(json.optString("name"));
        // The avatar is kept as received; only the two names go through decode.
        avatar = json.optString("avatar");
        remarkName = valueUtil.decode(json.optString("remarkName"));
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, name, avatar, remarkName must match the Parcel constructor below.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(remarkName);
    }

    protected Student2(Parcel in) {
        id = in.readInt();
        name = in.readString();
        avatar = in.readString();
        remarkName = in.readString();
    }

    public static final Creator<Student2> CREATOR = new Creator<Student2>() {
        @Override
        public Student2 createFromParcel(Parcel in) {
            return new Student2(in);
        }

        @Override
        public Student2[] newArray(int size) {
            return new Student2[size];
        }
    };
}
