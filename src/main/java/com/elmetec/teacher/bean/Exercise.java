/*
 * Record of one submitted work, built from a single JSON entry from which both the music and the
 * student are parsed. Status and list size are not in that entry and are set afterwards. The whole
 * record, nested objects included, can be passed between components as a Parcelable.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elmetec.teacher.util.ValueUtil;

import org.json.JSONObject;

/**
 * 学生提交的作业（一个作品），曲目和学生都从同一条目中读出
 */
public class Exercise implements Parcelable {

    /**
     * 作品ID
     */
    private String workId;
    private Music music = new Music();
    private Student2 student = new Student2();
    private int hasMsg;
    private String scoreUrl;
    /**
     * 提交的视频
     */
    private String url;
    /**
     * 提交时间
     */
    private String date;
    /**
     * 1 未点评，2 已点评
     */
    private int status;
    /**
     * 列表总数
     */
    private int size;

    public Exercise() {
    }

    public Exercise(JSONObject json) {
        ValueUtil valueUtil = new ValueUtil();
        workId = json.optString("workId");
        // Music and Student2 each read their own keys from the same JSON object that this
        // constructor receives.
        music = new Music(json);
        student = new Student2(json);
        hasMsg = json.optInt("hasMsg");
        // scoreUrl and date pass through ValueUtil.displace with "null" and null. url is read as
        // is, so a missing commitVideo gives an empty string.
        scoreUrl = valueUtil.displace(json.optString("scoreUrl"), "null", null);
        url = json.optString("commitVideo");
        // The key read here is "commiteDate", and the JSON must use that exact spelling for the
        // date to be found.
        date = valueUtil.displace(json.optString("commiteDate"), "null", null);
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public Music getMusic() {
        return music;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public Student2 getStudent() {
        return student;
    }

    public void setStudent(Student2 student) {
        this.student = student;
    }

    public int getHasMsg() {
        return hasMsg;
    }

    public void setHasMsg(int hasMsg) {
        this.hasMsg = hasMsg;
    }

    public String getScoreUrl() {
        return scoreUrl;
    }

    public void setScoreUrl(String scoreUrl) {
        this.scoreUrl = scoreUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDate() {
        return date;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor; music and student travel as nested
        // Parcelables and are read back with their own class loaders.
        dest.writeString(workId);
        dest.writeParcelable(music, flags);
        dest.writeParcelable(student, flags);
        dest.writeInt(hasMsg);
        dest.writeString(scoreUrl);
        dest.writeString(url);
        dest.writeString(date);
        dest.writeInt(status);
        dest.writeInt(size);
    }

    protected Exercise(Parcel in) {
        workId = in.readString();
        music = in.readParcelable(Music.class.getClassLoader());
        student = in.readParcelable(Student2.class.getClassLoader());
        hasMsg = in.readInt();
        scoreUrl = in.readString();
        url = in.readString();
        date = in.readString();
        status = in.readInt();
        size = in.readInt();
    }

    public static final Creator<Exercise> CREATOR = new Creator<Exercise>() {
        @Override
        public Exercise createFromParcel(Parcel in) {
            return new Exercise(in);
        }

        @Override
        public Exercise[] newArray(int size) {
            return new Exercise[size];
        }
    };
}
