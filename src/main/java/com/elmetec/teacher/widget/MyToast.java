/*
 * Shows a short toast centred on the screen, using the context given at construction; each call
 * creates a new Toast.
 */
package com.elmetec.teacher.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 居中显示的提示
 */
public class MyToast {

    private Context context;

    public MyToast(Context context) {
        this.context = context;
    }

    public void showToast(String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
