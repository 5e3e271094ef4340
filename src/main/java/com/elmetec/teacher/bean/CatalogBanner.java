/*
 * Banner record read once from JSON and never changed, as it has no setters. Every field is a
 * string, and a missing key leaves an empty string rather than null.
 */
package com.elmetec.teacher.bean;

import org.json.JSONObject;

/**
 * “我的”页横幅：图片与其 H5 页面
 */
public class CatalogBanner {

    private String picUrl;
    private String h5Url;
    private String title;
    private String content;
    private String image;

    public CatalogBanner(JSONObject json) {
        picUrl = json.optString("picUrl");
        h5Url = json.optString("h5Url");
        title = json.optString("title");
        content = json.optString("content");
        image = json.optString("image");
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getH5Url() {
        return h5Url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }
}
