/*
 * Opens a share panel limited to WeChat and WeChat Moments for a web link. Callers set the title,
 * description, link and thumbnail through the setters, then call share(). When the user taps a
 * platform in the panel, the board listener reads those fields at that moment, wraps them in a
 * UMWeb and sends it through the same ShareAction. The ShareAction is created on the first share()
 * and reused afterwards. The context must be an Activity, since it is cast to one.
 */
package com.elmetec.teacher.util;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareUtil {

    private Context context;
    private String title;
    private String description;
    private String web;
    private UMImage thumb;
    private ShareAction shareAction;

    public ShareUtil(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setWeb(String web) {
        // A null or empty link falls back to a fixed default address, so the UMWeb built later is
        // never given an empty URL.
        this.web = (web == null || web.length() == 0) ? "http://www.share-home.example" : web;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void share() {
        ShareBoardConfig config = new ShareBoardConfig();
        config.setTitleVisibility(false);
        config.setCancelButtonVisibility(false);

        // Kept in a field because the board listener sends through this same action after the user
        // picks a platform.
        if (shareAction == null) {
            shareAction = new ShareAction((Activity) context);
        }

        shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
        shareAction.setShareboardclickCallback(shareBoardlistener);
        shareAction.open(config);
    }

    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMWeb web = new UMWeb(ShareUtil.this.web);
            web.setTitle(title);
            web.setDescription(description);
            web.setThumb(thumb);

            // The tapped platform is matched by enum name; a platform other than the two listed
            // leaves whatever platform was already set on the action.
            if ("WEIXIN".equals(share_media.name())) {
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
            } else if ("WEIXIN_CIRCLE".equals(share_media.name())) {
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
            shareAction.withMedia(web).setCallback(shareListener).share();
        }
    };

    /**
     * Every callback is empty, so start, success, error and cancel produce no feedback from this
     * class.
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
