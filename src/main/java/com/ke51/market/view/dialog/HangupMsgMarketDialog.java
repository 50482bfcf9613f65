/*
 * Small dialog that shows itself on construction and asks how to restore a held order when one is
 * already in progress. The top choice calls onReplace and the bottom choice calls onCover, and
 * each then dismisses. The cancel area dismisses without any callback.
 */
package com.ke51.market.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ke51.market.R;

public class HangupMsgMarketDialog extends Dialog{

    private TextView tvUp, tvDown;
    private RelativeLayout rlCancel;
    private HangupRecoveryListener listener;

    public HangupMsgMarketDialog(Context context, HangupRecoveryListener listener) {
        super(context);
        this.listener = listener;
        setContentView(R.layout.dialog_hangup_msg_market);
        tvUp = findViewById(R.id.tv_up);
        tvDown = findViewById(R.id.tv_down);
        rlCancel = findViewById(R.id.layout_cancel);
        // show() runs before the listeners are attached; everything happens within this
        // constructor, so they are in place before any tap can be handled.
        show();
        tvUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener is tolerated: the choice then just closes the dialog.
                if (listener != null) {
                    listener.onReplace();
                }
                dismiss();
            }
        });
        tvDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCover();
                }
                dismiss();
            }
        });
        rlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public interface HangupRecoveryListener {
        void onReplace();

        void onCover();
    }
}
