/*
 * Describes the reply to a student lookup: a status code, a message and one student's profile
 * under data. Every field is filled by name through reflection and exposed only by getters, so the
 * class cannot be given values by hand.
 */
package com.elmetec.teacher.bean;

/**
 * 按手机号查找学生的回复（Gson 解析，字段名即 JSON 键）
 */
public class SearchStudent {

    /**
     * An int here, unlike the String status read by MusicDetail and Version.
     */
    private int status;
    private String msg;
    /**
     * Null when the reply carries no data key, so check it before reading the profile.
     */
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int studentId;
        private String avatar;
        private String name;
        private String phone;
        /**
         * City and province arrive as plain names, not as the numbered Province and City objects
         * that Student uses.
         */
        private String cityName;
        private String provinceName;
        /**
         * 0 男，1 女
         */
        private int sex;

        public int getStudentId() {
            return studentId;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getCityName() {
            return cityName;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public int getSex() {
            return sex;
        }
    }
}
