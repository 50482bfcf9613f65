/*
 * A numeric keypad view that edits the text of one TextView chosen from outside with setTextView.
 * All key clicks arrive at onClick, which first notifies the listener and then either rewrites the
 * selected text itself (preset amounts, sign, decimal point, backspace) or falls through and
 * appends the pressed key's label within the length and decimal limits. isFirstTimeClick makes the
 * first digit after a new selection replace the old text instead of appending to it. init must
 * inflate and bind before hideLine4, which reads the bound views.
 */
package com.ke51.market.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ke51.market.R;

public class KeyboardViewV2 extends FrameLayout {

    TextView tvOne;
    TextView tvTwo;
    TextView tvThree;
    TextView tvFifty;
    TextView tvFour;
    TextView tvFive;
    TextView tvSix;
    TextView tvOneHundred;
    TextView tvSeven;
    TextView tvEight;
    TextView tvNine;
    TextView tvTwoHundred;
    TextView tvDoubleZero;
    TextView tvZero;
    TextView tvPoint;
    TextView dot;
    RelativeLayout keyboardDelete;
    LinearLayout keyboardConfirm;
    /**
     * The text being edited; it is shown as selected while the keyboard targets it.
     */
    private TextView mSelTextView;
    private KeyboardOnClickListener mKeyboardOnClickListener;
    private Context context;
    private boolean isFirstTimeClick = false;
    /**
     * Checked against the substring from the point onward, including the point: with 2, "1.5"
     * gives ".5" (length 2) and a digit is appended, but "1.55" gives ".55" (length 3) and the
     * next digit replaces the whole text.
     */
    private int mMaxDecimalPlace = 2;
    /**
     * Limits only text without a point: "123456789" has length 9, which is not below 9, so a tenth
     * digit is ignored; once a point is present this limit no longer applies.
     */
    private int len = 9;
    private boolean mNumKeyEnable;
    /**
     * Time of the last confirm that was passed on; it starts at 0, so the first confirm always
     * goes through.
     */
    private long lastClickTime = 0;

    public KeyboardViewV2(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public KeyboardViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public KeyboardViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Binding has to follow inflate, because the binder looks the keys up in the inflated
     * children, and hideLine4 then reads those bound fields.
     */
    private void init() {
        inflate(getContext(), R.layout.view_keyborad_v2, this);
        ButterKnife.bind(this);
        hideLine4();
    }

    /**
     * A null argument is allowed and leaves the keyboard with no text to edit, in which case only
     * confirm still reaches the listener.
     */
    public void setTextView(TextView textView) {
        if (mSelTextView != null) {
            mSelTextView.setSelected(false);
        }
        mSelTextView = textView;
        if (mSelTextView != null) {
            mSelTextView.setSelected(true);
        }
        this.isFirstTimeClick = true;
    }

    public TextView getTextView() {
        return mSelTextView;
    }

    /**
     * The listener's onClick fires for every key except mark and confirm, and it fires even when
     * no text is selected.
     */
    public void onClick(View view) {
        if (mKeyboardOnClickListener != null && view.getId() != R.id.tv_mark && view.getId() != R.id.keyboard_confirm) {
            mKeyboardOnClickListener.onClick();
        }
        if (mSelTextView == null) {
            // With no selected text, confirm goes to the listener directly and skips the
            // one-second throttle in confirm().
            if (mKeyboardOnClickListener != null && view.getId() == R.id.keyboard_confirm) {
                mKeyboardOnClickListener.onClickConfirm();
            }
            return;
        }

        switch (view.getId()) {
            // Digit keys only run joinZero here; the append or replace itself happens after the
            // switch.
            case R.id.tv_one:
                joinZero();
                break;
            case R.id.tv_two:
                joinZero();
                break;
            case R.id.tv_three:
                joinZero();
                break;
            case R.id.tv_four:
                joinZero();
                break;
            case R.id.tv_five:
                joinZero();
                break;
            case R.id.tv_six:
                joinZero();
                break;
            case R.id.tv_seven:
                joinZero();
                break;
            case R.id.tv_eight:
                joinZero();
                break;
            case R.id.tv_nine:
                joinZero();
                break;
            case R.id.tv_zero:
                joinZero();
                break;
            // Ignored on empty text or when any digit already follows the point: "1." accepts it,
            // "1.5" does not.
            case R.id.tv_double_zero:
                if (mSelTextView != null) {
                    if (TextUtils.isEmpty(mSelTextView.getText().toString())) {
                        return;
                    }

                    if (mSelTextView.getText().toString().contains(".")) {
                        int position = mSelTextView.getText().toString().indexOf(".");
                        int point = mSelTextView.getText().toString()
                                .substring(position + 1, mSelTextView.getText().toString().length()).length();
                        if (point > 0) {
                            return;
                        }
                    }
                    joinZero();
                }
                break;
            // Adds a single point and never on empty text. Because it returns before
            // isFirstTimeClick is reset, a fresh selection "12" turns into "12." and the next
            // digit still replaces everything, giving for example "5".
            case R.id.tv_point:
                if (mSelTextView != null) {
                    String value = mSelTextView.getText().toString();
                    if (value.contains(".")) {
                        return;
                    }
                    if (value.length() == 0) {
                        return;
                    }
                    mSelTextView.setText(mSelTextView.getText() + ".");
                }
                return;
            // Preset amounts overwrite the text regardless of its sign or point.
            case R.id.tv_fifty:
                mSelTextView.setText("50");
                isFirstTimeClick = false;
                return;
            case R.id.tv_one_hundred:
                mSelTextView.setText("100");
                isFirstTimeClick = false;
                return;
            case R.id.tv_two_hundred:
                mSelTextView.setText("200");
                isFirstTimeClick = false;
                return;
            case R.id.tv_mark:
                mark();
                isFirstTimeClick = false;
                return;
            case R.id.keyboard_confirm:
                confirm();
                return;
            // Without a listener the delete key does nothing, not even backspace.
            case R.id.keyboard_delete:
                if (mKeyboardOnClickListener != null) {
                    mKeyboardOnClickListener.onClickDelete();
                    backspace();
                    isFirstTimeClick = false;
                }
                return;
        }
        // Only digit and double-zero keys reach this point, since every other case returns inside
        // the switch.
        if (mSelTextView != null) {
            String value = mSelTextView.getText().toString();
            if (isFirstTimeClick) {
                if (view instanceof TextView) {
                    mSelTextView.setText(((TextView) view).getText().toString());
                }
            } else {
                if (value.contains(".")) {
                    String decimalPlace = value.substring(value.indexOf("."), value.length());
                    if (!TextUtils.isEmpty(decimalPlace) && decimalPlace.length() > mMaxDecimalPlace) {
                        mSelTextView.setText(((TextView) view).getText().toString());
                    } else {
                        mSelTextView.setText(value + ((TextView) view).getText().toString());
                    }
                } else {
                    if (value.length() < len) {
                        mSelTextView.setText(value + ((TextView) view).getText().toString());
                    }
                }
            }
        }

        // After any appended or replacing key the next digit appends instead of replacing.
        isFirstTimeClick = false;
    }

    public void setMaxLength(int len) {
        this.len = len;
    }

    /**
     * When the text is exactly "0" it becomes "0." before the digit is added, so pressing 5 gives
     * "0.5" rather than "05".
     */
    private void joinZero() {
        if (mSelTextView.getText().toString().length() == 1 && mSelTextView.getText().toString().substring(0, 1).
                equals("0")) {//首位是0的情况
            mSelTextView.setText(mSelTextView.getText() + ".");
        }
    }

    /**
     * Any zero value, such as "0", "0." or "-0.", becomes "-0."; other values have every minus
     * sign removed or get one added in front. Float.parseFloat throws on text that is not a
     * number.
     */
    private void mark() {   //切换正负
        if (mKeyboardOnClickListener != null) {
            mKeyboardOnClickListener.onClickMark();
        }
        String value = mSelTextView.getText().toString();
        if (!TextUtils.isEmpty(value)) {
            float val = Float.parseFloat(value);
            if (val == 0) {
                mSelTextView.setText("-0.");
            } else {
                if (value.contains("-")) {
                    mSelTextView.setText(value.replace("-", ""));
                } else {
                    mSelTextView.setText("-" + value);
                }
            }
        }

    }

    /**
     * A confirm within 1000 ms of the last accepted one is ignored, and the ignored tap does not
     * restart the window.
     */
    private void confirm() {//防手快
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) < 1000) {
            return;
        }
        lastClickTime = curClickTime;

        if (mKeyboardOnClickListener != null) {
            mKeyboardOnClickListener.onClickConfirm();
        }
    }

    /**
     * Removes the last character, then clears a leftover lone sign: "-5" becomes "-" and then "".
     */
    public void backspace() {
        if (mSelTextView != null) {
            String value = mSelTextView.getText().toString();
            if (TextUtils.isEmpty(value)) {
                return;
            }
            mSelTextView.setText(value.substring(0, value.length() - 1));
            String finalValue = mSelTextView.getText().toString();
            if (finalValue.equals("-") || finalValue.equals("-.")) {
                mSelTextView.setText("");
            }
        }
    }

    public void setKeyboardOnClickListener(KeyboardOnClickListener listener) {
        this.mKeyboardOnClickListener = listener;
    }

    /**
     * Hides the containers of the 50, 100, 200 and mark keys and sets the weights of the delete
     * and confirm containers to 1.5. The casts require each key's parent to be a ViewGroup and the
     * delete and confirm parents to sit in a LinearLayout.
     */
    public void hideLine4() {//隐藏第四行
        ((ViewGroup) tvFifty.getParent()).setVisibility(GONE);
        ((ViewGroup) tvOneHundred.getParent()).setVisibility(GONE);
        ((ViewGroup) tvTwoHundred.getParent()).setVisibility(GONE);
        ((ViewGroup) dot.getParent()).setVisibility(View.GONE);
        ((LinearLayout.LayoutParams) ((ViewGroup) keyboardDelete.getParent()).getLayoutParams()).weight = 1.5f;
        ((LinearLayout.LayoutParams) ((ViewGroup) keyboardConfirm.getParent()).getLayoutParams()).weight = 1.5f;
    }

    /**
     * Replaces the point key's label and click handling, so that key no longer reaches onClick and
     * no longer adds a point.
     */
    public void setRemark(String remarkText, OnClickListener onClickListener) {//点击监听
        tvPoint.setText(remarkText);
        tvPoint.setOnClickListener(onClickListener);
    }


    public void setMaxDecimalPlace(int maxDecimalPlace) {
        this.mMaxDecimalPlace = maxDecimalPlace;
    }

    /**
     * onClick fires for every key except mark and confirm; onClickDelete fires before backspace;
     * onClickMark fires before the sign changes; onClickConfirm is throttled unless no text is
     * selected.
     */
    public interface KeyboardOnClickListener {
        void onClick();

        void onClickDelete();

        void onClickMark();

        void onClickConfirm();
    }
}
