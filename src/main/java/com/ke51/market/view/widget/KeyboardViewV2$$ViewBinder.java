/*
 * Binds the eighteen keys of a KeyboardViewV2 to its fields and sends every key's clicks to the
 * target's single onClick method, which tells the keys apart by view id. bind only creates an
 * InnerUnbinder, whose constructor does all the lookups, casts and listener wiring at once. The
 * unbinder keeps its own reference to each clicked view so that unbind can still detach the
 * listeners after it has nulled the target's fields. unbind may run once per bind; a second call
 * throws.
 */
package com.ke51.market.view.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.market.R;

/**
 * The type bound T lets the same binder serve KeyboardViewV2 and its subclasses, since all it
 * touches are the package-visible fields and onClick.
 */
public class KeyboardViewV2$$ViewBinder<T extends com.ke51.market.view.widget.KeyboardViewV2> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The returned unbinder owns every binding made here, so the caller must keep it if the views
    // are ever to be released.
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the target and the clicked views between bind and unbind; all state lives here rather
   * than in the stateless outer binder.
   */
  protected static class InnerUnbinder<T extends com.ke51.market.view.widget.KeyboardViewV2> implements Unbinder {
    /**
     * Doubles as the "still bound" flag: unbind nulls it at the end and refuses to run when it is
     * already null.
     */
    protected T target;

    /**
     * Each of these view fields holds the same view that is assigned to one of the target's
     * fields, kept apart so unbind can clear its click listener independently of the target.
     */
    private View view2131165579;

    private View view2131165619;

    private View view2131165613;

    private View view2131165555;

    private View view2131165557;

    private View view2131165556;

    private View view2131165608;

    private View view2131165580;

    private View view2131165607;

    private View view2131165551;

    private View view2131165577;

    private View view2131165620;

    private View view2131165549;

    private View view2131165630;

    private View view2131165590;

    private View view2131165571;

    private View view2131165362;

    private View view2131165361;

    /**
     * Each key takes the same three steps: look up the required view, cast and store it in the
     * target field, then remember it here and attach a click listener. A key missing from the
     * inflated layout stops binding at that point, and the description string names the field and
     * method for the error.
     */
    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // The description text is used only in the error raised when no view with this id exists
      // under source.
      view = finder.findRequiredView(source, R.id.tv_one, "field 'tvOne' and method 'onClick'");
      // castView checks the view against the field's declared type, TextView here.
      target.tvOne = finder.castView(view, R.id.tv_one, "field 'tvOne'");
      view2131165579 = view;
      // The debouncing listener drops a repeated click that arrives before the previous one has
      // been handled, so quick double taps do not enter a digit twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // The anonymous listener captures target, so the view keeps the keyboard reachable until
          // unbind clears the listener.
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_two, "field 'tvTwo' and method 'onClick'");
      target.tvTwo = finder.castView(view, R.id.tv_two, "field 'tvTwo'");
      view2131165619 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_three, "field 'tvThree' and method 'onClick'");
      target.tvThree = finder.castView(view, R.id.tv_three, "field 'tvThree'");
      view2131165613 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_fifty, "field 'tvFifty' and method 'onClick'");
      target.tvFifty = finder.castView(view, R.id.tv_fifty, "field 'tvFifty'");
      view2131165555 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_four, "field 'tvFour' and method 'onClick'");
      target.tvFour = finder.castView(view, R.id.tv_four, "field 'tvFour'");
      view2131165557 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_five, "field 'tvFive' and method 'onClick'");
      target.tvFive = finder.castView(view, R.id.tv_five, "field 'tvFive'");
      view2131165556 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_six, "field 'tvSix' and method 'onClick'");
      target.tvSix = finder.castView(view, R.id.tv_six, "field 'tvSix'");
      view2131165608 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_one_hundred, "field 'tvOneHundred' and method 'onClick'");
      target.tvOneHundred = finder.castView(view, R.id.tv_one_hundred, "field 'tvOneHundred'");
      view2131165580 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_seven, "field 'tvSeven' and method 'onClick'");
      target.tvSeven = finder.castView(view, R.id.tv_seven, "field 'tvSeven'");
      view2131165607 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_eight, "field 'tvEight' and method 'onClick'");
      target.tvEight = finder.castView(view, R.id.tv_eight, "field 'tvEight'");
      view2131165551 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_nine, "field 'tvNine' and method 'onClick'");
      target.tvNine = finder.castView(view, R.id.tv_nine, "field 'tvNine'");
      view2131165577 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_two_hundred, "field 'tvTwoHundred' and method 'onClick'");
      target.tvTwoHundred = finder.castView(view, R.id.tv_two_hundred, "field 'tvTwoHundred'");
      view2131165620 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_double_zero, "field 'tvDoubleZero' and method 'onClick'");
      target.tvDoubleZero = finder.castView(view, R.id.tv_double_zero, "field 'tvDoubleZero'");
      view2131165549 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_zero, "field 'tvZero' and method 'onClick'");
      target.tvZero = finder.castView(view, R.id.tv_zero, "field 'tvZero'");
      view2131165630 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      // KeyboardViewV2.setRemark may later replace this listener; unbind then clears whatever
      // listener is set on the view at that time.
      view = finder.findRequiredView(source, R.id.tv_point, "field 'tvPoint' and method 'onClick'");
      target.tvPoint = finder.castView(view, R.id.tv_point, "field 'tvPoint'");
      view2131165590 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      // The id tv_mark is bound to the field named dot; onClick in KeyboardViewV2 handles this id
      // as the sign toggle.
      view = finder.findRequiredView(source, R.id.tv_mark, "field 'dot' and method 'onClick'");
      target.dot = finder.castView(view, R.id.tv_mark, "field 'dot'");
      view2131165571 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      // Delete and confirm are layout containers rather than text views, so castView checks them
      // against RelativeLayout and LinearLayout respectively.
      view = finder.findRequiredView(source, R.id.keyboard_delete, "field 'keyboardDelete' and method 'onClick'");
      target.keyboardDelete = finder.castView(view, R.id.keyboard_delete, "field 'keyboardDelete'");
      view2131165362 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.keyboard_confirm, "field 'keyboardConfirm' and method 'onClick'");
      target.keyboardConfirm = finder.castView(view, R.id.keyboard_confirm, "field 'keyboardConfirm'");
      view2131165361 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }

    /**
     * Clears the target's fields first, then detaches and forgets each stored view, and finally
     * drops the target, leaving nothing here that refers to the keyboard.
     */
    @Override
    public void unbind() {
      T target = this.target;
      // Guards against a double unbind, which would otherwise call setOnClickListener on views
      // already set to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // After this, code in KeyboardViewV2 that reads these fields, such as hideLine4 or
      // setRemark, would hit null views.
      target.tvOne = null;
      target.tvTwo = null;
      target.tvThree = null;
      target.tvFifty = null;
      target.tvFour = null;
      target.tvFive = null;
      target.tvSix = null;
      target.tvOneHundred = null;
      target.tvSeven = null;
      target.tvEight = null;
      target.tvNine = null;
      target.tvTwoHundred = null;
      target.tvDoubleZero = null;
      target.tvZero = null;
      target.tvPoint = null;
      target.dot = null;
      target.keyboardDelete = null;
      target.keyboardConfirm = null;

      // Removing the listeners breaks the link from each view back to the target held by the
      // anonymous classes.
      view2131165579.setOnClickListener(null);
      view2131165579 = null;
      view2131165619.setOnClickListener(null);
      view2131165619 = null;
      view2131165613.setOnClickListener(null);
      view2131165613 = null;
      view2131165555.setOnClickListener(null);
      view2131165555 = null;
      view2131165557.setOnClickListener(null);
      view2131165557 = null;
      view2131165556.setOnClickListener(null);
      view2131165556 = null;
      view2131165608.setOnClickListener(null);
      view2131165608 = null;
      view2131165580.setOnClickListener(null);
      view2131165580 = null;
      view2131165607.setOnClickListener(null);
      view2131165607 = null;
      view2131165551.setOnClickListener(null);
      view2131165551 = null;
      view2131165577.setOnClickListener(null);
      view2131165577 = null;
      view2131165620.setOnClickListener(null);
      view2131165620 = null;
      view2131165549.setOnClickListener(null);
      view2131165549 = null;
      view2131165630.setOnClickListener(null);
      view2131165630 = null;
      view2131165590.setOnClickListener(null);
      view2131165590 = null;
      view2131165571.setOnClickListener(null);
      view2131165571 = null;
      view2131165362.setOnClickListener(null);
      view2131165362 = null;
      view2131165361.setOnClickListener(null);
      view2131165361 = null;

      // Marks this unbinder as used; any later unbind call fails at the guard above.
      this.target = null;
    }
  }
}
