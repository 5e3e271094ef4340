/*
 * Looks up an empty-state block (a container, an image, a text and a button) in the hosting
 * Activity's current content view and switches it on or off. The views are found once, in the
 * constructor, so the Activity's layout must already be set and contain these ids. After that,
 * setWidget decides what shows from its arguments, and setOnClickListener wires the button.
 */
package com.elmetec.teacher.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.teacher.R;

public class NoneView {

    private LinearLayout llNone;
    private ImageView ivNone;
    private TextView tvNone;
    private TextView btnNone;

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException.
     */
    public NoneView(Context context) {
        initialWidget((Activity)context);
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
     * Only the button gets the listener; the container, image and text are left as they are.
     */
    public void setOnClickListener(View.OnClickListener listener){
        btnNone.setOnClickListener(listener);
    }

    /**
     * The whole block shows only when resId is positive and the text is non-null. For example,
     * (icon, "No data", null) shows the image and text with the button gone, while (0, "No data",
     * "Retry") hides everything because resId is 0.
     */
    public void setWidget(int resId,String tvNoneStr,String btnNoneStr) {
        if (resId>0&&tvNoneStr!=null) {
            llNone.setVisibility(View.VISIBLE);
            ivNone.setImageResource(resId);
            tvNone.setText(tvNoneStr);
            // An empty label still counts as non-null, so it shows an empty button.
            if (null!=btnNoneStr) {
                btnNone.setVisibility(View.VISIBLE);
                btnNone.setText(btnNoneStr);
            }else {
                btnNone.setVisibility(View.GONE);
            }
        }else {
            llNone.setVisibility(View.GONE);
        }
    }
}
