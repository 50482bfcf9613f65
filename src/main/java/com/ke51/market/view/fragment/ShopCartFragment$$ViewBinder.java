/*
 * Looks up the shop cart fragment's views in a source view by resource ID and stores them in the
 * fragment's package-private fields. It also attaches click handlers on ll_count and ll_pay that
 * forward to the fragment's onViewClicked. bind does all lookups at once by building an
 * InnerUnbinder, and the caller keeps that unbinder. Calling unbind on it nulls every bound field
 * and detaches both click listeners. Only the first unbind succeeds, because the unbinder clears
 * its own target reference.
 */
package com.ke51.market.view.fragment;

import android.support.v7.widget.RecyclerView;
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

/**
 * The caller must keep the returned Unbinder, because it is the only handle that can later release
 * the bindings.
 */
public class ShopCartFragment$$ViewBinder<T extends com.ke51.market.view.fragment.ShopCartFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends com.ke51.market.view.fragment.ShopCartFragment> implements Unbinder {
    /**
     * Non-null while the bindings are live; unbind clears it and uses the null as its
     * already-unbound marker.
     */
    protected T target;

    /**
     * The ll_count view is kept here as well, because unbind nulls target.llCount before detaching
     * the listener.
     */
    private View llCountClickView;

    private View llPayClickView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // Each required lookup fails with an exception that carries the quoted description if the ID
      // is absent from the source or has the wrong view type.
      target.keyboard = finder.findRequiredViewAsType(source, R.id.keyboard, "field 'keyboard'", KeyboardViewForMarket.class);
      target.itemTvOrderproName = finder.findRequiredViewAsType(source, R.id.item_tv_orderpro_name, "field 'itemTvOrderproName'", TextView.class);
      target.itemTvOrderproNum = finder.findRequiredViewAsType(source, R.id.item_tv_orderpro_num, "field 'itemTvOrderproNum'", TextView.class);
      target.itemTvOrderproPrice = finder.findRequiredViewAsType(source, R.id.item_tv_order_pro_price, "field 'itemTvOrderproPrice'", TextView.class);
      target.itemTvOrderproTotalPrice = finder.findRequiredViewAsType(source, R.id.item_tv_orderpro_total_price, "field 'itemTvOrderproTotalPrice'", TextView.class);
      // A single lookup serves both the field and the listener, so both refer to the same view
      // instance.
      view = finder.findRequiredView(source, R.id.ll_count, "field 'llCount' and method 'onViewClicked'");
      target.llCount = finder.castView(view, R.id.ll_count, "field 'llCount'");
      llCountClickView = view;
      // The debouncing listener filters rapid repeat clicks before doClick runs.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // Both click views forward to the same onViewClicked, which switches on the view ID and
          // only acts for ll_pay.
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_pay, "field 'llPay' and method 'onViewClicked'");
      target.llPay = finder.castView(view, R.id.ll_pay, "field 'llPay'");
      llPayClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.rvOrderpro = finder.findRequiredViewAsType(source, R.id.rv_order_pro, "field 'rvOrderpro'", RecyclerView.class);
      target.tvCount = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
      target.tvTotalPrice = finder.findRequiredViewAsType(source, R.id.tv_real_price, "field 'tvTotalPrice'", TextView.class);
      target.itemTvOrderproClear = finder.findRequiredViewAsType(source, R.id.item_tv_orderpro_clear, "field 'itemTvOrderproClear'", TextView.class);
      target.itemTvOrderproDel = finder.findRequiredViewAsType(source, R.id.item_tv_order_pro_del, "field 'itemTvOrderproDel'", ImageView.class);
      target.rlDiscountPrice = finder.findRequiredViewAsType(source, R.id.rl_discount_price, "field 'rlDiscountPrice'", RelativeLayout.class);
      target.tvDiscountPrice = finder.findRequiredViewAsType(source, R.id.tv_discount_price, "field 'tvDiscountPrice'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws here because the first one already nulled the target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // After unbind, these fields are null, so fragment code running later, such as callbacks,
      // sees null views.
      target.keyboard = null;
      target.itemTvOrderproName = null;
      target.itemTvOrderproNum = null;
      target.itemTvOrderproPrice = null;
      target.itemTvOrderproTotalPrice = null;
      target.llCount = null;
      target.llPay = null;
      target.rvOrderpro = null;
      target.tvCount = null;
      target.tvTotalPrice = null;
      target.itemTvOrderproClear = null;
      target.itemTvOrderproDel = null;
      target.rlDiscountPrice = null;
      target.tvDiscountPrice = null;

      // The listener is detached through the view saved in the constructor, since the fragment's
      // own field for it is already null at this point.
      llCountClickView.setOnClickListener(null);
      llCountClickView = null;
      llPayClickView.setOnClickListener(null);
      llPayClickView = null;

      this.target = null;
    }
  }
}
