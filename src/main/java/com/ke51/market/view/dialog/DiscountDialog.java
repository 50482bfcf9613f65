/*
 * Abstract dialog for entering either an amount to erase (TYPE_ERASE) or a discount rate
 * (TYPE_DISCOUNT) against an order. The keyboard writes into tvDiscountValue, and each change is
 * applied to a private copy of the order, so the unpaid price can be previewed without touching
 * the caller's order. Switching modes on the keyboard calls refresh(), which relabels the presets,
 * resets the value and re-runs the preview. Confirming, or tapping a preset, passes a single
 * number to the subclass's fraction or discount and dismisses; the subclass decides how to apply
 * it to the real order.
 */
package com.ke51.market.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ke51.market.R;
import com.ke51.market.bean.Order;
import com.ke51.market.util.DecimalUtil;
import com.ke51.market.view.widget.KeyboardViewForMarket;

public abstract class DiscountDialog extends BaseDialog {

    /**
     * Mode codes compared against type. They are mutable statics, so every comparison reads their
     * current values.
     */
    public static int TYPE_ERASE = 1;
    public static int TYPE_DISCOUNT = 2;

    /**
     * Current mode, set from the constructor and switched by the keyboard's erase and discount
     * keys.
     */
    private int type = TYPE_ERASE;

    @BindView(R.id.tv_discounted_price)
    TextView tvDiscountedPrice;// 折后价/应收
    @BindView(R.id.tv_discount_type)
    TextView tvDiscountType;// 折扣,抹零
    @BindView(R.id.tv_discount_value)
    TextView tvDiscountValue;// 根据类型输入的折扣或金额
    @BindView(R.id.rl_discount_value)
    RelativeLayout rlDiscountValue;
    @BindView(R.id.tv_unit)
    TextView tvUnit;//根据类型输入值的单位,元,折
    @BindView(R.id.tv_def_value1)
    TextView tvDefValue1;
    @BindView(R.id.tv_def_value2)
    TextView tvDefValue2;
    @BindView(R.id.tv_def_value3)
    TextView tvDefValue3;
    @BindView(R.id.ic_arrows)
    ImageView icArrows;
    @BindView(R.id.keyboard)
    KeyboardViewForMarket keyboard;

    /**
     * Product total of the copy, fixed at construction; it caps the erase amount in onTextChanged.
     */
    private final float mTotalPrice;
    /**
     * Scratch copy that absorbs preview discounts and erasures; it is never handed back to the
     * subclass.
     */
    private Order mOrderCopy;
    private Context context;

    public DiscountDialog(Context context, Order order, int type) {
        super(context);
        this.context = context;
        this.type = type;
        setContentView(R.layout.dialog_discount);
        // Binding must follow setContentView, because the binder looks the views up in the
        // inflated layout.
        ButterKnife.bind(this);
        cancelAnim();
        mOrderCopy = order.copy();
        // The total is read from the copy before any preview change is applied to it.
        mTotalPrice = mOrderCopy.getProRealPrice();
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        // Keyboard input is typed straight into the value field and reported back through
        // onTextChangedByActive.
        keyboard.setTextView(tvDiscountValue);
        keyboard.discountMode();

        keyboard.setKeyboardOnClickListener(new KeyboardViewForMarket.KeyboardOnClickListener() {
            @Override
            public void onTextChangedByActive(String s) {
                onTextChanged(s);
            }

            @Override
            public void onPriceUpdated() {

            }

            @Override
            public void onTare() {

            }

            @Override
            public void onCashPay() {

            }

            @Override
            public void onTableCardPay() {

            }

            // The mode keys act only when they change the mode, so pressing the current mode's key
            // does not reset the entered value.
            @Override
            public void onErase() {
                if (type == TYPE_DISCOUNT) {
                    type = TYPE_ERASE;
                    refresh();
                }
            }

            @Override
            public void onReset() {

            }

            @Override
            public void onDiscount() {
                if (type == TYPE_ERASE) {
                    type = TYPE_DISCOUNT;
                    refresh();
                }
            }

            // Clearing restores the mode's default value (0 yuan or 10) and recomputes the
            // preview.
            @Override
            public void onClear() {
                refresh();
            }

            @Override
            public void onClickConfirm() {
                // The confirmed value is re-read from the field rather than from the preview
                // order, so the subclass receives the capped number that is shown.
                if (type == TYPE_ERASE) {
                    fraction(DecimalUtil.trim(tvDiscountValue.getText().toString()));
                } else {
                    discount(DecimalUtil.trim(tvDiscountValue.getText().toString()));
                }
                dismiss();
            }
        });

        // The first refresh fills the labels and shows an undiscounted price before any input.
        refresh();
    }


    private void onTextChanged(String s) {
        float discount = DecimalUtil.trim(s);
        if (type == TYPE_DISCOUNT) {
            // Rates above 10 are clamped: typing 12 shows 10 and previews at 10, which leaves the
            // price unchanged. Resetting the first-click state lets the next key press replace the
            // field rather than append to it.
            if (discount > 10) {
                tvDiscountValue.setText("10");
                // 初始化按钮属性
                keyboard.setIsFirstClick(true);
                discount = 10;
            }

            mOrderCopy.discount(discount, true);
        } else {
            // Erasure must leave at least 0.01 to pay: with a total of 25.00, an input of 30
            // becomes 24.99, which is written back to the field and previews an unpaid price of
            // 0.01.
            if (discount >= mTotalPrice) {
                discount = DecimalUtil.trim(mTotalPrice - 0.01f);
                tvDiscountValue.setText(discount + "");
                // 初始化按钮属性
                keyboard.setIsFirstClick(true);
            }
            mOrderCopy.fraction(discount, true);
        }

        // The preview shows the copy's unpaid price after the change just applied.
        float unpaidPrice = mOrderCopy.getUnpaidPrice();
        tvDiscountedPrice.setText(unpaidPrice + "");
    }


    /**
     * Relabels the three presets, the type and the unit for the current mode and resets the value
     * to that mode's neutral default.
     */
    private void refresh() {
        if (type == TYPE_ERASE) {
            tvDefValue1.setText("抹去分");
            tvDefValue2.setText("抹去角");
            tvDefValue3.setText("抹去元");
            tvDiscountType.setText("抹零");
            tvUnit.setText("元");
            tvDiscountValue.setText("0");


        } else {
            tvDefValue1.setText("9折");
            tvDefValue2.setText("8折");
            tvDefValue3.setText("7折");
            tvDiscountType.setText("折扣");
            tvUnit.setText("折");
            tvDiscountValue.setText("10");

        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(icArrows.getLayoutParams());
        // The arrow's top margin is switched between two dimensions depending on the mode, with
        // right alignment kept.
        layoutParams.topMargin = getContext().getResources().getDimensionPixelSize(type == TYPE_ERASE ? R.dimen.dp_1_5 : R.dimen.dp_32);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        icArrows.setLayoutParams(layoutParams);

        // The default value is run through the normal change path so the preview matches the reset
        // field.
        onTextChanged(tvDiscountValue.getText().toString());
    }


    /**
     * Receives the erase amount on confirm, or -1, -2 or -3 from the three erase presets, matching
     * the cent, jiao and yuan labels.
     */
    abstract public void fraction(float value);

    /**
     * Receives the discount rate on confirm, or 9, 8 or 7 from the presets.
     */
    abstract public void discount(float value);

    @OnClick({R.id.tv_def_value1, R.id.tv_def_value2, R.id.tv_def_value3, R.id.ll_background, R.id.ll_discount})
    public void onViewClicked(View view) {
        // Each preset acts according to the current mode and then closes the dialog.
        switch (view.getId()) {
            case R.id.tv_def_value1:
                if (type == TYPE_ERASE) {
                    fraction(-1);
                } else {
                    discount(9);
                }
                dismiss();
                break;
            case R.id.tv_def_value2:
                if (type == TYPE_ERASE) {
                    fraction(-2);
                } else {
                    discount(8);
                }
                dismiss();
                break;
            case R.id.tv_def_value3:
                if (type == TYPE_ERASE) {
                    fraction(-3);
                } else {
                    discount(7);
                }
                dismiss();
                break;
            case R.id.ll_discount:
                // clicks inside the panel keep the dialog open
                break;
            // Only ll_background reaches this branch among the bound ids, so tapping outside the
            // panel closes without applying anything.
            default:
                dismiss();
                break;

        }
    }
}
