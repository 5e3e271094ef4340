/*
 * Shows a text-entry popup and reports the result through OnPopupWindowETListener. Callers set the
 * hint, content, gravity and offsets first, then call show(), which inflates a fresh view each
 * time, shows it at the gravity and offsets, and makes a cover image visible. While the user
 * types, afterTextChanged updates a character counter and turns the confirm button on or off. Any
 * click dismisses the popup, and the confirm button also passes the text to onDefinite.
 * Dismissing, by any route, calls onDismiss, hides the cover and drops the popup reference.
 */
package com.elmetec.teacher.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmetec.teacher.R;

public class PopupWindowET2 implements TextWatcher,View.OnClickListener{

    private Activity activity;

    private PopupWindow popupWindow;
    private TextView tvCurrent;
    private EditText etContent;
    private TextView tvDefinite;
    private TextView tv_voice;

    private OnPopupWindowETListener onPopupWindowETListener;
    /**
     * content holds the last full text, spaces included, so the next show() fills it back in until
     * a confirm clears it.
     */
    private String title="",hint ="",content="";
    /**
     * Gravity defaults to BOTTOM and both offsets default to 0.
     */
    private int maxLength,gravity = Gravity.BOTTOM,OffsetX,OffsetY;
    private int icon;



    public PopupWindowET2(Activity activity){
        this.activity = activity;
    }

    public void setOnPopupWindowETListener(OnPopupWindowETListener onPopupWindowETListener){
        this.onPopupWindowETListener = onPopupWindowETListener;
    }
    public void setIcon(int icon){this.icon = icon;}
    public void setTitle(String title){this.title = title;}
    public void setHint(String hint){this.hint = hint;}
    public void setContent(String content){this.content = content;}
    public void setMaxLength(int maxLength){this.maxLength = maxLength;}
    public void setGravity(int gravity){this.gravity = gravity;}
    public void setOffsetX(int offsetX){OffsetX = offsetX;}
    public void setOffsetY(int offsetY){OffsetY = offsetY;}

    public void show(View view,final ImageView ivCover){
        //init popupwindow
        View contentView= LayoutInflater.from(activity).inflate(R.layout.popupwindow_et2, null);
        tv_voice = (TextView) contentView.findViewById(R.id.tv_voice);
        tv_voice.setOnClickListener(this);

        tvCurrent = (TextView)contentView.findViewById(R.id.tvCurrent);
        tvDefinite = (TextView)contentView.findViewById(R.id.tvDefinite);
        tvDefinite.setOnClickListener(this);

        etContent = (EditText)contentView.findViewById(R.id.etContent);
        // The watcher is added before setText, so prefilled text goes through afterTextChanged and
        // the counter and button match it on first show.
        etContent.addTextChangedListener(this);
        etContent.setHint(hint);
        if (content != null) {
            etContent.setText(content);
            // Puts the cursor after the last character, e.g. index 3 for "abc".
            etContent.setSelection(content.length());
        }

        // The final true makes the popup focusable, which the EditText needs to take input.
        popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // The color int has a zero alpha byte, so this background is fully transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
        // The dismiss callback calls the listener directly, so a listener must be set before the
        // popup can close.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onPopupWindowETListener.onDismiss();
                ivCover.setVisibility(View.GONE);
                // Clearing the reference makes onClick's null check skip dismiss() once the popup
                // has closed.
                popupWindow = null;
            }
        });

        //show
        popupWindow.showAtLocation(view, gravity, OffsetX, OffsetY);
        ivCover.setVisibility(View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The field keeps the raw text, and the local content below shadows it with a stripped
        // copy used only for counting. For example, "a b\nc" is stored as typed but counted as
        // "abc", length 3.
        content = etContent.getText().toString();
        String temp = content.replace(" ", "");
        String content = temp.replace("\n","");
        int length = content.length();
        tvCurrent.setText(String.valueOf(length));

        // Text made only of spaces and newlines counts as 0, so "  \n" leaves confirm unclickable
        // and greyed.
        if (length==0) {
            tvDefinite.setClickable(false);
            tvDefinite.setBackgroundResource(R.drawable._cad1be_stroke_24r);
            tvDefinite.setTextColor(activity.getResources().getColor(R.color._cad1be));
        }else {
            tvDefinite.setClickable(true);
            tvDefinite.setBackgroundResource(R.drawable._86af49_stroke_100r);
            tvDefinite.setTextColor(activity.getResources().getColor(R.color._86af49));
        }


    }

    @Override
    public void onClick(View v) {
        // Dismissing first fires the dismiss callback, so the listener's onDismiss runs before
        // onDefinite.
        if (popupWindow!=null) {
            popupWindow.dismiss();
        }
        switch (v.getId()) {
            case R.id.tvDefinite:
                // Passes the unstripped field text, then clears it so the next show() starts
                // empty.
                onPopupWindowETListener.onDefinite(content);
                content = "";
                break;
            default:
                break;
        }
    }

    public interface OnPopupWindowETListener{
        public void onDismiss();
        public void onDefinite(String content);
    }
}
