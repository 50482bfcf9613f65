/*
 * Binds nineteen controls of the keyboard widget to its fields and sends each control's clicks to
 * the widget's onClick, then undoes all of it on request. bind returns an InnerUnbinder, and that
 * constructor does the work. For each control it finds the required view in source, casts it into
 * the matching target field, keeps its own reference and installs a debouncing listener. unbind
 * may be called once; it clears the target's fields, detaches every listener and drops the kept
 * references.
 */
package com.ke51.market.view.widget;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.market.R;

/**
 * T only has to be a KeyboardViewForMarket, so subclasses reuse these bindings; the fields written
 * are package-visible members of that class.
 */
public class KeyboardViewForMarket$$ViewBinder<T extends KeyboardViewForMarket> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Every lookup runs eagerly in the constructor, so a missing view fails at bind time rather
    // than on first click; the returned Unbinder is the only handle for releasing the bindings.
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Keeps the target plus one View reference per bound control, so unbind can still reach each
   * view's listener after the target's fields have been nulled.
   */
  protected static class InnerUnbinder<T extends KeyboardViewForMarket> implements Unbinder {
    protected T target;

    /**
     * Each of these View fields holds the same instance written into one target field, assigned in
     * constructor order, so unbind can detach that view's click listener.
     */
    private View view2131165579;

    private View view2131165619;

    private View view2131165613;

    private View view2131165557;

    private View view2131165556;

    private View view2131165608;

    private View view2131165607;

    private View view2131165551;

    private View view2131165577;

    private View view2131165630;

    private View view2131165590;

    private View view2131165360;

    private View view2131165526;

    private View view2131165610;

    private View view2131165363;

    private View view2131165558;

    private View view2131165543;

    private View view2131165379;

    private View view2131165403;

    /**
     * The same four steps repeat for every control in a fixed order: find, cast into the target
     * field, remember, attach listener. If a lookup or cast throws, construction stops, controls
     * bound earlier stay set on the target and no Unbinder is returned.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // One local is reused for every lookup, so each control's view is copied into its own field
      // before the next lookup overwrites it.
      View view;
      // findRequiredView throws when no view with this id exists under source; the description
      // string only feeds that error message, naming the field and method being bound.
      view = finder.findRequiredView(source, R.id.tv_one, "field 'tvOne' and method 'onClick'");
      // castView converts to the declared type of the target field, a TextView here, so the layout
      // must supply a compatible view for this id.
      target.tvOne = finder.castView(view, R.id.tv_one, "field 'tvOne'");
      view2131165579 = view;
      // DebouncingOnClickListener drops a click that arrives from any bound view before a reset
      // posted to the main thread has run, so a quick double tap reaches onClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          // All controls forward the raw view to the same onClick, which tells the keys apart only
          // by view id.
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_two, "field 'tvTwo' and method 'onClick'");
      target.tvTwo = finder.castView(view, R.id.tv_two, "field 'tvTwo'");
      view2131165619 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_three, "field 'tvThree' and method 'onClick'");
      target.tvThree = finder.castView(view, R.id.tv_three, "field 'tvThree'");
      view2131165613 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_four, "field 'tvFour' and method 'onClick'");
      target.tvFour = finder.castView(view, R.id.tv_four, "field 'tvFour'");
      view2131165557 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_five, "field 'tvFive' and method 'onClick'");
      target.tvFive = finder.castView(view, R.id.tv_five, "field 'tvFive'");
      view2131165556 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_six, "field 'tvSix' and method 'onClick'");
      target.tvSix = finder.castView(view, R.id.tv_six, "field 'tvSix'");
      view2131165608 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_seven, "field 'tvSeven' and method 'onClick'");
      target.tvSeven = finder.castView(view, R.id.tv_seven, "field 'tvSeven'");
      view2131165607 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_eight, "field 'tvEight' and method 'onClick'");
      target.tvEight = finder.castView(view, R.id.tv_eight, "field 'tvEight'");
      view2131165551 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_nine, "field 'tvNine' and method 'onClick'");
      target.tvNine = finder.castView(view, R.id.tv_nine, "field 'tvNine'");
      view2131165577 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_zero, "field 'tvZero' and method 'onClick'");
      target.tvZero = finder.castView(view, R.id.tv_zero, "field 'tvZero'");
      view2131165630 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_point, "field 'tvPoint' and method 'onClick'");
      target.tvPoint = finder.castView(view, R.id.tv_point, "field 'tvPoint'");
      view2131165590 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      // The view under keyboard_clear is stored in keyboardDelete; onClick switches on the id, so
      // a press here runs its keyboard_clear branch and the listener's onClear.
      view = finder.findRequiredView(source, R.id.keyboard_clear, "field 'keyboardDelete' and method 'onClick'");
      target.keyboardDelete = finder.castView(view, R.id.keyboard_clear, "field 'keyboardDelete'");
      view2131165360 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_clear_scales, "field 'tvClearScales' and method 'onClick'");
      target.tvClearScales = finder.castView(view, R.id.tv_clear_scales, "field 'tvClearScales'");
      view2131165526 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_tare, "field 'tvTare' and method 'onClick'");
      target.tvTare = finder.castView(view, R.id.tv_tare, "field 'tvTare'");
      view2131165610 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      // keyboard_join is bound to a LinearLayout field rather than a TextView; discountMode later
      // reads its first child as the label.
      view = finder.findRequiredView(source, R.id.keyboard_join, "field 'keyboardConfirm' and method 'onClick'");
      target.keyboardConfirm = finder.castView(view, R.id.keyboard_join, "field 'keyboardConfirm'");
      view2131165363 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_fraction, "field 'tvFraction' and method 'onClick'");
      target.tvFraction = finder.castView(view, R.id.tv_fraction, "field 'tvFraction'");
      view2131165558 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_discount, "field 'tvDiscount' and method 'onClick'");
      target.tvDiscount = finder.castView(view, R.id.tv_discount, "field 'tvDiscount'");
      view2131165543 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      // Both payment controls are LinearLayouts too; the click lands on the container, so
      // v.getId() in onClick is the container's id.
      view = finder.findRequiredView(source, R.id.ll_cash_pay, "field 'llCashPay' and method 'onClick'");
      target.llCashPay = finder.castView(view, R.id.ll_cash_pay, "field 'llCashPay'");
      view2131165379 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_table_card_pay, "field 'llTableCardPay' and method 'onClick'");
      target.llTableCardPay = finder.castView(view, R.id.ll_table_card_pay, "field 'llTableCardPay'");
      view2131165403 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }

    /**
     * Releases in a set order: fields on the target first, then listeners and kept references, and
     * last the target reference that guards against a second call.
     */
    @Override
    public void unbind() {
      T target = this.target;
      // A second call throws here because the first one left target null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // After this the widget's fields are null, so any later widget method that dereferences
      // them, such as setRemark or discountMode, fails with a NullPointerException.
      target.tvOne = null;
      target.tvTwo = null;
      target.tvThree = null;
      target.tvFour = null;
      target.tvFive = null;
      target.tvSix = null;
      target.tvSeven = null;
      target.tvEight = null;
      target.tvNine = null;
      target.tvZero = null;
      target.tvPoint = null;
      target.keyboardDelete = null;
      target.tvClearScales = null;
      target.tvTare = null;
      target.keyboardConfirm = null;
      target.tvFraction = null;
      target.tvDiscount = null;
      target.llCashPay = null;
      target.llTableCardPay = null;

      // Removing each listener cuts the link from the view to the anonymous listener, which
      // captures target, so the views stop holding the widget.
      view2131165579.setOnClickListener(null);
      view2131165579 = null;
      view2131165619.setOnClickListener(null);
      view2131165619 = null;
      view2131165613.setOnClickListener(null);
      view2131165613 = null;
      view2131165557.setOnClickListener(null);
      view2131165557 = null;
      view2131165556.setOnClickListener(null);
      view2131165556 = null;
      view2131165608.setOnClickListener(null);
      view2131165608 = null;
      view2131165607.setOnClickListener(null);
      view2131165607 = null;
      view2131165551.setOnClickListener(null);
      view2131165551 = null;
      view2131165577.setOnClickListener(null);
      view2131165577 = null;
      view2131165630.setOnClickListener(null);
      view2131165630 = null;
      view2131165590.setOnClickListener(null);
      view2131165590 = null;
      view2131165360.setOnClickListener(null);
      view2131165360 = null;
      view2131165526.setOnClickListener(null);
      view2131165526 = null;
      view2131165610.setOnClickListener(null);
      view2131165610 = null;
      view2131165363.setOnClickListener(null);
      view2131165363 = null;
      view2131165558.setOnClickListener(null);
      view2131165558 = null;
      view2131165543.setOnClickListener(null);
      view2131165543 = null;
      view2131165379.setOnClickListener(null);
      view2131165379 = null;
      view2131165403.setOnClickListener(null);
      view2131165403 = null;

      this.target = null;
    }
  }
}
