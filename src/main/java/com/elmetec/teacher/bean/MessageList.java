/*
 * Holds one page of work messages as a small tree: the root has only a data holder, which carries
 * the page's count and its list of entries. The root and DataBean have getters only, so their
 * values come only from the parser filling fields by name. ListBean also has setters, so an entry
 * can be built or changed in code as well as parsed.
 */
package com.elmetec.teacher.bean;

import java.util.List;

/**
 * 作品留言列表（leaveMessageList.json，Gson 解析，字段名即 JSON 键）
 */
public class MessageList {

    /**
     * Stays null if the reply has no data key, so callers of getData must check it before reading
     * size or list.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * 本页条数
         */
        private int size;
        /**
         * May be null when the key is absent; size is read separately and is not derived from this
         * list's length.
         */
        private List<ListBean> list;

        public int getSize() {
            return size;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            /**
             * 0 老师，1 学生
             */
            private int type;
            /**
             * 0 语音，1 文字
             */
            private int assessType;
            /**
             * 语音地址（草稿为本地路径）
             */
            private String audio;
            private String objectKey;
            /**
             * yyyy-MM-dd HH:mm:ss
             */
            private String createDate;
            /**
             * 语音时长，秒
             */
            private int audioTime;
            private String content;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getAssessType() {
                return assessType;
            }

            public void setAssessType(int assessType) {
                this.assessType = assessType;
            }

            public String getAudio() {
                return audio;
            }

            public void setAudio(String audio) {
                this.audio = audio;
            }

            public String getObjectKey() {
                return objectKey;
            }

            public void setObjectKey(String objectKey) {
                this.objectKey = objectKey;
            }

            public String getCreateDate() {
                return createDate;
            }

            public void setCreateDate(String createDate) {
                this.createDate = createDate;
            }

            public int getAudioTime() {
                return audioTime;
            }

            public void setAudioTime(int audioTime) {
                this.audioTime = audioTime;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }
    }
}
