package com.ke51.market.view.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ke51.market.R;

/**
 * The app's confirm dialog: a title, a hint and two buttons. Callers override onConfirm (and
 * onCancel when the cancel button must do more than close) and chain the setters before show().
 * Both buttons close the dialog first and then call their hook; Back or a tap outside only
 * closes it.
 */
public class AlertDialog extends BaseDialog {
    private TextView tvTitle;
    private TextView tvHint;
    private TextView tvCancel;
    private TextView tvConfirm;

    public AlertDialog(Context context) {
        super(context);
        // Views are set up here, so the chained setters work before show().
        setContentView(R.layout.dialog_alert);
        tvTitle = findViewById(R.id.tv_alert_title);
        tvHint = findViewById(R.id.tv_alert_hint);
        tvCancel = findViewById(R.id.tv_alert_cancel);
        tvConfirm = findViewById(R.id.tv_alert_confirm);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onCancel();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onConfirm();
            }
        });
    }

    /**
     * Called after the confirm button closed the dialog.
     */
    public void onConfirm() {

    }

    /**
     * Called after the cancel button closed the dialog.
     */
    public void onCancel() {

    }

    public AlertDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public AlertDialog setHint(String hint) {
        tvHint.setText(hint);
        return this;
    }

    /**
     * Size in sp, e.g. 16.
     */
    public AlertDialog setHintTextSize(int size) {
        tvHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public AlertDialog setCancelText(String text) {
        tvCancel.setText(text);
        return this;
    }

    public AlertDialog setConfirmText(String text) {
        tvConfirm.setText(text);
        return this;
    }
}
