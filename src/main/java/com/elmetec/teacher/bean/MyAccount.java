/*
 * Reads the wallet summary from a JSON object once, at construction; there are no setters, so the
 * values are fixed afterwards.
 */
package com.elmetec.teacher.bean;

import org.json.JSONObject;

/**
 * 我的钱包：余额、可提现金额、明细页
 */
public class MyAccount {

    /**
     * 已绑定的提现账户类型，0 为未绑定
     */
    private int type;
    private String balance;
    private String money;
    private String detailUrl;

    public MyAccount(JSONObject json) {
        // optInt gives 0 when the key is missing or not numeric, so a reply without type reads as
        // unbound.
        type = json.optInt("type");
        // Money amounts stay strings exactly as sent, so no number formatting or rounding happens
        // here.
        balance = json.optString("balance");
        money = json.optString("money");
        detailUrl = json.optString("detailUrl");
    }

    public int getType() {
        return type;
    }

    public String getBalance() {
        return balance;
    }

    public String getMoney() {
        return money;
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
