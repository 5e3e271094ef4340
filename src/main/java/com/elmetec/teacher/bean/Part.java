/*
 * Builds one analysis item from a JSON object or from a Parcel and exposes it through plain
 * getters and setters. The JSON constructor runs four separate parsers, one key each, so a missing
 * or bad key leaves only its own field at the default (0 or null). The Parcel constructor and
 * writeToParcel must list the four fields in the same order, and Phrase rebuilds its parts list
 * through CREATOR.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elmetec.teacher.util.ValueUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详细分析
 */
public class Part implements Parcelable {

    private int     type;           //观点类型
    private String  url;            //指定需要播放的视频地址
    private String  claim;          //观点
    private String  remark;         //评语

    public Part() {
    }

    /**
     * The parsers catch only JSONException, so an unchecked exception from any of them, such as
     * from parseInt, aborts the whole constructor.
     */
    public Part(JSONObject json) {
        analyzeType(json);
        analyzeUrl(json);
        analyzeClaim(json);
        analyzeRemark(json);
    }

    private void analyzeType(JSONObject json) {
        String typeStr = null;
        try { typeStr = json.getString("type"); } catch (JSONException e) { e.printStackTrace(); }
        // Empty text, the literal text "null" and a missing key all leave type at 0. Otherwise the
        // text must be a decimal integer: "3" gives 3, while "3.5" makes parseInt throw
        // NumberFormatException, which is not caught here.
        if (typeStr != null && typeStr.length() > 0 && !"null".equals(typeStr)) setType(Integer.parseInt(typeStr));
    }

    private void analyzeUrl(JSONObject json) {
        String urlStr = null;
        try { urlStr = json.getString("video"); } catch (JSONException e) { e.printStackTrace(); }
        if (urlStr != null && urlStr.length() > 0 && !"null".equals(urlStr)) setUrl(urlStr);
    }

    private void analyzeClaim(JSONObject json) {
        String claimStr = null;
        try { claimStr = json.getString("claim"); } catch (JSONException e) { e.printStackTrace(); }
        if (claimStr != null && claimStr.length() > 0 && !"null".equals(claimStr)) {
            // "##" separates items; each item is shown as a bullet line
            if (claimStr != null && claimStr.length() > 0) claimStr = ("\u00b7  " + claimStr).replaceAll("##", "\t\n\u00b7  ");
            // Example: "a##b" is stored as a middle-dot bullet with "a", then a tab and a newline,
            // then a bullet with "b". The first bullet comes from the prefix and the later ones
            // from the replacement.
            setClaim(claimStr);
        }
    }

    private void analyzeRemark(JSONObject json) {
        String remarkStr = null;
        // The emptiness and "null" checks below test what decode returns, not the raw JSON text. A
        // missing key throws before decode runs, so remark stays null.
        try { remarkStr = new ValueUtil().decode(json.getString("remark")); } catch (JSONException e) { e.printStackTrace(); }
        if (remarkStr != null && remarkStr.length() > 0 && !"null".equals(remarkStr)) setRemark(remarkStr);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getClaim() {
        return claim;
    }

    public void setClaim(String claim) {
        this.claim = claim;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        return "Part{" +
                "type=" + type +
                ", url='" + url + '\'' +
                ", claim='" + claim + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the int, then url, claim and remark. Part(Parcel) reads in exactly
        // this order, so a new field must go at the same position in both.
        dest.writeInt(this.type);
        dest.writeString(this.url);
        dest.writeString(this.claim);
        dest.writeString(this.remark);
    }

    protected Part(Parcel in) {
        this.type = in.readInt();
        this.url = in.readString();
        this.claim = in.readString();
        this.remark = in.readString();
    }

    public static final Creator<Part> CREATOR = new Creator<Part>() {
        @Override
        public Part createFromParcel(Parcel source) {
            return new Part(source);
        }

        @Override
        public Part[] newArray(int size) {
            return new Part[size];
        }
    };
}
