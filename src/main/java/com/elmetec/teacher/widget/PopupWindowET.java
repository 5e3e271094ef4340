/*
 * Collects the settings of a text-input dialog through setters and, in show, passes them to a new
 * EditDialogFragment together with a wrapping listener. The setters must be called before show,
 * because their values are read there. The wrapper hides the cover before calling the caller's
 * onDismiss, and passes confirmed text straight to the caller's onDefinite.
 */
package com.elmetec.teacher.widget;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

/**
 * 带图标和标题的文字输入框，以 EditDialogFragment 显示；显示期间 ivCover 遮住页面
 */
public class PopupWindowET {

    private int icon;
    private String title;
    private String hint;
    private String content;
    private int maxLength;
    private OnPopupWindowETListener onPopupWindowETListener;

    public PopupWindowET(Activity activity) {
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setOnPopupWindowETListener(OnPopupWindowETListener onPopupWindowETListener) {
        this.onPopupWindowETListener = onPopupWindowETListener;
    }

    /**
     * activity must be a FragmentActivity or the cast throws ClassCastException. A listener must
     * be set beforehand, because both callbacks call it without a null check.
     */
    public void show(Activity activity, View view, final ImageView ivCover) {
        ivCover.setVisibility(View.VISIBLE);
        // A new fragment is built on every show, so the values set at that moment are the ones it
        // displays.
        new EditDialogFragment(new OnPopupWindowETListener() {
            @Override
            public void onDismiss() {
                ivCover.setVisibility(View.GONE);
                onPopupWindowETListener.onDismiss();
            }

            @Override
            public void onDefinite(String content) {
                onPopupWindowETListener.onDefinite(content);
            }
        }, hint, content, icon, title, maxLength).show(((FragmentActivity) activity).getSupportFragmentManager(), "edit");
    }

    public interface OnPopupWindowETListener {
        void onDismiss();

        void onDefinite(String content);
    }
}
