/*
 * Shares a web link straight to one chosen platform, without showing a panel. The caller sets the
 * title, description, link, thumbnail and a platform name, then calls share(). share() packs the
 * fields into a UMWeb and sends it through a ShareAction that is created on first use and kept for
 * later calls. The context must be an Activity, since it is cast to one.
 */
package com.elmetec.teacher.util;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareUtil2 {

    private Context context;
    private String title;
    private String description;
    private String web;
    private UMImage thumb;
    private ShareAction shareAction;
    /**
     * Compared as text in share(); only "WEIXIN" and "WEIXIN_CIRCLE" select a platform.
     */
    private String platform;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public ShareUtil2(Context context) {
        this.context = context;

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setWeb(String web) {
        // A null or empty link is replaced by a fixed default address.
        this.web = (web == null || web.length() == 0) ? "http://www.share-home.example" : web;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void share() {
        if (shareAction == null) {
            shareAction = new ShareAction((Activity) context);
        }
        UMWeb umWeb = new UMWeb(this.web);
        umWeb.setTitle(title);
        umWeb.setDescription(description);
        umWeb.setThumb(thumb);

        // With a null or unmatched name no platform is set on this call, so any platform set by an
        // earlier call stays on the reused ShareAction.
        if ("WEIXIN".equals(platform)) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
        } else if ("WEIXIN_CIRCLE".equals(platform)) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        }

        // Media and callback are attached again on each call before the share is sent.
        shareAction.withMedia(umWeb);
        shareAction.setCallback(shareListener);
        shareAction.share();


    }

    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMWeb web = new UMWeb(ShareUtil2.this.web);
            web.setTitle(title);
            web.setDescription(description);
            web.setThumb(thumb);

            if ("WEIXIN".equals(share_media.name())) {
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
            } else if ("WEIXIN_CIRCLE".equals(share_media.name())) {
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
            shareAction.withMedia(web).setCallback(shareListener).share();
        }
    };

    /**
     * Every callback is empty, so the outcome of a share is not reported anywhere.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };
}
