/*
 * A modal text-entry dialog that inflates dialog_input, keeps the soft keyboard shown and binds
 * its views in the constructor. Confirm hands the current text to an OnConfirmListener and then
 * dismisses; cancel only dismisses. The setters return the dialog for chaining and work right
 * after construction, because the views are already bound by then.
 */
package com.ke51.market.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.ke51.market.R;

public class InputDialog extends BaseDialog {

    public EditText etContent;
    Button btCancel;
    Button btConfirm;
    private OnConfirmListener onConfirmListener;

    /**
     * onConfirmListener may be null; confirm then just closes the dialog.
     */
    public InputDialog(Context context, OnConfirmListener onConfirmListener) {
        super(context);
        this.onConfirmListener = onConfirmListener;
        init();
    }

    private void init() {
        View view = View.inflate(getContext(), R.layout.dialog_input, null);
        setContentView(view);
        // ALWAYS_VISIBLE asks for the keyboard whenever the window takes focus, so the user can
        // type at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Fields stay null until this bind, so init must finish before any setter is used.
        ButterKnife.bind(this, view);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_cancel:
                dismiss();
                break;
            case R.id.bt_confirm:
                if (onConfirmListener != null) {
                    // The text is read at click time and may be empty; the listener runs before
                    // dismiss.
                    onConfirmListener.onConfirm(etContent.getText().toString());
                }
                dismiss();
                break;
        }
    }

    public InputDialog setHint(String hint) {
        etContent.setHint(hint);
        return this;
    }

    public InputDialog setInputType(int type) {
        etContent.setInputType(type);
        return this;
    }

    public InputDialog setSingleLine(boolean singleLine) {
        etContent.setSingleLine(singleLine);
        return this;
    }

    /**
     * value must not be null, because value.length() is called on it; for "123" the cursor lands
     * at 3, after the last character.
     */
    public InputDialog setDefValue(String value) {
        etContent.setText(value);
        etContent.setSelection(value.length());
        etContent.requestFocus();
        return this;
    }

    public InputDialog setBtCancelText(String text) {
        btCancel.setText(text);
        return this;
    }

    public InputDialog setBtConfirmText(String text) {
        btConfirm.setText(text);
        return this;
    }

    /**
     * Receives the field text exactly as typed, with no trimming or check.
     */
    public interface OnConfirmListener {
        void onConfirm(String value);
    }

}
