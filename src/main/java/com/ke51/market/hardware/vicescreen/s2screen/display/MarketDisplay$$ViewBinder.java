/*
 * Binds MarketDisplay's view fields with ButterKnife. bind creates an InnerUnbinder whose
 * constructor looks up each of the nineteen views by resource id in the given source and assigns
 * it to the matching package-visible field. unbind sets every one of those fields back to null.
 * Every lookup is required, so a layout that lacks one of these ids, or holds a view of another
 * type, fails at bind time instead of leaving a null field.
 */
package com.ke51.market.hardware.vicescreen.s2screen.display;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.market.R;

public class MarketDisplay$$ViewBinder<T extends MarketDisplay> implements ViewBinder<T> {
  /**
   * All lookups happen at once inside the InnerUnbinder constructor. The returned Unbinder is the
   * only handle for releasing the references later.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends MarketDisplay> implements Unbinder {
    protected T target;

    /**
     * The string passed with each id names the field, so the error raised for a missing or wrongly
     * typed view says which field failed.
     */
    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.tvNameCurPro = finder.findRequiredViewAsType(source, R.id.tv_name_cur_pro, "field 'tvNameCurPro'", TextView.class);
      target.tvNumCurPro = finder.findRequiredViewAsType(source, R.id.tv_num_cur_pro, "field 'tvNumCurPro'", TextView.class);
      target.tvPriceCurPro = finder.findRequiredViewAsType(source, R.id.tv_price_cur_pro, "field 'tvPriceCurPro'", TextView.class);
      target.tvTotalPriceCurPro = finder.findRequiredViewAsType(source, R.id.tv_total_price_cur_pro, "field 'tvTotalPriceCurPro'", TextView.class);
      target.rlProFractionPrice = finder.findRequiredViewAsType(source, R.id.rl_pro_fraction_price, "field 'rlProFractionPrice'", RelativeLayout.class);
      target.tvProFractionPrice = finder.findRequiredViewAsType(source, R.id.tv_pro_fraction_price, "field 'tvProFractionPrice'", TextView.class);
      target.itemTvOrderproName = finder.findRequiredViewAsType(source, R.id.item_tv_orderpro_name, "field 'itemTvOrderproName'", TextView.class);
      target.itemTvOrderproNum = finder.findRequiredViewAsType(source, R.id.item_tv_orderpro_num, "field 'itemTvOrderproNum'", TextView.class);
      target.itemTvOrderproPrice = finder.findRequiredViewAsType(source, R.id.item_tv_order_pro_price, "field 'itemTvOrderproPrice'", TextView.class);
      target.itemTvOrderproTotalPrice = finder.findRequiredViewAsType(source, R.id.item_tv_orderpro_total_price, "field 'itemTvOrderproTotalPrice'", TextView.class);
      // The field names and ids do not match one to one here: itemLlClear is bound to item_ll_del,
      // and itemTvOrderproDel is bound as an ImageView.
      target.itemLlClear = finder.findRequiredViewAsType(source, R.id.item_ll_del, "field 'itemLlClear'", LinearLayout.class);
      target.itemTvOrderproDel = finder.findRequiredViewAsType(source, R.id.item_tv_order_pro_del, "field 'itemTvOrderproDel'", ImageView.class);
      target.rvOrderPro = finder.findRequiredViewAsType(source, R.id.rv_order_pro, "field 'rvOrderPro'", RecyclerView.class);
      target.tvCount = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
      target.tvRealPrice = finder.findRequiredViewAsType(source, R.id.tv_real_price, "field 'tvRealPrice'", TextView.class);
      target.tvEmpty = finder.findRequiredViewAsType(source, R.id.tv_empty_order_pro, "field 'tvEmpty'", TextView.class);
      target.ivQrcode = finder.findRequiredViewAsType(source, R.id.iv_qrcode, "field 'ivQrcode'", ImageView.class);
      target.llQrcode = finder.findRequiredViewAsType(source, R.id.ll_qrcode, "field 'llQrcode'", LinearLayout.class);
      target.vpAd = finder.findRequiredViewAsType(source, R.id.vp_ad, "field 'vpAd'", ViewPager.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind throws, because the first call cleared the target reference.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvNameCurPro = null;
      target.tvNumCurPro = null;
      target.tvPriceCurPro = null;
      target.tvTotalPriceCurPro = null;
      target.rlProFractionPrice = null;
      target.tvProFractionPrice = null;
      target.itemTvOrderproName = null;
      target.itemTvOrderproNum = null;
      target.itemTvOrderproPrice = null;
      target.itemTvOrderproTotalPrice = null;
      target.itemLlClear = null;
      target.itemTvOrderproDel = null;
      target.rvOrderPro = null;
      target.tvCount = null;
      target.tvRealPrice = null;
      target.tvEmpty = null;
      target.ivQrcode = null;
      target.llQrcode = null;
      target.vpAd = null;

      // Clearing the target is what lets a repeated unbind be detected by the check above.
      this.target = null;
    }
  }
}
