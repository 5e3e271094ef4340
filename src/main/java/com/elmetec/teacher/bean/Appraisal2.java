/*
 * Read-only record built from one JSON object; it derives the file type and converts the time
 * point to milliseconds.
 */
package com.elmetec.teacher.bean;

import com.elmetec.teacher.util.ValueUtil;

import org.json.JSONObject;

/**
 * 已提交的一条点评批注（appraisalDetail.json 的 appraisals 条目）
 */
public class Appraisal2 {

    /**
     * 视频时间点，毫秒；提交时以秒发送
     */
    private Integer timeFrame;
    /**
     * 0 语音，1 文字
     */
    private int fileType;
    private String audioPath;
    private int audioTime;
    private String content;

    public Appraisal2(JSONObject json) {
        // The JSON gives seconds, so 12 becomes 12000; a missing key yields 0.
        timeFrame = json.optInt("timeFrame") * 1000;
        audioPath = json.optString("audio");
        // optString returns an empty string for a missing key, so a note with no audio gets type 1
        // (text).
        fileType = audioPath.length() > 0 ? 0 : 1;
        audioTime = json.optInt("audioTime");
        content = new ValueUtil().decode(json.optString("content"));
    }

    public Integer getTimeFrame() {
        return timeFrame;
    }

    public int getFileType() {
        return fileType;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public int getAudioTime() {
        return audioTime;
    }

    public String getContent() {
        return content;
    }
}
