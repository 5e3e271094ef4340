/*
 * Builds a two-button dialog from R.layout.base_dialog2, with a tv_l label shown only when isShow
 * is true and a money line that showMoney reveals. The constructor fixes cancel behaviour and
 * binds the views, and the positive-button setter can also restyle its button. Outside taps are
 * ignored while back still cancels.
 */
package com.elmetec.teacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elmetec.teacher.R;

public class MyDialog2 extends Dialog {

    private TextView tv_l,tvMoney;
    private TextView tvContent, tvNegative, tvPositive;
    private boolean isShow;
    public MyDialog2(Context context, int theme,boolean isShow) {
        super(context, theme);

        this.setCanceledOnTouchOutside(false);// 点击非窗口区域，是否消失(默认为true)
        this.setCancelable(true);// 按返回键是否消失(默认为true)
        // Must be assigned before initialize, which reads it to set tv_l's visibility.
        this.isShow=isShow;
        initialize();
    }

    /**
     * 初始化
     */
    private void initialize() {
        // Setting the window's content in the constructor means the views exist before any setter
        // runs.
        Window window = this.getWindow();
        window.setContentView(R.layout.base_dialog2);
        tv_l = (TextView) window.findViewById(R.id.tv_l);
        tvMoney= (TextView) window.findViewById(R.id.tvMoney);
        if (isShow){
            tv_l.setVisibility(View.VISIBLE);
        }else {
            tv_l.setVisibility(View.GONE);
        }
        tvContent = (TextView) window.findViewById(R.id.tvContent);
        tvNegative = (TextView) window.findViewById(R.id.tvNegative);
        tvPositive = (TextView) window.findViewById(R.id.tvPositive);
    }

    /**
     * 显示内容<br/>
     *
     * @param content
     *            文字
     */
    public void setContent(String content) {
        tvContent.setText(content);
    }

    /**
     * 显示负面按钮<br/>
     *
     * @param text
     *            文字
     * @param onClickListener
     *            监听器
     */
    public void setNegative(String text, View.OnClickListener onClickListener) {
        if (text != null) {// 不为空时，默认按钮名称
            tvNegative.setVisibility(View.VISIBLE);

            if (text.length() > 0) {// 当前有文字时，自定义按钮名称
                tvNegative.setText(text);
            }
        } else {// 为空，隐藏按钮
            tvNegative.setVisibility(View.GONE);
        }

        // A null listener leaves the button's current listener in place, so passing null cannot
        // clear one.
        if (onClickListener != null) {
            tvNegative.setOnClickListener(onClickListener);
        }
    }
    public void showMoney(String moneyStr){
        // Makes tvMoney visible and sets its text; nothing here hides it again.
        tvMoney.setVisibility(View.VISIBLE);
        tvMoney.setText(moneyStr);
    }
    /**
     * 显示肯定按钮<br/>
     *
     * @param text
     *            文字
     * @param onClickListener
     *            监听器
     */
    public void setPositive(String text,int background,int textcolor, View.OnClickListener onClickListener) {
        if (text != null) {// 不为空时，默认按钮名称
            tvPositive.setVisibility(View.VISIBLE);

            if (text.length() > 0) {// 当前有文字时，自定义按钮名称
                // The color and background apply only with non-empty text. An empty string shows
                // the button with its layout label and look, ignoring both arguments.
                tvPositive.setText(text);
                // textcolor is a color value, not a resource id, while background is a drawable
                // resource id.
                tvPositive.setTextColor(textcolor);
                tvPositive.setBackgroundResource(background);
            }
        } else {// 为空，隐藏按钮
            tvPositive.setVisibility(View.GONE);
        }

        // As with the negative button, a null listener keeps the earlier one.
        if (onClickListener != null) {
            tvPositive.setOnClickListener(onClickListener);
        }
    }

}
