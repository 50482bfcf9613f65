/*
 * Text watcher adapter that leaves the before and after hooks empty and passes each change on as a
 * String.
 */
package com.ke51.market.custom;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 只考虑onTextChanged的TextWatcher
 */
public abstract class SimpleTextChangedListener implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Passes the whole current text, not just the changed range.
        onTextChanged(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 输入字符变化内容
     * @param data 输入字符数据
     */
    public abstract void onTextChanged(String data);

}
