/*
 * Models the version-check reply: status and msg at the top and the update details under data,
 * filled by field name and read through getters only.
 */
package com.elmetec.teacher.bean;

/**
 * 版本检查（checkVersion.json，Gson 解析）
 */
public class Version {

    /**
     * Held as a String, unlike the int status in SearchStudent and Status.
     */
    private String status;
    private String msg;
    /**
     * Null if the reply has no data key.
     */
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * 0 无更新，1 提示更新
         */
        private int type;
        /**
         * A missing key leaves this false; its getter is named getForce rather than isForce.
         */
        private boolean force;
        private String downloadUrl;
        private String version;
        private String remark;

        public int getType() {
            return type;
        }

        public boolean getForce() {
            return force;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getVersion() {
            return version;
        }

        public String getRemark() {
            return remark;
        }
    }
}
