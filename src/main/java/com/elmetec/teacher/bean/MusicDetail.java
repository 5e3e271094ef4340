/*
 * Models a piece's detail reply as a three-level tree: the piece (DataBean) holds phrases, and
 * each phrase holds parts. Gson fills the fields from the reply, and @SerializedName maps three
 * JSON keys to differently named fields. Each level below the top implements Parcelable, so the
 * whole tree can be passed between Android components. Each writeToParcel and its Parcel
 * constructor must list fields in the same order and with the same types. Nested lists go out
 * through writeTypedList and come back through createTypedArrayList with the child's CREATOR.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 曲目详情（musicDetail.json，Gson 解析）。键与 Music(JSONObject) 读同一回复时一致：
 * musicTitle、catalogId、catalogTitle；备注保持编码形式，由界面解码
 */
public class MusicDetail {

    private String status;
    private String msg;
    /**
     * Null when the reply lacks data; the top level is not Parcelable, so only DataBean and its
     * children can be parcelled.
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

    public static class DataBean implements Parcelable {

        /**
         * Boxed Long, so it can be null when the key is absent; that is why it is written with
         * writeValue, which records null, instead of writeLong, which would fail on unboxing null.
         */
        private Long musicId;
        /**
         * Mapped from musicTitle; the field can be renamed without breaking parsing only while
         * this annotation stays.
         */
        @SerializedName("musicTitle")
        private String musicName;
        @SerializedName("catalogId")
        private int bookId;
        @SerializedName("catalogTitle")
        private String bookName;
        /**
         * Has a setter, unlike the mapped fields above, so it can be replaced after parsing.
         */
        private String remark;
        private String videoSlow;
        private String videoCommon;
        /**
         * Starts as an empty list, which survives parsing when the key is absent because the
         * no-argument constructor runs first and applies this initializer.
         */
        private List<PhrasesBean> phrases = new ArrayList<>();

        /**
         * A no-argument constructor lets the parser create instances with the field initializers
         * run; declaring the Parcel constructor removes the implicit one, so this one must stay.
         */
        public DataBean() {
        }

        public Long getMusicId() {
            return musicId;
        }

        public String getMusicName() {
            return musicName;
        }

        public int getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getVideoSlow() {
            return videoSlow;
        }

        public void setVideoSlow(String videoSlow) {
            this.videoSlow = videoSlow;
        }

        public String getVideoCommon() {
            return videoCommon;
        }

        public void setVideoCommon(String videoCommon) {
            this.videoCommon = videoCommon;
        }

        public List<PhrasesBean> getPhrases() {
            return phrases;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here is the parcel layout: musicId, musicName, bookId, bookName, remark,
            // the two video strings, then phrases; the constructor below reads in the same
            // sequence.
            dest.writeValue(musicId);
            dest.writeString(musicName);
            dest.writeInt(bookId);
            dest.writeString(bookName);
            dest.writeString(remark);
            dest.writeString(videoSlow);
            dest.writeString(videoCommon);
            // Each phrase is flattened through its own writeToParcel, which in turn writes its
            // parts.
            dest.writeTypedList(phrases);
        }

        protected DataBean(Parcel in) {
            // The cast matches writeValue above: a null musicId comes back as null, a value comes
            // back as a Long.
            musicId = (Long) in.readValue(Long.class.getClassLoader());
            musicName = in.readString();
            bookId = in.readInt();
            bookName = in.readString();
            remark = in.readString();
            videoSlow = in.readString();
            videoCommon = in.readString();
            // Builds a fresh ArrayList through PhrasesBean.CREATOR; a null list written above
            // comes back null here, not empty.
            phrases = in.createTypedArrayList(PhrasesBean.CREATOR);
        }

        /**
         * Android looks up this static field by name to rebuild instances, so it must remain
         * public, static, final and named CREATOR.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        /**
         * One phrase: an id, a start and an end value, and the parts it contains, parcelled in
         * that order.
         */
        public static class PhrasesBean implements Parcelable {

            private String phraseId;
            private int start;
            private int end;
            /**
             * Empty by default for the same reason as phrases above.
             */
            private List<PartsBean> parts = new ArrayList<>();

            /**
             * Kept for the parser, since otherwise the Parcel constructor would be the only one.
             */
            public PhrasesBean() {
            }

            public String getPhraseId() {
                return phraseId;
            }

            public int getStart() {
                return start;
            }

            public int getEnd() {
                return end;
            }

            public List<PartsBean> getParts() {
                return parts;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(phraseId);
                dest.writeInt(start);
                dest.writeInt(end);
                // Parts come after the two ints; the reader must use PartsBean.CREATOR to match
                // the type written here.
                dest.writeTypedList(parts);
            }

            protected PhrasesBean(Parcel in) {
                phraseId = in.readString();
                start = in.readInt();
                end = in.readInt();
                // A null parts list written above is read back as null.
                parts = in.createTypedArrayList(PartsBean.CREATOR);
            }

            public static final Creator<PhrasesBean> CREATOR = new Creator<PhrasesBean>() {
                @Override
                public PhrasesBean createFromParcel(Parcel in) {
                    return new PhrasesBean(in);
                }

                @Override
                public PhrasesBean[] newArray(int size) {
                    return new PhrasesBean[size];
                }
            };

            /**
             * The leaf level of the tree: a typed part with its video, claim text and remark. It
             * has no children, so its parcel is four flat fields.
             */
            public static class PartsBean implements Parcelable {

                /**
                 * 1 高音，2 低音，3 双手
                 */
                private int type;
                /**
                 * Defaults to an empty string, so a part parsed without a video key returns ""
                 * instead of null.
                 */
                private String video = "";
                private String claim;
                private String remark;

                public PartsBean() {
                }

                public int getType() {
                    return type;
                }

                public String getVideo() {
                    return video;
                }

                public String getClaim() {
                    return claim;
                }

                public String getRemark() {
                    return remark;
                }

                public void setRemark(String remark) {
                    this.remark = remark;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    // One int first, then three strings; the constructor reads type, video, claim
                    // and remark in that order.
                    dest.writeInt(type);
                    dest.writeString(video);
                    dest.writeString(claim);
                    dest.writeString(remark);
                }

                protected PartsBean(Parcel in) {
                    type = in.readInt();
                    video = in.readString();
                    claim = in.readString();
                    remark = in.readString();
                }

                public static final Creator<PartsBean> CREATOR = new Creator<PartsBean>() {
                    @Override
                    public PartsBean createFromParcel(Parcel in) {
                        return new PartsBean(in);
                    }

                    @Override
                    public PartsBean[] newArray(int size) {
                        return new PartsBean[size];
                    }
                };
            }
        }
    }
}
