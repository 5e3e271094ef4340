/*
 * Small working replacement for PictureSelector (not served here): asks the system's picker for
 * one file of the requested kind, copies it into the app's cache (a content uri has no path of
 * its own) and returns its path as LocalMedia.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PictureSelectorActivity extends Activity {

    static final String MIME_TYPE = "mime_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Unlike the library, which shows its own media grid, this stub opens the system's
            // content picker and returns a single file.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType(PictureMimeType.type(getIntent().getIntExtra(MIME_TYPE, PictureMimeType.ofImage())));
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                ArrayList<LocalMedia> result = new ArrayList<>();
                result.add(new LocalMedia(copy(data.getData())));
                setResult(RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, result));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    private String copy(Uri uri) throws IOException {
        String name = uri.getLastPathSegment();
        File file = new File(getCacheDir(), "picture_selector_" + System.currentTimeMillis() + "_"
                + (name == null ? "media" : name.replaceAll("[^\\w.]", "_")));
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file.getAbsolutePath();
    }
}
