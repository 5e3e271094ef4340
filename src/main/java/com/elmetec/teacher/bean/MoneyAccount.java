/*
 * Reads one payout account option from a JSON object; optString yields an empty string rather than
 * null for a missing key, so both getters return non-null text.
 */
package com.elmetec.teacher.bean;

import org.json.JSONObject;

/**
 * 可绑定的提现账户类型（"1" 微信，"2" 支付宝）
 */
public class MoneyAccount {

    private String type;
    private String name;

    public MoneyAccount(JSONObject json) {
        type = json.optString("type");
        name = json.optString("name");
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
