/*
 * Binds the seven view fields of MemberCardScanDialog to views found in a source object; the close
 * icon and the hint row also get click listeners that call the dialog's onViewClicked. The
 * constructor does every lookup. The unbinder keeps only the two clickable views, so unbind can
 * remove their listeners, then null all seven fields and its own target. A second unbind throws
 * IllegalStateException.
 */
package com.ke51.market.view.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.market.R;

public class MemberCardScanDialog$$ViewBinder<T extends MemberCardScanDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends MemberCardScanDialog> implements Unbinder {
    protected T target;

    private View view2131165337;

    private View view2131165387;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // Clickable views are looked up first as plain Views, kept for unbind and for the listener,
      // then cast to the field's type.
      view = finder.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onViewClicked'");
      target.ivClose = finder.castView(view, R.id.iv_close, "field 'ivClose'");
      view2131165337 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onViewClicked(clicked);
        }
      });
      // Views with no click handling are found and cast in one step and are not kept by the
      // unbinder.
      target.ivLoading = finder.findRequiredViewAsType(source, R.id.iv_loading, "field 'ivLoading'", ImageView.class);
      target.ivReadCard = finder.findRequiredViewAsType(source, R.id.iv_read_card, "field 'ivReadCard'", ImageView.class);
      view = finder.findRequiredView(source, R.id.ll_hint, "field 'llHint' and method 'onViewClicked'");
      target.llHint = finder.castView(view, R.id.ll_hint, "field 'llHint'");
      view2131165387 = view;
      // The hint row shares onViewClicked with the close icon; the dialog tells them apart by view
      // id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onViewClicked(clicked);
        }
      });
      target.tvHint = finder.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
      target.tvInputCode = finder.findRequiredViewAsType(source, R.id.tv_input_code, "field 'tvInputCode'", TextView.class);
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target means the bindings were already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.ivClose = null;
      target.ivLoading = null;
      target.ivReadCard = null;
      target.llHint = null;
      target.tvHint = null;
      target.tvInputCode = null;
      target.tvTitle = null;

      // Only the two views that got listeners need detaching; the other five fields were just
      // nulled above.
      view2131165337.setOnClickListener(null);
      view2131165337 = null;
      view2131165387.setOnClickListener(null);
      view2131165387 = null;

      this.target = null;
    }
  }
}
