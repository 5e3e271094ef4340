/*
 * Carries only the status code of a withdrawal reply, 0 until it is set or parsed.
 */
package com.elmetec.teacher.bean;

/**
 * 提现结果，只有状态码
 */
public class WithDrawCach {

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
