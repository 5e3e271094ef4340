/*
 * Shows an update dialog with an image, a message, an optional version section and two optional
 * buttons. The constructor sets cancel behaviour and stores the flag that shows or hides the
 * version views, then inflates the layout once. Setters then fill the views. setNegative and
 * setPositive read their text the same way: null hides the button, "" shows it with the layout's
 * default text, and any other text replaces it. For example, setNegative("", l) shows the negative
 * button with its layout text and attaches l.
 */
package com.elmetec.teacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.teacher.R;

public class UpdateDialog extends Dialog {

    private ImageView ivCaveat;
    private TextView tvContent,tvNegative,tvPositive;
    //版本号的控件
    private TextView tvVersion,tvcharacter;
    private LinearLayout llcharacter;
    /**
     * Assigned before initialize() in the constructor, because initialize() reads it to set
     * visibility.
     */
    private boolean isShow;

    public UpdateDialog(Context context, int theme, boolean isShow) {
        super(context, theme);
        // The back key can cancel, but touches outside cannot.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        this.isShow = isShow;
        initialize();
    }

    private void initialize() {
        Window window = getWindow();
        window.setContentView(R.layout.update_dialog3);
        ivCaveat = (ImageView) window.findViewById(R.id.ivCaveat);
        tvContent = (TextView) window.findViewById(R.id.tvContent);
        tvNegative = (TextView) window.findViewById(R.id.tvNegative);
        tvPositive = (TextView) window.findViewById(R.id.tvPositive);
        tvVersion = (TextView) window.findViewById(R.id.tvVersion);
        tvcharacter = (TextView) window.findViewById(R.id.tvcharacter);
        llcharacter = (LinearLayout) window.findViewById(R.id.llcharacter);

        // One flag controls the version text, the character row and its text together.
        if(isShow){
            tvVersion.setVisibility(View.VISIBLE);
            llcharacter.setVisibility(View.VISIBLE);
            tvcharacter.setVisibility(View.VISIBLE);
        }else{
            tvVersion.setVisibility(View.GONE);
            llcharacter.setVisibility(View.GONE);
            tvcharacter.setVisibility(View.GONE);
        }
    }

    public void setResId(int resId){
        ivCaveat.setImageResource(resId);
    }

    public void setContent(String content){
        tvContent.setText(content);
    }

    public void setContentColor(int color){ tvContent.setTextColor(color); }

    public void setVersion(String content){
        tvVersion.setText(content);
    }

    public void setCharacter(String content){
        tvcharacter.setText(content);
    }

    public void setNegative(String content,View.OnClickListener listener){
        if (content!=null) {
            tvNegative.setVisibility(View.VISIBLE);
            if (content.length()>0) {
                tvNegative.setText(content);
            }
        }else {
            tvNegative.setVisibility(View.GONE);
        }
        // A null listener leaves any earlier listener in place.
        if (listener!=null) {
            tvNegative.setOnClickListener(listener);
        }
    }

    /**
     * textcolor is a color value passed to setTextColor, not a resource id. Style is applied only
     * with non-empty text, so with "" both bgResId and textcolor are ignored.
     */
    public void setPositive(String content,int bgResId,int textcolor,View.OnClickListener listener){
        if (content!=null) {
            tvPositive.setVisibility(View.VISIBLE);
            if (content.length()>0) {
                tvPositive.setText(content);
                tvPositive.setTextColor(textcolor);
                tvPositive.setBackgroundResource(bgResId);
            }
        }else {
            tvPositive.setVisibility(View.GONE);
        }
        if (listener!=null) {
            tvPositive.setOnClickListener(listener);
        }
    }

}
