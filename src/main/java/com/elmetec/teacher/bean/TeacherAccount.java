/*
 * Holds a teacher's account record as nine strings, built from a JSON object or from a Parcel.
 * resolve runs one reader per field, and each reader catches its own JSONException, so a missing
 * or mistyped key leaves only that field null while the others still load. id and teacherId arrive
 * as JSON integers and are turned into text; every other field is read as text. The Parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherAccount implements Parcelable {

    /**
     * All fields stay null under the no-arg constructor. They also stay null whenever their key is
     * absent from the JSON.
     */
    private String                      id;
    private String                      teacherId;
    private String                      balance;//余额
    private String                      aliNum;
    private String                      realName;
    private String                      nickName;
    private String                      openid;
    private String                      avatar;
    private String                      type;

    public TeacherAccount() {
    }

    public TeacherAccount(JSONObject object) {
        resolve(object);
    }

    /**
     * The readers only ever set fields on success. A field whose key is missing or unreadable
     * therefore keeps whatever value it already had.
     */
    private void resolve(JSONObject object) {
        resolveId(object);
        resolveTeacherId(object);
        resolveBalance(object);
        resolveAliNum(object);
        resolveRealName(object);
        resolveNickName(object);
        resolveOpenid(object);
        resolveAvatar(object);
        resolveType(object);
    }

    private void resolveId(JSONObject object) {
        String string = null;
        // getInt throws JSONException for a missing key, a JSON null, or a value it can't read as
        // a number. On success the result is decimal text, for example 42 becomes "42", so the
        // checks on the next line pass. The same applies to teacherId below.
        try { string = String.valueOf(object.getInt("id")); } catch (JSONException e) { e.printStackTrace(); }
        if (string != null && string.length() > 0 && !"null".equals(string)) setId(string);
    }

    private void resolveTeacherId(JSONObject object) {
        String string = null;
        try { string = String.valueOf(object.getInt("teacherId")); } catch (JSONException e) { e.printStackTrace(); }
        if (string != null && string.length() > 0 && !"null".equals(string)) setTeacherId(string);
    }

    private void resolveBalance(JSONObject object) {
        String string = null;
        // getString also accepts non-text values and returns their text form, so a numeric balance
        // is stored as its string representation. A JSON null comes back as "null" and is rejected
        // on the next line.
        try { string = object.getString("balance"); } catch (JSONException e) { e.printStackTrace(); }
        if (string != null && string.length() > 0 && !"null".equals(string)) setBalance(string);
    }

    /**
     * aliNum, realName, nickName, openid, avatar and type follow the same pattern as balance.
     * Empty text, "null" or a missing key leaves the field null.
     */
    private void resolveAliNum(JSONObject object) {
        String string = null;
        try { string = object.getString("aliNum"); } catch (JSONException e) { e.printStackTrace(); }
        if (string != null && string.length() > 0 && !"null".equals(string)) setAliNum(string);
    }

    private void resolveRealName(JSONObject object) {
        String string = null;
        try { string = object.getString("realName"); } catch (JSONException e) { e.printStackTrace(); }
        if (string != null && string.length() > 0 && !"null".equals(string)) setRealName(string);
    }

    private void resolveNickName(JSONObject object) {
        String string = null;
        try { string = object.getString("nickName"); } catch (JSONException e) { e.printStackTrace(); }
        if (string != null && string.length() > 0 && !"null".equals(string)) setNickName(string);
    }

    private void resolveOpenid(JSONObject object) {
        String string = null;
        try { string = object.getString("openid"); } catch (JSONException e) { e.printStackTrace(); }
        if (string != null && string.length() > 0 && !"null".equals(string)) setOpenid(string);
    }

    private void resolveAvatar(JSONObject object) {
        String string = null;
        try { string = object.getString("avatar"); } catch (JSONException e) { e.printStackTrace(); }
        if (string != null && string.length() > 0 && !"null".equals(string)) setAvatar(string);
    }

    private void resolveType(JSONObject object) {
        String string = null;
        try { string = object.getString("type"); } catch (JSONException e) { e.printStackTrace(); }
        if (string != null && string.length() > 0 && !"null".equals(string)) setType(string);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getAliNum() {
        return aliNum;
    }

    public void setAliNum(String aliNum) {
        this.aliNum = aliNum;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static final Creator<TeacherAccount> CREATOR = new Creator<TeacherAccount>() {
        @Override
        public TeacherAccount createFromParcel(Parcel in) {
            return new TeacherAccount(in);
        }

        @Override
        public TeacherAccount[] newArray(int size) {
            return new TeacherAccount[size];
        }
    };

    /**
     * Reads the nine strings in the order writeToParcel writes them. readString returns null
     * wherever null was written, so unset fields stay null after the round trip.
     */
    protected TeacherAccount(Parcel in) {
        this.id = in.readString();
        this.teacherId = in.readString();
        this.balance = in.readString();
        this.aliNum = in.readString();
        this.realName = in.readString();
        this.nickName = in.readString();
        this.openid = in.readString();
        this.avatar = in.readString();
        this.type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, teacherId, balance, aliNum, realName, nickName, openid, avatar,
        // type. A new field must be added at the same position here and in TeacherAccount(Parcel).
        dest.writeString(this.id);
        dest.writeString(this.teacherId);
        dest.writeString(this.balance);
        dest.writeString(this.aliNum);
        dest.writeString(this.realName);
        dest.writeString(this.nickName);
        dest.writeString(this.openid);
        dest.writeString(this.avatar);
        dest.writeString(this.type);
    }
}
