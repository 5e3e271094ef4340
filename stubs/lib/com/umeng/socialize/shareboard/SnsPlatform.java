/*
 * Stand-in for Umeng's share SDK (not served here): one target on the share board.
 */
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {

    public final String mShowWord;

    public SnsPlatform(SHARE_MEDIA media) {
        mShowWord = media.toString();
    }
}
