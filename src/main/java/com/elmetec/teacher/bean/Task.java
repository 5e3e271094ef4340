/*
 * Describes an assignment with an id, a deadline, a remaining count, a number of pieces and
 * attached students, built from JSON or from a Parcel. The JSON constructor fills only id, expire,
 * lave and totalMusic. status, size, totalTask and students keep their defaults (0 and an empty
 * list) and must be set through setters. Unlike Part and Phrase, it uses opt* reads, so missing
 * keys produce defaults without printed exceptions.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elmetec.teacher.util.ValueUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class Task implements Parcelable {

    private String                      id; //任务id
    private String                      expire; //到期时间
    private int                         lave; //任务剩余
    private int                         totalMusic; //曲目总数
    private int                         status; //状态
    private int                         size;
    private int                         totalTask; //任务总数
    /**
     * The JSON constructor never fills this list. Only setStudents or the Parcel constructor
     * replace it.
     */
    private ArrayList<Student>          students = new ArrayList<>();

    public Task() {
    }

    protected Task(Parcel in) {
        this.id = in.readString();
        this.expire = in.readString();
        this.lave = in.readInt();
        this.totalMusic = in.readInt();
        this.status = in.readInt();
        this.size = in.readInt();
        this.students = in.createTypedArrayList(Student.CREATOR);
        this.totalTask = in.readInt();
    }

    public Task(JSONObject json) {
        analyzeId(json);
        analyzeExpire(json);
        analyzeLave(json);
        analyzeMax(json);
    }

    private void analyzeId(JSONObject json) {
        // optString yields empty text for a missing key. The value then goes through displace with
        // "null" and null as the other two arguments, and the result is stored without further
        // checks.
        String idString = new ValueUtil().displace(json.optString("taskId"), "null", null);
        setId(idString);
    }

    private void analyzeExpire(JSONObject json) {
        String expireString = new ValueUtil().displace(json.optString("taskDeadline"), "null", null);
        setExpire(expireString);
    }

    private void analyzeLave(JSONObject json) {
        // optInt gives 0 when taskLave is missing or can't be read as a number.
        int lave = json.optInt("taskLave");
        setLave(lave);
    }

    private void analyzeMax(JSONObject json) {
        // The musicsMax key feeds totalMusic.
        int max = json.optInt("musicsMax");
        setTotalMusic(max);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public int getLave() {
        return lave;
    }

    public void setLave(int lave) {
        this.lave = lave;
    }

    public int getTotalMusic() {
        return totalMusic;
    }

    public void setTotalMusic(int totalMusic) {
        this.totalMusic = totalMusic;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public ArrayList<Student> getStudents() {
        return students;
    }

    public void setStudents(ArrayList<Student> students) {
        this.students = students;
    }

    public int getTotalTask() {
        return totalTask;
    }

    public void setTotalTask(int totalTask) {
        this.totalTask = totalTask;
    }

    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.expire);
        dest.writeInt(this.lave);
        dest.writeInt(this.totalMusic);
        dest.writeInt(this.status);
        dest.writeInt(this.size);
        // totalTask is written after the student list, not in field order, and Task(Parcel) reads
        // it at the same point. Moving either line on its own would make the reader misread the
        // list and totalTask.
        dest.writeTypedList(this.students);
        dest.writeInt(this.totalTask);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
