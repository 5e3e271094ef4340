/*
 * Small working replacement for PictureSelector (not served here): what to choose and the
 * request code the result comes back with.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

public class PictureSelectionModel {

    private final Activity activity;
    private final int mimeType;

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        this.mimeType = mimeType;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(activity, PictureSelectorActivity.class);
        intent.putExtra(PictureSelectorActivity.MIME_TYPE, mimeType);
        activity.startActivityForResult(intent, requestCode);
    }
}
