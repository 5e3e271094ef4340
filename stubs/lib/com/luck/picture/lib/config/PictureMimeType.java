/*
 * Stand-in for PictureSelector (not served here): the kinds of media that can be chosen.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    /** The MIME type the system picker is asked for. */
    public static String type(int mimeType) {
        return mimeType == ofVideo() ? "video/*" : "image/*";
    }
}
