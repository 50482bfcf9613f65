/*
 * Base class for fragments: it keeps the host activity once the fragment is attached, and offers
 * helpers for the soft keyboard, toasts, request parameter maps, null and emptiness checks, and
 * dp-to-pixel conversion.
 */
package com.ke51.market.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ke51.market.net.http.utils.ParamsMaker;
import com.ke51.market.net.http.utils.ParamsMap;
import com.ke51.market.util.DensityUtils;
import com.ke51.market.view.widget.MyToast;

import java.util.ArrayList;

public class BaseFragment extends Fragment {

    /**
     * Stays null until onAttach runs. The keyboard helpers read it, so they need an attached
     * fragment.
     */
    public Activity context;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = getActivity();
    }

    public void showSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example by
        // hideSoftInput.
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }
    public void hideSoftInput(View v) {
        // A null view does nothing. Flag 0 hides the keyboard no matter how it was shown.
        if(v != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public void toast(String msg) {
        MyToast.show(getContext(), msg);
    }
    public ParamsMap map() {
        return ParamsMaker.get().make();
    }
    public ParamsMap map(String key, String value) {
        return ParamsMaker.get().make(key, value);
    }
    protected boolean notNull(Object obj) {
        return !isNull(obj);
    }
    /**
     * Returns true for null, for a String that TextUtils counts as empty, and for an empty
     * ArrayList. Any other type, including other List or Collection types, counts as non-empty.
     */
    public boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        } else if (obj instanceof String) {
            return TextUtils.isEmpty((String) obj);
        } else if(obj instanceof ArrayList) {
            return ((ArrayList)obj).isEmpty();
        }
        return false;
    }
    public boolean notEmpty(Object obj) {
        return !isEmpty(obj);
    }
    protected int dp2px(float dp) {
        return DensityUtils.dp2px(dp);
    }


    protected boolean isNull(Object obj) {
        return obj == null;
    }
}
