/*
 * Starts the system camera, the gallery picker and the crop screen. Each result arrives in the
 * given activity's onActivityResult under the caller's request code. path() maps a picked image's
 * content Uri back to a file path. File paths become Uris through uri(), and the intents grant the
 * receiving app read or write access through flags.
 */
package com.elmetec.teacher.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 系统相机、相册与裁剪
 */
public class SystemUtil {

    private Activity activity;

    public SystemUtil(Activity activity) {
        this.activity = activity;
    }

    private Uri uri(String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider"; it must match the provider
            // in the manifest, and the path must lie under one of its configured roots, or
            // IllegalArgumentException is thrown.
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    public void camera(String outPath, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri(outPath));
        // Lets the camera app write the photo into the content Uri of outPath.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public void album(int requestCode) {
        // The result data is a content Uri of the picked image, which path() can resolve.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 相册选中的图片在媒体库中的文件路径；媒体库没有这一行或这一列时为 null
     */
    public String path(Uri uri) {
        String path = null;
        String[] columns = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, columns, null, null, null);
        if (cursor != null) {
            // Only the first row is read; getColumnIndex returns -1 when the provider has no DATA
            // column, so that is checked before getString.
            if (cursor.moveToFirst() && cursor.getColumnIndex(columns[0]) >= 0) {
                path = cursor.getString(cursor.getColumnIndex(columns[0]));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 将 src 裁剪为正方形，写入 dst
     */
    public void cut(String src, String dst, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri(src), "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect keeps the crop square, outputX and outputY scale it to 300×300 pixels, and
        // return-data false sends the image to EXTRA_OUTPUT instead of returning a bitmap in the
        // intent.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri(dst));
        // The cropper reads src and writes dst, so both permissions are granted.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
