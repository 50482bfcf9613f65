/*
 * Shows and edits the stored auto-erase configuration. onCreateView inflates the layout and binds
 * the views, then init loads an AutoEraseConfig and copies its flags and unit into the switches
 * and the three unit options. Every switch change and unit click writes its one field into the
 * shared mCfg and calls update at once. That is why showSaveBtn returns false and save does
 * nothing. The settings group is shown only while erasing is enabled.
 */
package com.ke51.market.view.fragment.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ke51.market.R;
import com.ke51.market.setting.AutoEraseConfig;
import com.suke.widget.SwitchButton;

public class AutoEraseSettingFragment extends BaseSettingFragment {
    SwitchButton sbAutoEraseEnable;
    SwitchButton sbAutoRound;
    TextView tvFen;
    TextView tvFenTip;
    TextView tvJiao;
    TextView tvJiaoTip;
    TextView tvYuan;
    TextView tvYuanTip;
    LinearLayout llEraseChangeSet;
    SwitchButton sbAutoFractionAfterDiscount;
    LinearLayout llEraseChange;
    Unbinder unbinder;
    private AutoEraseConfig mCfg;
    /**
     * Holds the currently selected unit view and its tip so the next selection can undo them. Both
     * are null until the first selErase.
     */
    private View mSelUnit, mSelUnitTip;
    /**
     * Parallel arrays indexed by fraction_unit: 0 is tv_fen, 1 is tv_jiao, 2 is tv_yuan, and each
     * tip sits at the same index.
     */
    private View[] views;
    private View[] tips;

    @Override
    View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.layout_setting_auto_erase, container, false);
        unbinder = ButterKnife.bind(this, root);
        init();
        return root;
    }

    private void init() {
        mCfg = (AutoEraseConfig) new AutoEraseConfig().load();
        // The arrays capture the field values at this moment, so they must be built after
        // ButterKnife.bind has filled the fields.
        views = new View[]{tvFen, tvJiao, tvYuan};
        tips = new View[]{tvFenTip, tvJiaoTip, tvYuanTip};
        // Applying the stored unit also calls update, so opening this screen writes the config
        // back once even when nothing changed.
        selErase(mCfg.fraction_unit);

        // Each switch gets its stored value before its listener is attached, so restoring the
        // state cannot reach that listener.
        sbAutoEraseEnable.setChecked(mCfg.eanble);
        sbAutoEraseEnable.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean eanble) {
                mCfg.eanble = eanble;
                mCfg.update();
            }
        });

        sbAutoFractionAfterDiscount.setChecked(mCfg.erase_after_discount);
        sbAutoFractionAfterDiscount.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                mCfg.erase_after_discount = isChecked;
                mCfg.update();
            }
        });

        sbAutoRound.setChecked(mCfg.round);
        sbAutoRound.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                mCfg.round = isChecked;
                mCfg.update();
            }
        });

        // The group follows the stored flag here and follows the switch from then on.
        llEraseChangeSet.setVisibility(mCfg.eanble ? View.VISIBLE : View.GONE);
        sbAutoEraseEnable.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                llEraseChangeSet.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                mCfg.eanble = isChecked;
                mCfg.update();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_fen:
                selErase(0);
                break;
            case R.id.tv_jiao:
                selErase(1);
                break;
            case R.id.tv_yuan:
                selErase(2);
                break;
        }
    }

    private void selErase(int pos) {
        // Only the upper bound is checked, and pos must not be negative. A stored unit of 3 or
        // more leaves both the selection and the config untouched. Example: a click on tv_jiao
        // gives pos 1, which deselects the old view, hides its tip, selects tv_jiao, shows
        // tv_jiao_tip and saves fraction_unit = 1.
        if (pos >= views.length) {
            return;
        }
        if (mSelUnit != null) {
            mSelUnit.setSelected(false);
        }
        if (mSelUnitTip != null) {
            mSelUnitTip.setVisibility(View.INVISIBLE);
        }
        mSelUnit = views[pos];
        mSelUnitTip = tips[pos];
        mSelUnit.setSelected(true);
        mSelUnitTip.setVisibility(View.VISIBLE);
        mCfg.fraction_unit = pos;
        mCfg.update();
    }

    @Override
    public String getTitle() {
        return "自动抹零";
    }

    @Override
    public boolean showSaveBtn() {
        return false;
    }

    @Override
    public void save() {

    }
}
