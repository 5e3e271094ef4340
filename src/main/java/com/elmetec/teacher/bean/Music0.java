/*
 * Builds a second Parcelable view of the same kind of JSON record, using optInt and optString for
 * some keys and the getString pattern for others. The JSON constructor fills id, name, submit
 * status and date, assess status, commit video, work id, score URL, message flag and the wrong
 * list. Remark, phrases, total and select are left for setters or a parcel. toString prints every
 * field for logging, and writeToParcel and the Parcel constructor share one field order.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elmetec.teacher.util.ValueUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品0
 */
public class Music0 implements Parcelable {

    /**
     * 作品ID
     */
    private int id;
    /**
     * 作品名
     */
    private String name;
    /**
     * 被选中
     */
    private boolean select;
    /**
     * 评语
     */
    private String remark;
    /**
     * 点评列表
     */
    private ArrayList<Phrase> phrases = new ArrayList<>();
    /**
     * 提交状态
     */
    private int submitStatus;
    /**
     * 提交时间
     */
    private String submitDate;
    /**
     * 评测状态
     */
    private int assessStatus;
    /**
     * 错音
     */
    private ArrayList<Wrong> wrongs = new ArrayList<>();
    /**
     * 总评分
     */
    private int total;
    /**
     * 提交视频
     */
    private String commitVideo = "";
    /**
     * 提交作品Id
     */
    private int workId;
    private String scoreUrl;
    /**
     * 消息
     */
    private int hasMsg;

    /**
     * Lists are printed through the toString of their elements, so the wrongs and phrases output
     * depends on Wrong and Phrase.
     */
    @Override
    public String toString() {
        return "Music0{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", select=" + select +
                ", remark='" + remark + '\'' +
                ", phrases=" + phrases +
                ", submitStatus=" + submitStatus +
                ", submitDate='" + submitDate + '\'' +
                ", assessStatus=" + assessStatus +
                ", wrongs=" + wrongs +
                ", total=" + total +
                ", commitVideo='" + commitVideo + '\'' +
                ", workId=" + workId +
                ", scoreUrl='" + scoreUrl + '\'' +
                ", hasMsg=" + hasMsg +
                '}';
    }

    public Music0() {
    }

    /**
     * Each reader writes a distinct field, so call order has no effect; remark, phrases, total and
     * select never come from JSON.
     */
    public Music0(JSONObject jsonObject) {
        this.analyzeId(jsonObject);
        this.analyzeName(jsonObject);
        this.analyzeSubmitStatus(jsonObject);
        this.analyzeSubmitDate(jsonObject);
        this.analyzeAssessStatus(jsonObject);
        this.analyzeCommitVideo(jsonObject);
        this.analyzeWorkId(jsonObject);
        this.analyzeScoreUrl(jsonObject);
        this.analyzeHasMsg(jsonObject);
        this.analyzeWrongs(jsonObject);
    }

    private void analyzeId(JSONObject jsonObject) {
        // optInt returns 0 for a missing or non-numeric key and coerces numeric text, so
        // "musicId": "8" gives 8 and a missing key gives 0 without an exception, unlike the
        // parseInt readers below.
        setId(jsonObject.optInt("musicId"));
    }

    private void analyzeName(JSONObject jsonObject) {
        setName(
                new ValueUtil().displace(
                        jsonObject.optString("musicName")
                        , "null", null)
        );
    }

    private void analyzeSubmitStatus(JSONObject jsonObject) {
        setSubmitStatus(jsonObject.optInt("commitStatus"));
    }

    private void analyzeSubmitDate(JSONObject jsonObject) {
        setSubmitDate(
                new ValueUtil().displace(
                        jsonObject.optString("commiteDate")
                        , "null", null)
        );
    }

    private void analyzeAssessStatus(JSONObject jsonObject) {
        // The server key "appStatus" feeds assessStatus here, while "commitStatus" feeds
        // submitStatus above.
        setAssessStatus(jsonObject.optInt("appStatus"));
    }

    private void analyzeCommitVideo(JSONObject jsonObject) {
        String value = null;
        try {
            // Same getString pattern as Music: an absent key, "", "null" or JSON null all keep the
            // "" initializer.
            value = jsonObject.getString("commitVideo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (value != null && value.length() > 0 && !"null".equals(value)) {
            setCommitVideo(value);
        }
    }

    private void analyzeWorkId(JSONObject jsonObject) {
        String value = null;
        try {
            value = jsonObject.getString("workId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (value != null && value.length() > 0 && !"null".equals(value)) {
            // Needs an integer string; any other text makes parseInt throw NumberFormatException
            // out of the constructor.
            setWorkId(Integer.parseInt(value));
        }
    }

    private void analyzeHasMsg(JSONObject jsonObject) {
        String value = null;
        try {
            value = jsonObject.getString("hasMsg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (value != null && value.length() > 0 && !"null".equals(value)) {
            setHasMsg(Integer.parseInt(value));
        }
    }

    private void analyzeScoreUrl(JSONObject jsonObject) {
        String value = null;
        try {
            value = jsonObject.getString("scoreUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (value != null && value.length() > 0 && !"null".equals(value)) {
            setScoreUrl(value);
        }
    }


    private void analyzeWrongs(JSONObject jsonObject) {
        // Built in a fresh local list and assigned only at the end, so a failure leaves the field
        // unchanged or holding the items parsed so far.
        ArrayList<Wrong> wrongs = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.optJSONArray("wrongs");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Wrong wrong = new Wrong();
                    // getJSONObject and getString("color") throw when an element is not an object
                    // or lacks "color", and the catch then ends the whole loop. With three
                    // elements where the second has no "color", only the first is kept.
                    JSONObject jobj = jsonArray.getJSONObject(i);
                    wrong.setName(
                            new ValueUtil().displace(jobj.optString("wrongTitle"), "null", null)
                    );
                    wrong.setSize(jobj.optInt("wrongNum"));
                    wrong.setColor(jobj.getString("color"));
                    wrongs.add(wrong);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only a non-empty result replaces the field, so an absent or empty array keeps the
        // initial empty list.
        if (wrongs != null && wrongs.size() > 0) {
            setWrongs(wrongs);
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

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ArrayList<Phrase> getPhrases() {
        return phrases;
    }

    public void setPhrases(ArrayList<Phrase> phrases) {
        this.phrases = phrases;
    }

    public int getSubmitStatus() {
        return submitStatus;
    }

    public void setSubmitStatus(int submitStatus) {
        this.submitStatus = submitStatus;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(String submitDate) {
        this.submitDate = submitDate;
    }

    public int getAssessStatus() {
        return assessStatus;
    }

    public void setAssessStatus(int assessStatus) {
        this.assessStatus = assessStatus;
    }

    public ArrayList<Wrong> getWrongs() {
        return wrongs;
    }

    public void setWrongs(ArrayList<Wrong> wrongs) {
        this.wrongs = wrongs;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getCommitVideo() {
        return commitVideo;
    }

    public void setCommitVideo(String commitVideo) {
        this.commitVideo = commitVideo;
    }

    public int getWorkId() {
        return workId;
    }

    public void setWorkId(int workId) {
        this.workId = workId;
    }

    public String getScoreUrl() {
        return scoreUrl;
    }

    public void setScoreUrl(String scoreUrl) {
        this.scoreUrl = scoreUrl;
    }

    public int getHasMsg() {
        return hasMsg;
    }

    public void setHasMsg(int hasMsg) {
        this.hasMsg = hasMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        // The boolean travels as one byte, 1 or 0, and is read back as true for any non-zero byte.
        dest.writeByte(this.select ? (byte) 1 : (byte) 0);
        dest.writeString(this.remark);
        dest.writeTypedList(phrases);
        dest.writeInt(this.submitStatus);
        dest.writeString(this.submitDate);
        dest.writeInt(this.assessStatus);
        dest.writeTypedList(wrongs);
        dest.writeInt(this.total);
        dest.writeString(this.commitVideo);
        dest.writeInt(workId);
        dest.writeString(scoreUrl);
        dest.writeInt(hasMsg);
    }

    /**
     * Reads in exactly the order writeToParcel writes, including the select byte between name and
     * remark.
     */
    protected Music0(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.select = in.readByte() != 0;
        this.remark = in.readString();
        this.phrases = in.createTypedArrayList(Phrase.CREATOR);
        this.submitStatus = in.readInt();
        this.submitDate = in.readString();
        this.assessStatus = in.readInt();
        this.wrongs = in.createTypedArrayList(Wrong.CREATOR);
        this.total = in.readInt();
        this.commitVideo = in.readString();
        workId = in.readInt();
        scoreUrl = in.readString();
        hasMsg = in.readInt();
    }

    public static final Creator<Music0> CREATOR = new Creator<Music0>() {
        @Override
        public Music0 createFromParcel(Parcel source) {
            return new Music0(source);
        }

        @Override
        public Music0[] newArray(int size) {
            return new Music0[size];
        }
    };
}
