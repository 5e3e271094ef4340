/*
 * Mutable annotation record that a screen fills through setters and passes between components as a
 * Parcelable, carrying its phrase and its list of mistake types with it.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 点评时在视频某一时间点加的一条批注（语音或文字），可关联乐句和错误类型
 */
public class Assess implements Parcelable {

    /**
     * 视频时间点，毫秒
     */
    private int timeFrame;
    /**
     * 0 语音，1 文字
     */
    private int fileType;
    /**
     * 本地录音文件
     */
    private String audioPath;
    /**
     * 录音时长，秒
     */
    private int duration;
    /**
     * Starts as an empty string rather than null, so a voice note without text still has content.
     */
    private String content = "";
    /**
     * Stays null until set; writeString and readString carry the null across a Parcel.
     */
    private String objectKey;
    /**
     * A new Phrase and an empty list keep these nested parts non-null on a freshly built object.
     */
    private Phrase phrase = new Phrase();
    private ArrayList<Wrong> wrongs = new ArrayList<>();

    public Assess() {
    }

    public int getTimeFrame() {
        return timeFrame;
    }

    public void setTimeFrame(int timeFrame) {
        this.timeFrame = timeFrame;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public Phrase getPhrase() {
        return phrase;
    }

    public void setPhrase(Phrase phrase) {
        this.phrase = phrase;
    }

    public ArrayList<Wrong> getWrongs() {
        return wrongs;
    }

    public void setWrongs(ArrayList<Wrong> wrongs) {
        this.wrongs = wrongs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back in the same
        // order. phrase goes as a nested Parcelable and wrongs as a typed list, so Phrase and
        // Wrong must themselves be Parcelable.
        dest.writeInt(timeFrame);
        dest.writeInt(fileType);
        dest.writeString(audioPath);
        dest.writeInt(duration);
        dest.writeString(content);
        dest.writeString(objectKey);
        dest.writeParcelable(phrase, flags);
        dest.writeTypedList(wrongs);
    }

    protected Assess(Parcel in) {
        timeFrame = in.readInt();
        fileType = in.readInt();
        audioPath = in.readString();
        duration = in.readInt();
        content = in.readString();
        objectKey = in.readString();
        // The Phrase class loader is needed to rebuild the nested object; wrongs is recreated with
        // Wrong.CREATOR as a new list.
        phrase = in.readParcelable(Phrase.class.getClassLoader());
        wrongs = in.createTypedArrayList(Wrong.CREATOR);
    }

    public static final Creator<Assess> CREATOR = new Creator<Assess>() {
        @Override
        public Assess createFromParcel(Parcel in) {
            return new Assess(in);
        }

        @Override
        public Assess[] newArray(int size) {
            return new Assess[size];
        }
    };
}
