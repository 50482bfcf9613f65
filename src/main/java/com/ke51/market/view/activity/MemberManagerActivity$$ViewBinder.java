/*
 * Binds MemberManagerActivity's card detail views and consume record list into its fields, and
 * sends clicks on the back, discover-card and recharge views to onViewClicked. The InnerUnbinder
 * constructor does every lookup and keeps the three clickable views, so that unbind can remove
 * their listeners after clearing all nine fields. Each unbinder can unbind only once, and a null
 * target marks it as spent.
 */
package com.ke51.market.view.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.market.R;

public class MemberManagerActivity$$ViewBinder<T extends com.ke51.market.view.activity.MemberManagerActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // A new unbinder is made per bind call, and the caller keeps it to release this binding.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends com.ke51.market.view.activity.MemberManagerActivity> implements Unbinder {
    protected T target;

    private View view2131165508;

    private View view2131165548;

    private View view2131165597;

    /**
     * Lookups run in field order, so a missing id or wrong view type throws partway through, and
     * the fields set before the failure stay set; this happens inside ButterKnife.bind, before the
     * activity's init runs.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // For clickable views, findRequiredView and then castView store the same view both in the
      // activity field and in a private slot kept for unbind; castView gets its target type from
      // the field's declared type.
      view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onViewClicked'");
      target.tvBack = finder.castView(view, R.id.tv_back, "field 'tvBack'");
      view2131165508 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // The clicked view itself is forwarded, so onViewClicked tells the three views apart by
          // id.
          target.onViewClicked(p0);
        }
      });
      target.tvBalancePrice = finder.findRequiredViewAsType(source, R.id.tv_balance_price, "field 'tvBalancePrice'", TextView.class);
      target.tvGiftPrice = finder.findRequiredViewAsType(source, R.id.tv_gift_price, "field 'tvGiftPrice'", TextView.class);
      target.tvCardNo = finder.findRequiredViewAsType(source, R.id.tv_card_no, "field 'tvCardNo'", TextView.class);
      target.tvCreateTime = finder.findRequiredViewAsType(source, R.id.tv_create_time, "field 'tvCreateTime'", TextView.class);
      view = finder.findRequiredView(source, R.id.tv_discover_card, "field 'tvDiscoverCard' and method 'onViewClicked'");
      target.tvDiscoverCard = finder.castView(view, R.id.tv_discover_card, "field 'tvDiscoverCard'");
      view2131165548 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_recharge, "field 'tvRecharge' and method 'onViewClicked'");
      target.tvRecharge = finder.castView(view, R.id.tv_recharge, "field 'tvRecharge'");
      view2131165597 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.itemTvRemark = finder.findRequiredViewAsType(source, R.id.item_tv_remark, "field 'itemTvRemark'", TextView.class);
      target.rvShoppingCardRecord = finder.findRequiredViewAsType(source, R.id.rv_shopping_card_record, "field 'rvShoppingCardRecord'", RecyclerView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Guards against a second unbind of the same binding.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvBack = null;
      target.tvBalancePrice = null;
      target.tvGiftPrice = null;
      target.tvCardNo = null;
      target.tvCreateTime = null;
      target.tvDiscoverCard = null;
      target.tvRecharge = null;
      target.itemTvRemark = null;
      target.rvShoppingCardRecord = null;

      // Removing each listener drops its reference to the activity, which it holds through the
      // final target parameter.
      view2131165508.setOnClickListener(null);
      view2131165508 = null;
      view2131165548.setOnClickListener(null);
      view2131165548 = null;
      view2131165597.setOnClickListener(null);
      view2131165597 = null;

      this.target = null;
    }
  }
}
