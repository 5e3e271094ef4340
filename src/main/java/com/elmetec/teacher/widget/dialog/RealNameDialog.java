/*
 * Shows a modal dialog for entering a real name, with cancel and submit buttons that report the
 * choice to an optional listener; either button then closes the dialog.
 */
package com.elmetec.teacher.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.elmetec.teacher.R;

public class RealNameDialog extends Dialog implements View.OnClickListener {

    private EditText etRealName;
    private TextView tvNegative;
    private TextView tvPositive;

    private boolean isCanSubmit = false;

    private RealNameDialogListener listener;

    public void setListener(RealNameDialogListener listener) {
        this.listener = listener;
    }

    public RealNameDialog(Context context) {
        super(context, R.style.moneyTipDialog_style);
        // Touching outside does not close it, but the back key still cancels it, and that path
        // never calls the listener's onCancel.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        init();
    }

    private void init() {
        final Window window = getWindow();
        // The layout must provide etRealName, tvNegative and tvPositive, since the casts and click
        // wiring below depend on them.
        window.setContentView(R.layout.layout_real_name_dialog);
        etRealName = (EditText) window.findViewById(R.id.etRealName);
        tvNegative = (TextView) window.findViewById(R.id.tvNegative);
        tvPositive = (TextView) window.findViewById(R.id.tvPositive);

        tvNegative.setOnClickListener(this);
        tvPositive.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvNegative:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.tvPositive:
                if (listener != null) {
                    // Passes the raw text, which may be empty, with no trimming or validation.
                    listener.onSubmit(etRealName.getText().toString());
                }
                break;
        }
        // Runs after either button, so the dialog closes even when no listener is set.
        dismiss();
    }

    public interface RealNameDialogListener {
        void onSubmit(String name);
        void onCancel();
    }
}
