/*
 * Gson fills both fields by their names; the class has no setters and no constructor logic.
 */
package com.elmetec.teacher.bean;

/**
 * 保存常用评语的回复（createCommonRemark.json，Gson 解析）
 */
public class CommonRemark {

    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
