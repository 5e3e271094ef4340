/*
 * Wraps the status code and message of a reply, read from JSON or set directly.
 */
package com.elmetec.teacher.bean;

import org.json.JSONObject;

/**
 * 接口返回状态：status 为 0 表示成功
 */
public class Status {

    private int code;
    private String msg;

    /**
     * The no-argument form leaves code at 0, so a default Status reads as success unless it is
     * set.
     */
    public Status() {
    }

    public Status(JSONObject json) {
        // A missing or non-numeric status falls back to -1, so an absent field never looks like
        // success.
        this.code = json.optInt("status", -1);
        this.msg = json.optString("msg");
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
