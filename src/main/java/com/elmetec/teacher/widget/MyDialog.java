/*
 * Builds a dialog from R.layout.base_dialog whose icon, message and two buttons are bound in the
 * constructor, so callers can fill them through the setters. The dialog ignores outside taps but
 * closes on back.
 */
package com.elmetec.teacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetec.teacher.R;

public class MyDialog extends Dialog {

	private ImageView ivCaveat;
	private TextView tvContent, tvNegative, tvPositive;

	public MyDialog(Context context, int theme) {
		super(context, theme);

		this.setCanceledOnTouchOutside(false);// 点击非窗口区域，是否消失(默认为true)
		this.setCancelable(true);// 按返回键是否消失(默认为true)
		initialize();
	}

	/**
	 * 初始化
	 */
	private void initialize() {
		// Setting the window's content in the constructor means the views exist before any setter
		// runs.
		Window window = this.getWindow();
		window.setContentView(R.layout.base_dialog);
		ivCaveat = (ImageView) window.findViewById(R.id.ivCaveat);
		tvContent = (TextView) window.findViewById(R.id.tvContent);
		tvNegative = (TextView) window.findViewById(R.id.tvNegative);
		tvPositive = (TextView) window.findViewById(R.id.tvPositive);
	}

	/**
	 * 设置资源id<br/>
	 * 
	 * @param resId
	 *            图片id
	 */
	public void setResId(int resId) {
		// resId is a drawable resource id handed to setImageResource.
		ivCaveat.setImageResource(resId);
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

	/**
	 * 显示肯定按钮<br/>
	 * 
	 * @param text
	 *            文字
	 * @param onClickListener
	 *            监听器
	 */
	public void setPositive(String text, View.OnClickListener onClickListener) {
		if (text != null) {// 不为空时，默认按钮名称
			tvPositive.setVisibility(View.VISIBLE);

			if (text.length() > 0) {// 当前有文字时，自定义按钮名称
				tvPositive.setText(text);
			}
		} else {// 为空，隐藏按钮
			tvPositive.setVisibility(View.GONE);
		}

		// As with the negative button, a null listener keeps whatever listener was set before.
		if (onClickListener != null) {
			tvPositive.setOnClickListener(onClickListener);
		}
	}

}
