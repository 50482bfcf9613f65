/*
 * Binds the scales settings layout to a ScalesSettingFragment by filling its two SwitchButton
 * fields from required views. No listeners are set, so unbind only clears the two fields and the
 * target.
 */
package com.ke51.market.view.fragment.setting;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.market.R;
import com.suke.widget.SwitchButton;

public class ScalesSettingFragment$$ViewBinder<T extends com.ke51.market.view.fragment.setting.ScalesSettingFragment>
        implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends com.ke51.market.view.fragment.setting.ScalesSettingFragment>
          implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Both lookups throw if the id is missing or the view is not a SwitchButton.
      target.cbRetainThree = finder.findRequiredViewAsType(source, R.id.cb_retain_three, "field 'cbRetainThree'", SwitchButton.class);
      target.cbBeepAfterKeep = finder.findRequiredViewAsType(source, R.id.cb_beep_after_keep, "field 'cbBeepAfterKeep'", SwitchButton.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws, because the first one cleared target, so each binding is released
      // once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.cbRetainThree = null;
      target.cbBeepAfterKeep = null;

      this.target = null;
    }
  }
}
