/*
 * Holds the four views of an empty-state placeholder (container, image, message, button) and shows
 * or hides them. The constructor looks the views up in the activity's current layout, so it must
 * run after setContentView, and the context must be an Activity. The setters can replace any view
 * afterwards. setWidget decides what is visible from its arguments.
 */
package com.elmetec.teacher.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.teacher.R;

public class BaseNoneUtil {

    private LinearLayout llNone;
    private ImageView ivNone;
    private TextView tvNone;
    private TextView btnNone;

    public BaseNoneUtil(Context context) {
        initialWidget((Activity) context);
    }

    private void initialWidget(Activity activity) {
        llNone = (LinearLayout) activity.findViewById(R.id.llNone);
        ivNone = (ImageView) activity.findViewById(R.id.ivNone);
        tvNone = (TextView) activity.findViewById(R.id.tvNone);
        btnNone = (TextView) activity.findViewById(R.id.btnNone);
    }

    public LinearLayout getLlNone() {
        return llNone;
    }

    public void setLlNone(LinearLayout llNone) {
        this.llNone = llNone;
    }

    public ImageView getIvNone() {
        return ivNone;
    }

    public void setIvNone(ImageView ivNone) {
        this.ivNone = ivNone;
    }

    public TextView getTvNone() {
        return tvNone;
    }

    public void setTvNone(TextView tvNone) {
        this.tvNone = tvNone;
    }

    public TextView getBtnNone() {
        return btnNone;
    }

    public void setBtnNone(TextView btnNone) {
        this.btnNone = btnNone;
    }

    /**
     * Only the button receives the listener; btnNone must have been found or set first, or this
     * call throws.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        btnNone.setOnClickListener(onClickListener);
    }

    public void setWidget(int ivNoneRes, String tvNoneStr, String btnNoneStr) {
        // The placeholder shows only with a positive image resource and non-null text; for
        // example, setWidget(0, null, null) hides the whole container. A null button label hides
        // just the button.
        if (ivNoneRes > 0 && tvNoneStr != null) {
            llNone.setVisibility(View.VISIBLE);
            ivNone.setImageResource(ivNoneRes);
            tvNone.setText(tvNoneStr);
            if (btnNoneStr != null) {
                btnNone.setVisibility(View.VISIBLE);
                btnNone.setText(btnNoneStr);
            } else {
                btnNone.setVisibility(View.GONE);
            }
        } else {
            llNone.setVisibility(View.GONE);
        }
    }

}
