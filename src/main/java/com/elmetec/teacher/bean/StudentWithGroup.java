/*
 * Pairs a student with the group it belongs to, so both can be parcelled together. The pair starts
 * with empty objects and writes each one as a nested Parcelable, student first.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 学生及其所在班级
 */
public class StudentWithGroup implements Parcelable {

    /**
     * Both start as empty objects, so the getters are non-null before anything is set.
     */
    private Student     student = new Student();
    private Group       group = new Group();

    public StudentWithGroup() {
    }

    protected StudentWithGroup(Parcel in) {
        // Reads student then group, the order writeToParcel uses; either may come back null if
        // null was written.
        student = in.readParcelable(Student.class.getClassLoader());
        group = in.readParcelable(Group.class.getClassLoader());
    }

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public static final Creator<StudentWithGroup> CREATOR = new Creator<StudentWithGroup>() {
        @Override
        public StudentWithGroup createFromParcel(Parcel in) {
            return new StudentWithGroup(in);
        }

        @Override
        public StudentWithGroup[] newArray(int size) {
            return new StudentWithGroup[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nested object is written with its class name and then its own writeToParcel.
        dest.writeParcelable(student, flags);
        dest.writeParcelable(group, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
