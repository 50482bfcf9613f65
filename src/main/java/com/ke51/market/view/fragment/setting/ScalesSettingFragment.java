/*
 * Lets the user edit two scales flags held in a ScalesConfig. init loads the config, shows each
 * flag on its switch, and saves every toggle right away through update. Because changes persist
 * immediately, showSaveBtn returns false and save is empty.
 */
package com.ke51.market.view.fragment.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ke51.market.R;
import com.ke51.market.setting.ScalesConfig;
import com.suke.widget.SwitchButton;

// 电子秤设置
public class ScalesSettingFragment extends BaseSettingFragment {
    SwitchButton cbRetainThree;
    SwitchButton cbBeepAfterKeep;
    Unbinder unbinder;
    /**
     * Loaded in init each time the view is created, and shared by both switch listeners.
     */
    private ScalesConfig mCfgScales;

    @Override
    View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.layout_setting_scales, container, false);
        unbinder = ButterKnife.bind(this, root);
        init();
        return root;
    }

    private void init() {
        mCfgScales = (ScalesConfig) new ScalesConfig().load();
        // The initial state is set before the listener is attached, so loading the screen does not
        // write the config back.
        cbRetainThree.setChecked(mCfgScales.retain_three);
        cbRetainThree.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean retain_three) {
                mCfgScales.retain_three = retain_three;
                mCfgScales.update();
            }
        });

        cbBeepAfterKeep.setChecked(mCfgScales.beep_after_keep);
        cbBeepAfterKeep.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean beep_after_keep) {
                mCfgScales.beep_after_keep = beep_after_keep;
                mCfgScales.update();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings; onCreateView binds again when a new view is made.
        unbinder.unbind();
    }

    @Override
    public String getTitle() {
        return "电子秤设置";
    }

    @Override
    public boolean showSaveBtn() {
        return false;
    }

    @Override
    public void save() {

    }
}
