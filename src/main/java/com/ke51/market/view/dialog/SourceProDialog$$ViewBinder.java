/*
 * Binds SourceProDialog's fields to views by id and sends clicks on the close icon, cancel text
 * and confirm text to its onViewClicked, which tells them apart by id. Every lookup happens once
 * in the InnerUnbinder constructor. unbind nulls the nine fields, detaches the three listeners and
 * clears the target, throwing if it has already run.
 */
package com.ke51.market.view.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.market.R;

public class SourceProDialog$$ViewBinder<T extends SourceProDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Keeps the three clickable views so their listeners can be removed on unbind.
   */
  protected static class InnerUnbinder<T extends SourceProDialog> implements Unbinder {
    protected T target;

    private View ivCloseAlertBound;

    private View tvCancelAlertBound;

    private View tvConfirmAlertBound;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredView throws when the id is missing and quotes the description, so a layout
      // mismatch surfaces during bind.
      view = finder.findRequiredView(source, R.id.iv_close_alert, "field 'ivCloseAlert' and method 'onViewClicked'");
      target.ivCloseAlert = finder.castView(view, R.id.iv_close_alert, "field 'ivCloseAlert'");
      ivCloseAlertBound = view;
      // The debouncing listener ignores a click arriving before the previous one was handled, so a
      // double tap does not dismiss or confirm twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      // The field etUnit is bound to the view with id tv_unit; id and field name differ, and it is
      // the id that the layout must contain.
      target.etUnit = finder.findRequiredViewAsType(source, R.id.tv_unit, "field 'etUnit'", TextView.class);
      target.etNum = finder.findRequiredViewAsType(source, R.id.et_num, "field 'etNum'", TextView.class);
      target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
      target.etPlaceOrigin = finder.findRequiredViewAsType(source, R.id.et_place_origin, "field 'etPlaceOrigin'", TextView.class);
      target.etSupplier = finder.findRequiredViewAsType(source, R.id.et_supplier, "field 'etSupplier'", TextView.class);
      target.etTicketNo = finder.findRequiredViewAsType(source, R.id.et_ticket_no, "field 'etTicketNo'", TextView.class);
      // Cancel and confirm are bound the same way as the close icon: stored for unbind, then given
      // a debounced listener that forwards to onViewClicked.
      view = finder.findRequiredView(source, R.id.tv_cancel_alert, "field 'tvCancelAlert' and method 'onViewClicked'");
      target.tvCancelAlert = finder.castView(view, R.id.tv_cancel_alert, "field 'tvCancelAlert'");
      tvCancelAlertBound = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_confirm_alert, "field 'tvConfirmAlert' and method 'onViewClicked'");
      target.tvConfirmAlert = finder.castView(view, R.id.tv_confirm_alert, "field 'tvConfirmAlert'");
      tvConfirmAlertBound = view;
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
      // A cleared target signals a repeated unbind, which is refused with an exception.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.ivCloseAlert = null;
      target.etUnit = null;
      target.etNum = null;
      target.tvName = null;
      target.etPlaceOrigin = null;
      target.etSupplier = null;
      target.etTicketNo = null;
      target.tvCancelAlert = null;
      target.tvConfirmAlert = null;

      ivCloseAlertBound.setOnClickListener(null);
      ivCloseAlertBound = null;
      tvCancelAlertBound.setOnClickListener(null);
      tvCancelAlertBound = null;
      tvConfirmAlertBound.setOnClickListener(null);
      tvConfirmAlertBound = null;

      this.target = null;
    }
  }
}
