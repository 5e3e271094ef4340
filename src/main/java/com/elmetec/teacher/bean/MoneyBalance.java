/*
 * Stores the balance string taken from a JSON reply, empty when the key is missing.
 */
package com.elmetec.teacher.bean;

import org.json.JSONObject;

/**
 * 余额
 */
public class MoneyBalance {

    private String balance;

    public MoneyBalance(JSONObject json) {
        balance = json.optString("balance");
    }
}
