/*
 * Looks up each bound view of an OrderListActivity in the given source, casts it to its field's
 * type and stores it in that field, and routes clicks on four of those views to the activity's one
 * onViewClicked handler. bind only creates an InnerUnbinder, whose constructor does every lookup
 * and listener setup. The unbinder keeps the target and the four clickable views, so unbind can
 * null all the fields and detach the listeners. unbind works once; a second call throws
 * IllegalStateException.
 */
package com.ke51.market.view.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.market.R;

/**
 * Returns the unbinder as soon as the views are bound, and the caller needs it to release them
 * later.
 */
public class OrderListActivity$$ViewBinder<T extends OrderListActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds what unbind needs: the target, whose fields it clears, and the clickable views, whose
   * listeners it removes.
   */
  protected static class InnerUnbinder<T extends OrderListActivity> implements Unbinder {
    protected T target;

    /**
     * These four views are kept only so unbind can take their click listeners off. The other views
     * get no listener and so are not stored here.
     */
    private View llBackView;
    private View btnSyncOrderView;
    private View llDateView;
    private View ivRefreshView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // The description names both the field and the handler, and it is used in the error raised
      // when the layout has no view with this id.
      view = finder.findRequiredView(source, R.id.ll_back, "field 'llBack' and method 'onViewClicked'");
      target.llBack = finder.castView(view, R.id.ll_back, "field 'llBack'");
      llBackView = view;
      // Each anonymous listener captures target, and its debouncing base class drops rapid repeat
      // clicks before calling onViewClicked.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.onViewClicked(clicked);
        }
      });
      // Views with no click handler are looked up and cast in one call, so no local View is kept
      // for them.
      target.tvDate = finder.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
      target.tvOrderCount = finder.findRequiredViewAsType(source, R.id.tv_order_count, "field 'tvOrderCount'", TextView.class);
      view = finder.findRequiredView(source, R.id.btn_sync_order, "field 'btnSyncOrder' and method 'onViewClicked'");
      target.btnSyncOrder = finder.castView(view, R.id.btn_sync_order, "field 'btnSyncOrder'");
      btnSyncOrderView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.onViewClicked(clicked);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_date, "field 'llDate' and method 'onViewClicked'");
      target.llDate = finder.castView(view, R.id.ll_date, "field 'llDate'");
      llDateView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.onViewClicked(clicked);
        }
      });
      target.gvOrderList = finder.findRequiredViewAsType(source, R.id.gv_order_list, "field 'gvOrderList'", GridView.class);
      view = finder.findRequiredView(source, R.id.iv_refresh, "field 'ivRefresh' and method 'onViewClicked'");
      target.ivRefresh = finder.castView(view, R.id.iv_refresh, "field 'ivRefresh'");
      ivRefreshView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.onViewClicked(clicked);
        }
      });
      target.itemTvTime = finder.findRequiredViewAsType(source, R.id.item_tv_time, "field 'itemTvTime'", TextView.class);
      target.itemTvAmount = finder.findRequiredViewAsType(source, R.id.item_tv_amount, "field 'itemTvAmount'", TextView.class);
      target.itemTvFrom = finder.findRequiredViewAsType(source, R.id.item_tv_from, "field 'itemTvFrom'", TextView.class);
      target.rvStat = finder.findRequiredViewAsType(source, R.id.rv_stat, "field 'rvStat'", RecyclerView.class);
      target.tvWxTotal = finder.findRequiredViewAsType(source, R.id.tv_wx_total, "field 'tvWxTotal'", TextView.class);
      target.tvAlipayTotal = finder.findRequiredViewAsType(source, R.id.tv_alipay_total, "field 'tvAlipayTotal'", TextView.class);
      target.tvCashTotal = finder.findRequiredViewAsType(source, R.id.tv_cash_total, "field 'tvCashTotal'", TextView.class);
      target.tvOtherTotal = finder.findRequiredViewAsType(source, R.id.tv_other_total, "field 'tvOtherTotal'", TextView.class);
      target.rlReachStat = finder.findRequiredViewAsType(source, R.id.rl_reach_stat, "field 'rlReachStat'", RelativeLayout.class);
      target.tvReachTotal = finder.findRequiredViewAsType(source, R.id.tv_total_reach, "field 'tvReachTotal'", TextView.class);
      target.tvAlipayTotalReach = finder.findRequiredViewAsType(source, R.id.tv_alipay_total_reach, "field 'tvAlipayTotalReach'", TextView.class);
      target.tvWechatPayTotalReach = finder.findRequiredViewAsType(source, R.id.tv_wechat_pay_total_reach, "field 'tvWechatPayTotalReach'", TextView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A null target means unbind has already run, so calling it twice fails here and nothing is
      // cleared a second time.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.llBack = null;
      target.tvDate = null;
      target.tvOrderCount = null;
      target.btnSyncOrder = null;
      target.llDate = null;
      target.gvOrderList = null;
      target.ivRefresh = null;
      target.itemTvTime = null;
      target.itemTvAmount = null;
      target.itemTvFrom = null;
      target.rvStat = null;
      target.tvWxTotal = null;
      target.tvAlipayTotal = null;
      target.tvCashTotal = null;
      target.tvOtherTotal = null;
      target.rlReachStat = null;
      target.tvReachTotal = null;
      target.tvAlipayTotalReach = null;
      target.tvWechatPayTotalReach = null;

      // The listeners hold the activity through the captured target, so they are removed before
      // the view references are dropped.
      llBackView.setOnClickListener(null);
      llBackView = null;
      btnSyncOrderView.setOnClickListener(null);
      btnSyncOrderView = null;
      llDateView.setOnClickListener(null);
      llDateView = null;
      ivRefreshView.setOnClickListener(null);
      ivRefreshView = null;

      // Clearing target last is what makes a later unbind call hit the check above.
      this.target = null;
    }
  }
}
