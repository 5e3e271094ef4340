/*
 * Edits one string in a dialog built from popupwindow_et: the argument constructor stores the
 * listener, hint, initial text, icon, title and length limit, and onCreateView turns them into
 * views. Each text change copies the field into content and refreshes the character counter, so
 * content holds what the confirm button sends. Confirm dismisses and then calls onDefinite with
 * content, while the close control and a click on rlay only dismiss. Every dismissal reaches
 * onDismiss, which forwards to the listener when one exists.
 */
package com.elmetec.teacher.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.util.ValueUtil;

/**
 * Dialog that edits one text value and hands it back through the listener on confirm; fields are
 * set only by the argument constructor, so a re-created instance from the empty constructor has no
 * listener, title or limit, and closes itself.
 */
@SuppressLint("ValidFragment")
public class EditDialogFragment extends DialogFragment implements View.OnClickListener, TextWatcher {

    /**
     * Set in onAttach and read in onCreateView for the slash string, which relies on the framework
     * attaching the fragment before it creates the view.
     */
    private Context mContext;

    private int icon;
    private String title = "";
    private String hint = "";
    /**
     * Starts as the constructor's value, which goes through ValueUtil.decode for display.
     * afterTextChanged then replaces it with the field's current text, so after onCreateView it
     * holds the decoded, length-filtered text.
     */
    private String content = "";
    private String tempContent = "";
    /**
     * Zero means no limit: the counter is hidden and no LengthFilter is set, while a positive
     * value does both. A negative value shows the counter with that number but adds no filter.
     */
    private int maxLength;

    private ImageView ivIcon;
    private TextView tvTitle;
    private PopupWindowET.OnPopupWindowETListener onPopupWindowETListener;

    private EditText etContent;
    RelativeLayout rlay;
    private LinearLayout llClose;
    private LinearLayout llLimit;
    private TextView tvCurrent;
    private TextView tvMax;
    private TextView tvDefinite;

    private int gravity = Gravity.BOTTOM;
    private int OffsetX, OffsetY;

    public EditDialogFragment() {

    }

    public EditDialogFragment(PopupWindowET.OnPopupWindowETListener onPopupWindowETListener, String hint, String content, int icon, String title, int maxLength) {
        this.onPopupWindowETListener = onPopupWindowETListener;
        this.hint = hint;
        this.content = content;
        this.icon = icon;
        this.title = title;
        this.maxLength = maxLength;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built, for R.style.dialog_fragment to
        // take effect.
        setStyle(STYLE_NORMAL, R.style.dialog_fragment);
        if (onPopupWindowETListener == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popupwindow_et, container);

        // Clicks on rlay dismiss without sending the text; the listener still gets onDismiss.
        rlay = (RelativeLayout) view.findViewById(R.id.rlay);
        rlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditDialogFragment.this.dismiss();
            }
        });

        ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        ivIcon.setImageResource(icon);

        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        llClose = (LinearLayout) view.findViewById(R.id.llClose);
        llClose.setOnClickListener(this);

        llLimit = (LinearLayout) view.findViewById(R.id.llLimit);
        tvCurrent = (TextView) view.findViewById(R.id.tvCurrent);
        tvMax = (TextView) view.findViewById(R.id.tvMax);
        if (maxLength == 0) {
            // INVISIBLE rather than GONE keeps the counter's space in the layout. Example: a
            // maxLength of 20 makes tvMax show the slash string followed by 20.
            llLimit.setVisibility(View.INVISIBLE);
        } else {
            llLimit.setVisibility(View.VISIBLE);
            tvMax.setText(mContext.getResources().getString(R.string.slash) + maxLength);
        }

        tvDefinite = (TextView) view.findViewById(R.id.tvDefinite);
        tvDefinite.setOnClickListener(this);

        etContent = (EditText) view.findViewById(R.id.etContent);
        // The watcher is attached before the initial setText below, so that setText already runs
        // afterTextChanged, which fills the counter and overwrites content.
        etContent.addTextChangedListener(this);
        // maxLength为0时不限制长度
        if (maxLength > 0) {
            etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // Empty or null content leaves the field blank with the hint shown; otherwise the stored
        // value is decoded before display.
        if (TextUtils.isEmpty(content)) {
            etContent.setHint(hint);
        } else {
            ValueUtil valueUtils = new ValueUtil();
            etContent.setText(valueUtils.decode(content));
            // By this point content was overwritten by afterTextChanged, so this is the length of
            // the displayed text and the cursor lands at its end.
            etContent.setSelection(content.length());
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called on every dismiss, including after confirm, close and outside tap.
        if (onPopupWindowETListener != null) {
            onPopupWindowETListener.onDismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: after typing abc, content is abc and tvCurrent reads 3.
        content = etContent.getText().toString();
        int len = content.length();
        tvCurrent.setText(String.valueOf(len));
        // 设置提交按钮为可点击状态
        tvDefinite.setClickable(true);
        tvDefinite.setBackgroundResource(R.drawable._86af49_filling_0r_click);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDefinite:// 确定
                // onDefinite receives content as last copied by afterTextChanged; if the field
                // never changed, this is the constructor's value, such as an empty string.
                this.dismiss();
                onPopupWindowETListener.onDefinite(content);
                break;
            case R.id.llClose:// 关闭
                this.dismiss();
                break;
            default:
                break;
        }
    }

}
