/*
 * Base class for the setting screens. It forwards the framework's onCreateView to a package-level
 * two-argument version, dropping savedInstanceState. It also makes each screen supply a title,
 * whether a save button is shown, and a save action.
 */
package com.ke51.market.view.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ke51.market.view.fragment.BaseFragment;

public abstract class BaseSettingFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return onCreateView(inflater, container);
    }

    abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    public abstract String getTitle();

    public abstract boolean showSaveBtn();

    public abstract void save();
}
