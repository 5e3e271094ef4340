/*
 * Pairs one Student with one Task so that both travel together through a Parcel. Both fields start
 * as new empty instances, so the getters return non-null unless a setter stores null.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StudentWithTask implements Parcelable {

    private Student     student = new Student();
    private Task        task = new Task();

    public StudentWithTask() {
    }

    protected StudentWithTask(Parcel in) {
        student = in.readParcelable(Student.class.getClassLoader());
        task = in.readParcelable(Task.class.getClassLoader());
    }

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public static final Creator<StudentWithTask> CREATOR = new Creator<StudentWithTask>() {
        @Override
        public StudentWithTask createFromParcel(Parcel in) {
            return new StudentWithTask(in);
        }

        @Override
        public StudentWithTask[] newArray(int size) {
            return new StudentWithTask[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nested object is written together with its class name. The Parcel constructor reads
        // student before task, using each class's loader, so this order must match.
        dest.writeParcelable(student, flags);
        dest.writeParcelable(task, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
