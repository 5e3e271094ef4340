/*
 * Re-encodes an image as JPEG, lowering quality until it fits a size limit, and writes the result
 * to a destination path.
 */
package com.elmetec.teacher.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * 将图片压缩为不超过 maxKb 的 JPEG 写入 dst，返回 dst；失败时返回 src
     */
    public String compressImage(String src, String dst, int maxKb) {
        // A file that cannot be decoded returns src unchanged and writes nothing.
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            return src;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Sizes are compared in whole kilobytes rounded down, and quality falls by 10 from 100,
        // re-encoding each time. With maxKb 200, 350 KB at quality 100 and 180 KB at quality 90
        // stops at 90. If even quality 10 is too large, that result is written anyway.
        while (out.size() / 1024 > maxKb && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        try {
            FileOutputStream file = new FileOutputStream(dst);
            out.writeTo(file);
            file.close();
            return dst;
        } catch (IOException e) {
            e.printStackTrace();
            return src;
        }
    }
}
