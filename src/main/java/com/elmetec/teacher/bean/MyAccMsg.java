/*
 * Parses an account message holding a rate, an amount of money and a nested TeacherAccount from
 * JSON, and carries them between components as a Parcelable. resolve reads the account first, then
 * rate and money. Each is assigned only when its key is present and usable, so a missing key
 * leaves that field null. Both amounts are kept as BigDecimal built from the JSON text and go
 * through the parcel as Serializable values.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户消息
 */
public class MyAccMsg implements Parcelable {

    private BigDecimal rate;
    /**
     * 金额
     */
    private BigDecimal money;
    private TeacherAccount teacherAccount;

    public static final Parcelable.Creator<MyAccMsg> CREATOR = new Creator<MyAccMsg>() {
        @Override
        public MyAccMsg createFromParcel(Parcel source) {
            return new MyAccMsg(source);
        }

        @Override
        public MyAccMsg[] newArray(int size) {
            return new MyAccMsg[size];
        }
    };

    public MyAccMsg() {
    }

    public MyAccMsg(JSONObject object) {
        this.resolve(object);
    }

    private void resolve(JSONObject object) {
        this.resolveTeacherAccount(object);
        this.resolveRate(object);
        this.resolveMoney(object);
    }

    private void resolveTeacherAccount(JSONObject object) {
        TeacherAccount teacherAccount = null;
        try {
            // getJSONObject throws when "teacherAccount" is missing or not an object, so the field
            // stays null.
            teacherAccount = new TeacherAccount(object.getJSONObject("teacherAccount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (teacherAccount != null) {
            this.setTeacherAccount(teacherAccount);
        }
    }

    private void resolveRate(JSONObject object) {
        String value = null;
        try {
            value = object.getString("rate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // "", "null" and JSON null skip setRate entirely, so rate stays null rather than becoming
        // zero.
        if (value != null && value.length() > 0 && !"null".equals(value)) {
            setRate(value);
        }
    }

    private void resolveMoney(JSONObject object) {
        String value = null;
        try {
            value = object.getString("money");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (value != null && value.length() > 0 && !"null".equals(value)) {
            setMoney(value);
        }
    }

    public TeacherAccount getTeacherAccount() {
        return teacherAccount;
    }

    public void setTeacherAccount(TeacherAccount teacherAccount) {
        this.teacherAccount = teacherAccount;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(String rate) {
        // An empty or null string becomes BigDecimal 0; "0.15" becomes exactly 0.15 with scale 2,
        // and non-numeric text such as "abc" throws NumberFormatException to the caller.
        this.rate = new BigDecimal(TextUtils.isEmpty(rate) ? "0" : rate);
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = new BigDecimal(TextUtils.isEmpty(money) ? "0" : money);
    }

    protected MyAccMsg(Parcel in) {
        this.teacherAccount = in.readParcelable(TeacherAccount.class.getClassLoader());
        // The read order of teacherAccount, rate and money matches writeToParcel; the casts assume
        // each serialized value is a BigDecimal or null.
        this.rate = (BigDecimal) in.readSerializable();
        this.money = (BigDecimal) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.teacherAccount, flags);
        dest.writeSerializable(this.rate);
        dest.writeSerializable(this.money);
    }
}
