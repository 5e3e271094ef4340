/*
 * Manages cache directories and the background download of recordings. getLPath maps each URL to
 * one file in the audio cache directory, and both isExist and downloadfile go through it, so a
 * recording downloaded once is found again by the same URL. The other helpers measure, delete and
 * prepare paths.
 */
package com.elmetec.teacher.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 本地缓存文件：缓存目录、录音下载
 */
public class FileUtil {

    /**
     * 外部存储可用时用外部缓存目录，否则用内部缓存目录；子目录不存在时创建
     */
    public static File getDiskCacheDir(Context context, String name) {
        File cache = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(cache, name);
        // The result of mkdirs is not checked; an existing directory is fine.
        dir.mkdirs();
        return dir;
    }

    /**
     * 文件或目录的大小，字节
     */
    public double getFileSize(File file) {
        if (file.isDirectory()) {
            double size = 0;
            File[] children = file.listFiles();
            // listFiles returns null for a directory it cannot read, and that directory then adds
            // 0.
            for (int i = 0; children != null && i < children.length; i++) {
                size += getFileSize(children[i]);
            }
            return size;
        }
        // A missing file counts as 0, because File.length returns 0 for it.
        return file.length();
    }

    /**
     * 删除文件或目录下的全部内容
     */
    public boolean deleteFileSafely(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            // Children are deleted first, because File.delete only removes an empty directory.
            deleteFileSafely(children[i]);
        }
        // True when the file was already gone or has just been deleted. A child that could not be
        // deleted keeps its parent in place, and the result is false.
        return !file.exists() || file.delete();
    }

    /**
     * 确保文件所在目录存在
     */
    public boolean existsFile(String path) {
        File parent = new File(path).getParentFile();
        // True if the parent directory already existed or was just created.
        return parent.exists() || parent.mkdirs();
    }

    public String decode(String value) {
        return new ValueUtil().decode(value);
    }

    /**
     * 网络录音在本地缓存中的路径；本地路径原样返回
     */
    public static String getLPath(Context context, String url) {
        // Null and non-http values pass through unchanged, so a local path can be given.
        if (url == null || !url.startsWith("http")) {
            return url;
        }
        // The hex hash of the whole URL is put in front of its last segment, so two URLs that both
        // end in /a.mp3 get different cache files.
        return new File(getDiskCacheDir(context, "audio"), Integer.toHexString(url.hashCode())
                + url.substring(url.lastIndexOf('/') + 1)).getAbsolutePath();
    }

    public static boolean isExist(Context context, String url) {
        return url != null && new File(getLPath(context, url)).exists();
    }

    /**
     * 后台下载网络录音到 getLPath 给出的位置，已有时不再下载
     */
    public static void downloadfile(Context context, String url) {
        // Returns at once for local paths and for recordings already cached.
        if (url == null || !url.startsWith("http") || isExist(context, url)) {
            return;
        }
        final File file = new File(getLPath(context, url));
        Request request = new Request.Builder().url(url).build();
        // enqueue runs the callbacks on OkHttp's threads, so this method returns before the
        // download ends.
        new ClientUtil(context).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A failed status writes no file, so a later call will try again.
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                // Writes to a .part file and renames it only when complete, so isExist never sees
                // a half-written recording.
                File part = new File(file.getPath() + ".part");
                OutputStream out = new FileOutputStream(part);
                try {
                    // The whole body is read into memory before it is written.
                    out.write(response.body().bytes());
                } finally {
                    out.close();
                }
                part.renameTo(file);
            }
        });
    }
}
