/*
 * showShort goes through MyToast, which shows a centred short toast; showLong shows a plain long
 * toast at the default position.
 */
package com.elmetec.teacher.util;

import android.content.Context;
import android.widget.Toast;

import com.elmetec.teacher.widget.MyToast;

public class MyToastUtils {

    public static void showShort(Context context, String message) {
        new MyToast(context).showToast(message);
    }

    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
