/*
 * Group record holding its decoded name, its students and whether it is shown expanded in a list.
 * It is built from JSON, including the student list, or rebuilt from a Parcel.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elmetec.teacher.util.ValueUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级（分组）；id 0 为默认的“待分组”
 */
public class Group implements Parcelable {

    private int id;
    /**
     * Starts as an empty string, so a Group made with the no-argument constructor has a non-null
     * name.
     */
    private String name = "";
    private ArrayList<Student> students = new ArrayList<>();
    /**
     * 列表中是否展开
     */
    private boolean show = true;

    public Group() {
    }

    public Group(JSONObject json) {
        this.id = json.optInt("id");
        // The name goes through ValueUtil.decode before it is stored.
        this.name = new ValueUtil().decode(json.optString("name"));
        // A missing students array leaves the list empty; otherwise each element becomes a
        // Student.
        JSONArray array = json.optJSONArray("students");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                students.add(new Student(array.optJSONObject(i)));
            }
        }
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

    public ArrayList<Student> getStudents() {
        return students;
    }

    public void setStudents(ArrayList<Student> students) {
        this.students = students;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeTypedList(students);
        // show is stored as one byte, 1 or 0, and any non-zero byte reads back as true; the order
        // must match the Parcel constructor.
        dest.writeByte(show ? (byte) 1 : (byte) 0);
    }

    protected Group(Parcel in) {
        id = in.readInt();
        name = in.readString();
        students = in.createTypedArrayList(Student.CREATOR);
        show = in.readByte() != 0;
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
