/*
 * Binds DiscountDialog's annotated fields to the views with matching ids and routes clicks on five
 * views to its onViewClicked. The three preset buttons get both a field and a click listener,
 * while the background and the discount panel get a listener only. InnerUnbinder keeps each
 * clicked view so that unbind() can detach its listener, then nulls every field it set. It also
 * drops the target, which makes a second unbind fail.
 */
package com.ke51.market.view.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.market.R;
import com.ke51.market.view.widget.KeyboardViewForMarket;

public class DiscountDialog$$ViewBinder<T extends DiscountDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Each bind call creates a fresh InnerUnbinder, which does all the lookups in its constructor.
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Owns one binding of a target. It stays usable until unbind() is called once.
   */
  protected static class InnerUnbinder<T extends DiscountDialog> implements Unbinder {
    protected T target;

    /**
     * References to the five clickable views, kept only so unbind() can remove their listeners.
     */
    private View view2131165540;

    private View view2131165541;

    private View view2131165542;

    private View view2131165376;

    private View view2131165383;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredViewAsType fails with an exception when the id is missing from the layout or
      // has another type, so the layout must contain every view listed here.
      target.tvDiscountedPrice = finder.findRequiredViewAsType(source, R.id.tv_discounted_price, "field 'tvDiscountedPrice'", TextView.class);
      target.tvDiscountType = finder.findRequiredViewAsType(source, R.id.tv_discount_type, "field 'tvDiscountType'", TextView.class);
      target.tvDiscountValue = finder.findRequiredViewAsType(source, R.id.tv_discount_value, "field 'tvDiscountValue'", TextView.class);
      target.rlDiscountValue = finder.findRequiredViewAsType(source, R.id.rl_discount_value, "field 'rlDiscountValue'", RelativeLayout.class);
      target.tvUnit = finder.findRequiredViewAsType(source, R.id.tv_unit, "field 'tvUnit'", TextView.class);
      // The same view serves as both a field and a click source, so it is looked up once with
      // findRequiredView and then cast for the field.
      view = finder.findRequiredView(source, R.id.tv_def_value1, "field 'tvDefValue1' and method 'onViewClicked'");
      target.tvDefValue1 = finder.castView(view, R.id.tv_def_value1, "field 'tvDefValue1'");
      view2131165540 = view;
      // DebouncingOnClickListener drops rapid repeat clicks, so a double tap on a preset applies
      // and dismisses only once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_def_value2, "field 'tvDefValue2' and method 'onViewClicked'");
      target.tvDefValue2 = finder.castView(view, R.id.tv_def_value2, "field 'tvDefValue2'");
      view2131165541 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_def_value3, "field 'tvDefValue3' and method 'onViewClicked'");
      target.tvDefValue3 = finder.castView(view, R.id.tv_def_value3, "field 'tvDefValue3'");
      view2131165542 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.icArrows = finder.findRequiredViewAsType(source, R.id.ic_arrows, "field 'icArrows'", ImageView.class);
      target.keyboard = finder.findRequiredViewAsType(source, R.id.keyboard, "field 'keyboard'", KeyboardViewForMarket.class);
      // The background has no field and is bound only for its click, which DiscountDialog treats
      // as dismiss.
      view = finder.findRequiredView(source, R.id.ll_background, "method 'onViewClicked'");
      view2131165376 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      // The discount panel is bound only so its clicks reach onViewClicked, where they are
      // swallowed; without it, touches there would not be caught and the dialog would stay open
      // anyway.
      view = finder.findRequiredView(source, R.id.ll_discount, "method 'onViewClicked'");
      view2131165383 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Calling unbind twice throws, because the first call nulls target at the end.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvDiscountedPrice = null;
      target.tvDiscountType = null;
      target.tvDiscountValue = null;
      target.rlDiscountValue = null;
      target.tvUnit = null;
      target.tvDefValue1 = null;
      target.tvDefValue2 = null;
      target.tvDefValue3 = null;
      target.icArrows = null;
      target.keyboard = null;

      // Listeners are removed before the references are dropped, so the views no longer hold
      // callbacks into the dialog.
      view2131165540.setOnClickListener(null);
      view2131165540 = null;
      view2131165541.setOnClickListener(null);
      view2131165541 = null;
      view2131165542.setOnClickListener(null);
      view2131165542 = null;
      view2131165376.setOnClickListener(null);
      view2131165376 = null;
      view2131165383.setOnClickListener(null);
      view2131165383 = null;

      // Clearing target last marks this unbinder as spent for the check above.
      this.target = null;
    }
  }
}
