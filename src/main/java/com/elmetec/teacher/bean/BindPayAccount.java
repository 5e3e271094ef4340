/*
 * Holds the id read from a bind-account reply; a missing key gives 0.
 */
package com.elmetec.teacher.bean;

import org.json.JSONObject;

/**
 * 绑定提现账户的结果：新账户的 id
 */
public class BindPayAccount {

    private int id;

    public BindPayAccount(JSONObject json) {
        id = json.optInt("id");
    }
}
