/*
 * Binds the auto-erase settings layout to an AutoEraseSettingFragment. bind builds an
 * InnerUnbinder, whose constructor looks up each required view in the source, stores it in the
 * fragment's fields, and routes clicks on the three unit text views to the fragment's
 * onViewClicked. A later unbind clears those fields and detaches the click listeners. The fragment
 * must call unbind once per binding, and the unbinder cannot be used after that.
 */
package com.ke51.market.view.fragment.setting;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.market.R;
import com.suke.widget.SwitchButton;

public class AutoEraseSettingFragment$$ViewBinder<T extends com.ke51.market.view.fragment.setting.AutoEraseSettingFragment>
        implements ViewBinder<T> {
  /**
   * The source is whatever ButterKnife.bind passes, here the inflated root view, and every lookup
   * runs eagerly in the InnerUnbinder constructor.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends com.ke51.market.view.fragment.setting.AutoEraseSettingFragment>
          implements Unbinder {
    protected T target;

    /**
     * Keeps the clickable tv_fen view so unbind can still remove its listener after the fragment's
     * field is nulled. The next two fields do the same for tv_jiao and tv_yuan.
     */
    private View view2131165553;

    private View view2131165568;

    private View view2131165628;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // Each required lookup throws, naming the quoted field, if the id is absent or the view is
      // not of the stated type. The layout must therefore contain every id used here.
      target.sbAutoEraseEnable = finder.findRequiredViewAsType(source, R.id.btn_auto_erase, "field 'sbAutoEraseEnable'", SwitchButton.class);
      target.sbAutoRound = finder.findRequiredViewAsType(source, R.id.btn_auto_round, "field 'sbAutoRound'", SwitchButton.class);
      view = finder.findRequiredView(source, R.id.tv_fen, "field 'tvFen' and method 'onViewClicked'");
      target.tvFen = finder.castView(view, R.id.tv_fen, "field 'tvFen'");
      view2131165553 = view;
      // The debouncing listener drops a click that arrives while an earlier one is still being
      // handled. All three units share one handler, which tells them apart by view id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
      target.tvFenTip = finder.findRequiredViewAsType(source, R.id.tv_fen_tip, "field 'tvFenTip'", TextView.class);
      view = finder.findRequiredView(source, R.id.tv_jiao, "field 'tvJiao' and method 'onViewClicked'");
      target.tvJiao = finder.castView(view, R.id.tv_jiao, "field 'tvJiao'");
      view2131165568 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
      target.tvJiaoTip = finder.findRequiredViewAsType(source, R.id.tv_jiao_tip, "field 'tvJiaoTip'", TextView.class);
      view = finder.findRequiredView(source, R.id.tv_yuan, "field 'tvYuan' and method 'onViewClicked'");
      target.tvYuan = finder.castView(view, R.id.tv_yuan, "field 'tvYuan'");
      view2131165628 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
      target.tvYuanTip = finder.findRequiredViewAsType(source, R.id.tv_yuan_tip, "field 'tvYuanTip'", TextView.class);
      target.llEraseChangeSet = finder.findRequiredViewAsType(source, R.id.ll_erase_change_set, "field 'llEraseChangeSet'", LinearLayout.class);
      target.sbAutoFractionAfterDiscount = finder.findRequiredViewAsType(source, R.id.sb_auto_fraction_after_discount, "field 'sbAutoFractionAfterDiscount'", SwitchButton.class);
      target.llEraseChange = finder.findRequiredViewAsType(source, R.id.ll_erase_change, "field 'llEraseChange'", LinearLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind on the same instance throws here, because the first call cleared target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.sbAutoEraseEnable = null;
      target.sbAutoRound = null;
      target.tvFen = null;
      target.tvFenTip = null;
      target.tvJiao = null;
      target.tvJiaoTip = null;
      target.tvYuan = null;
      target.tvYuanTip = null;
      target.llEraseChangeSet = null;
      target.sbAutoFractionAfterDiscount = null;
      target.llEraseChange = null;

      // Listeners are removed through the kept references, because the fragment's own fields are
      // already null at this point.
      view2131165553.setOnClickListener(null);
      view2131165553 = null;
      view2131165568.setOnClickListener(null);
      view2131165568 = null;
      view2131165628.setOnClickListener(null);
      view2131165628 = null;

      this.target = null;
    }
  }
}
