/*
 * Holds whether a payment is required and the amount as text, parsed from JSON or carried through
 * a Parcel. Without usable JSON values the object reports no payment and an amount of "0".
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShouldPay implements Parcelable {
    private boolean                 needPay         = false;
    /**
     * The amount is kept as a string. A missing key, empty text or "null" in the JSON leaves the
     * "0" default in place.
     */
    private String                  payGhostMoney   = "0";

    public ShouldPay(JSONObject json) {
        analyzeNeedPay(json);
        analyzePayGhostMoney(json);
    }

    private void analyzePayGhostMoney(JSONObject json) {
        String payGhostMoneyStr = null;
        try { payGhostMoneyStr = json.getString("payGhostMoney"); } catch (JSONException e) { e.printStackTrace(); }
        if (payGhostMoneyStr != null && payGhostMoneyStr.length() > 0 && !"null".equals(payGhostMoneyStr)) setPayGhostMoney(payGhostMoneyStr);
    }

    private void analyzeNeedPay(JSONObject json) {
        boolean needPay = false;
        // getBoolean throws when the key is missing or its value can't be read as a boolean. In
        // that case the local false is what gets stored.
        try { needPay = json.getBoolean("needPay"); } catch (JSONException e) { e.printStackTrace(); }
        setNeedPay(needPay);
    }

    protected ShouldPay(Parcel in) {
        payGhostMoney = in.readString();
        needPay = in.readByte() == 1;
    }

    public static final Creator<ShouldPay> CREATOR = new Creator<ShouldPay>() {
        @Override
        public ShouldPay createFromParcel(Parcel in) {
            return new ShouldPay(in);
        }

        @Override
        public ShouldPay[] newArray(int size) {
            return new ShouldPay[size];
        }
    };

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public String getPayGhostMoney() {
        return payGhostMoney;
    }

    public void setPayGhostMoney(String payGhostMoney) {
        this.payGhostMoney = payGhostMoney;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The amount is written first, then the flag as one byte (1 for true, 0 for false).
        // ShouldPay(Parcel) reads them in this same order, which differs from the field
        // declaration order.
        dest.writeString(payGhostMoney);
        dest.writeByte((byte) (needPay ? 1 : 0));
    }
}
