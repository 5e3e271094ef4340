/*
 * Hides or shows the soft keyboard through the InputMethodManager obtained at construction.
 */
package com.elmetec.teacher.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的显示与隐藏
 */
public class SoftInputUtil {

    private InputMethodManager manager;

    public SoftInputUtil(Context context) {
        manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void close(EditText... editTexts) {
        for (EditText editText : editTexts) {
            // Hides the keyboard for each field's window in turn; a field that is not attached has
            // a null token, and for it nothing is hidden.
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public void show(final EditText editText, long delayMillis) {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Focus is requested first in the same posted step, because showSoftInput
                // generally has no effect on a view that is not focused or not yet attached; the
                // delay gives the field time to be laid out.
                editText.requestFocus();
                manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, delayMillis);
    }
}
