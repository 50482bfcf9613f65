package com.ke51.market.view.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ke51.market.R;

/**
 * The screen of a two-step card binding. Step 1 (progress 1) shows the number field, step 2
 * (progress 2) shows the found member in llBindContainer. The confirm button and the keyboard's
 * done key both go to onConfirm, where the subclass runs the current step; query does the
 * lookup of step 1.
 */
public abstract class BindCardDialog extends BaseDialog {

    protected int progress = 1;

    EditText etInput;
    LinearLayout llBindContainer;
    TextView tvCardNo;
    TextView tvName;
    TextView tvHint;
    TextView tvConfirm;

    public BindCardDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_bind_card);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setCanceledOnTouchOutside(false);
        etInput = findViewById(R.id.et_bind_input);
        llBindContainer = findViewById(R.id.ll_bind_container);
        tvCardNo = findViewById(R.id.tv_bind_card_no);
        tvName = findViewById(R.id.tv_bind_name);
        tvHint = findViewById(R.id.tv_bind_hint);
        tvConfirm = findViewById(R.id.tv_bind_confirm);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        findViewById(R.id.rl_bind_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The done key and a hardware ENTER both confirm. ENTER comes down and up; only
                // the down confirms, the up is swallowed.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        onConfirm();
                    }
                    return true;
                }
                return false;
            }
        });
        etInput.requestFocus();
    }

    /**
     * Looks up the member with the typed number (step 1).
     */
    public abstract void query(String no);

    /**
     * Runs the step given by progress.
     */
    abstract void onConfirm();
}
