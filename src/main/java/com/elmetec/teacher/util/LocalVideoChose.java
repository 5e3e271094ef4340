/*
 * Opens PictureSelector's gallery showing only videos; the choice returns to the activity's
 * onActivityResult under PictureConfig.CHOOSE_REQUEST.
 */
package com.elmetec.teacher.util;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

/**
 * 选择一个本地视频，结果以请求码 188 返回
 */
public class LocalVideoChose {

    public static void choseVideo(Activity activity) {
        PictureSelector.create(activity).openGallery(PictureMimeType.ofVideo()).forResult(PictureConfig.CHOOSE_REQUEST);
    }
}
