/*
 * Describes one mistake category with its display name, colour and count. The values come from a
 * JSON object or from setters, and the object passes between components as a Parcelable of four
 * fields.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elmetec.teacher.util.ValueUtil;

import org.json.JSONObject;

/**
 * 错误类型（1 音准，2 节奏，3 指法，4 表情记号，5 升降记号）
 */
public class Wrong implements Parcelable {

    private int id;
    private String name;
    private String color;
    /**
     * 出错次数
     */
    private int size;

    public Wrong() {
    }

    public Wrong(JSONObject json) {
        // Reads wrongId, falling back to 0.
        this.id = json.optInt("wrongId");
        // displace gets the literal "null" here where User passes ""; the title is not decoded the
        // way student names are.
        this.name = new ValueUtil().displace(json.optString("wrongTitle"), "null", null);
        // The colour stays the raw string from the reply.
        this.color = json.optString("color");
        // The count comes from wrongNum; 0 when it is absent.
        this.size = json.optInt("wrongNum");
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, name, color, size, and the Parcel constructor reads them in this same
        // order.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(color);
        dest.writeInt(size);
    }

    protected Wrong(Parcel in) {
        id = in.readInt();
        name = in.readString();
        color = in.readString();
        size = in.readInt();
    }

    public static final Creator<Wrong> CREATOR = new Creator<Wrong>() {
        @Override
        public Wrong createFromParcel(Parcel in) {
            return new Wrong(in);
        }

        @Override
        public Wrong[] newArray(int size) {
            return new Wrong[size];
        }
    };
}
