/*
 * Edits one SourceProduct in a form: the fields are filled from the product when the dialog is
 * built, and on confirm the edited text is written back into that same object before the onConfirm
 * hook runs. Views are bound in the constructor, not in onCreate, so initView can fill them
 * straight away.
 */
package com.ke51.market.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ke51.market.R;
import com.ke51.market.bean.SourceProduct;
import com.ke51.market.util.DecimalUtil;

public class SourceProDialog extends BaseDialog {

    private final Unbinder unbinder;
    private final SourceProduct mProduct;

    ImageView ivCloseAlert;
    TextView etUnit;
    TextView etNum;
    TextView tvName;
    TextView etPlaceOrigin;
    TextView etSupplier;
    TextView etTicketNo;
    TextView tvCancelAlert;
    TextView tvConfirmAlert;

    public SourceProDialog(Context context, SourceProduct p) {
        super(context);
        mProduct = p;
        setContentView(R.layout.dialog_input_source_info);
        unbinder = ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        SourceProduct p = mProduct;
        tvName.setText(p.name);
        etUnit.setText(p.unit);
        etPlaceOrigin.setText(p.placeOrigin);
        etNum.setText(DecimalUtil.format(p.num));
        etSupplier.setText(p.supplier);
        etTicketNo.setText(p.ticketNo);
    }

    /**
     * Unbinding here nulls the view fields once the dialog stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unbinder.unbind();
    }

    /**
     * Empty hook for callers to override; it receives the same instance passed to the constructor,
     * already updated.
     */
    public void onConfirm(SourceProduct product) {

    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close_alert:
            case R.id.tv_cancel_alert:
                dismiss();
                break;
            case R.id.tv_confirm_alert:
                // The product is changed in place, so the caller's reference sees the edits even
                // if onConfirm is not overridden.
                SourceProduct p = mProduct;
                p.name = tvName.getText().toString();
                p.placeOrigin = etPlaceOrigin.getText().toString();
                p.unit = etUnit.getText().toString();
                p.num = DecimalUtil.trim(etNum.getText().toString());
                p.supplier = etSupplier.getText().toString();
                p.ticketNo = etTicketNo.getText().toString();
                onConfirm(p);
                dismiss();
                break;
        }
    }
}
