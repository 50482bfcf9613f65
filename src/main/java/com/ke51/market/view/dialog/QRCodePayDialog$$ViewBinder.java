/*
 * Wires QRCodePayDialog's view fields to views found by id and routes clicks on the hide button
 * and close icon to its onClick. bind returns an InnerUnbinder whose constructor does every lookup
 * at once. unbind later nulls each bound field, detaches the two click listeners and drops the
 * target, so it can run only once.
 */
package com.ke51.market.view.dialog;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.market.R;

public class QRCodePayDialog$$ViewBinder<T extends QRCodePayDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the target plus the two clickable views, so unbind can clear their listeners after the
   * target's fields are nulled.
   */
  protected static class InnerUnbinder<T extends QRCodePayDialog> implements Unbinder {
    protected T target;

    private View btHideBound;

    private View ivCloseBound;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredView throws if the id is absent from the source and puts the description text
      // in the message, so a layout without btn_hide fails at bind time rather than later.
      view = finder.findRequiredView(source, R.id.btn_hide, "field 'btHide' and method 'onClick'");
      target.btHide = finder.castView(view, R.id.btn_hide, "field 'btHide'");
      btHideBound = view;
      // DebouncingOnClickListener drops a second click that lands before the first has been
      // handled, so rapid taps reach onClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClick'");
      target.ivClose = finder.castView(view, R.id.iv_close, "field 'ivClose'");
      ivCloseBound = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      // These views have no click handler, so each is looked up and cast in a single call.
      target.surface_view = finder.findRequiredViewAsType(source, R.id.surface_view, "field 'surface_view'", SurfaceView.class);
      target.ivLoading = finder.findRequiredViewAsType(source, R.id.iv_loading, "field 'ivLoading'", ImageView.class);
      target.ivReadCard = finder.findRequiredViewAsType(source, R.id.iv_read_card, "field 'ivReadCard'", ImageView.class);
      target.tvPrice = finder.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
      target.tvHint = finder.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target means unbind already ran, and a second call throws instead of touching
      // cleared views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.btHide = null;
      target.ivClose = null;
      target.surface_view = null;
      target.ivLoading = null;
      target.ivReadCard = null;
      target.tvPrice = null;
      target.tvHint = null;
      target.tvTitle = null;

      btHideBound.setOnClickListener(null);
      btHideBound = null;
      ivCloseBound.setOnClickListener(null);
      ivCloseBound = null;

      this.target = null;
    }
  }
}
