/*
 * Stand-in for Umeng's share SDK (not served here): a share thumbnail from a drawable.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
