/*
 * Watches a numeric text field, passing each edit to a float callback and remembering the value
 * before the edit; hold mutes the callback for one change.
 */
package com.ke51.market.custom;

import android.text.Editable;
import android.text.TextWatcher;

import com.ke51.market.util.DecimalUtil;

public abstract class FloatValueTextWatcher implements TextWatcher {

    /**
     * Parsed value of the text just before the latest edit.
     */
    private float beforeValue;
    private boolean hold;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        beforeValue = DecimalUtil.trim(s.toString());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!hold){
            onTextChanged(DecimalUtil.trim(s.toString()));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Hold clears after every edit, so setHold(true) mutes only the next change.
        hold = false;
    }

    /**
     * 输入字符变化内容，hold为true时不回调
     * @param data 输入字符数据
     */
    public abstract void onTextChanged(float data);

    public float getBeforeValue(){
        return beforeValue;
    }

    public boolean isHold() {
        return hold;
    }

    public void setHold(boolean hold) {
        this.hold = hold;
    }
}
