/*
 * Binds each view field of a MarketDisplay2 to the view with the matching layout id, and clears
 * those fields again. bind creates an InnerUnbinder, and its constructor looks up every view
 * through the Finder against the source, checking that the view has the declared type. unbind
 * nulls the same fields and drops the target reference. The calls must run in the order bind, then
 * a single unbind: a second unbind throws because the target reference is already gone.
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

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * ButterKnife.bind(this) in MarketDisplay2 reaches this binder; the type bound lets the same
 * binder serve subclasses whose fields are inherited.
 */
public class MarketDisplay2$$ViewBinder<T extends MarketDisplay2> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // All lookups happen in the constructor, so the returned Unbinder either holds a fully bound
    // target or the call has already thrown.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends MarketDisplay2> implements Unbinder {
    /**
     * Non-null from construction until unbind; a null value marks the bindings as cleared.
     */
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredViewAsType throws if the id is missing from the source or the view is not of
      // the given class. The quoted text names the field in that error message. None of these
      // lookups depends on another, so their order is free.
      target.tvBoothNo = finder.findRequiredViewAsType(source, R.id.tv_booth_no, "field 'tvBoothNo'", TextView.class);
      target.tvAddress = finder.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
      target.tvTel = finder.findRequiredViewAsType(source, R.id.tv_tel, "field 'tvTel'", TextView.class);
      target.ivQrCode = finder.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'ivQrCode'", ImageView.class);
      target.vpPro = finder.findRequiredViewAsType(source, R.id.vp_pro, "field 'vpPro'", ViewPager.class);
      // Here the field name and the id differ: vpBanner comes from the generic viewpager id, so a
      // rename of that layout id must be mirrored here.
      target.vpBanner = finder.findRequiredViewAsType(source, R.id.viewpager, "field 'vpBanner'", ViewPager.class);
      target.llNav = finder.findRequiredViewAsType(source, R.id.ll_nav, "field 'llNav'", LinearLayout.class);
      target.llScore = finder.findRequiredViewAsType(source, R.id.ll_score, "field 'llScore'", LinearLayout.class);
      target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
      target.ivHead = finder.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", CircleImageView.class);
      // Two similar ids are in use: ivPayQrcode comes from iv_pay_qr_code, while ivStaticQrpayCode
      // below comes from iv_qr_pay_code.
      target.ivPayQrcode = finder.findRequiredViewAsType(source, R.id.iv_pay_qr_code, "field 'ivPayQrcode'", ImageView.class);
      target.tvVersion = finder.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
      target.tvCurProName = finder.findRequiredViewAsType(source, R.id.tv_cur_pro_name, "field 'tvCurProName'", TextView.class);
      target.tvCurProNum = finder.findRequiredViewAsType(source, R.id.tv_cur_pro_num, "field 'tvCurProNum'", TextView.class);
      target.tvCurProPrice = finder.findRequiredViewAsType(source, R.id.tv_cur_pro_price, "field 'tvCurProPrice'", TextView.class);
      target.tvCurProTotalPrice = finder.findRequiredViewAsType(source, R.id.tv_cur_pro_total_price, "field 'tvCurProTotalPrice'", TextView.class);
      target.itemPriceUnit = finder.findRequiredViewAsType(source, R.id.item_price_unit, "field 'itemPriceUnit'", TextView.class);
      target.rvPro = finder.findRequiredViewAsType(source, R.id.rv_pro, "field 'rvPro'", RecyclerView.class);
      target.rlOrderInfo = finder.findRequiredViewAsType(source, R.id.rl_order_info, "field 'rlOrderInfo'", RelativeLayout.class);
      target.llStaticQrPay = finder.findRequiredViewAsType(source, R.id.ll_static_qr_pay, "field 'llStaticQrPay'", LinearLayout.class);
      target.ivStaticQrpayCode = finder.findRequiredViewAsType(source, R.id.iv_qr_pay_code, "field 'ivStaticQrpayCode'", ImageView.class);
      target.llQrcode = finder.findRequiredViewAsType(source, R.id.ll_qr_code, "field 'llQrcode'", LinearLayout.class);
      target.tvProCount = finder.findRequiredViewAsType(source, R.id.tv_order_pro_count, "field 'tvProCount'", TextView.class);
      target.tvOrderPrice = finder.findRequiredViewAsType(source, R.id.tv_order_price, "field 'tvOrderPrice'", TextView.class);
      target.ivVipLogBottom = finder.findRequiredViewAsType(source, R.id.iv_vip_log_bottom, "field 'ivVipLogBottom'", ImageView.class);
      target.tvNameBottom = finder.findRequiredViewAsType(source, R.id.tv_name_bottom, "field 'tvNameBottom'", TextView.class);
      target.ivVipLog = finder.findRequiredViewAsType(source, R.id.iv_vip_log, "field 'ivVipLog'", ImageView.class);
      target.ivQrPayHintLeft = finder.findRequiredViewAsType(source, R.id.iv_qr_pay_hint_left, "field 'ivQrPayHintLeft'", ImageView.class);
      target.ivQrPayHintBottom = finder.findRequiredViewAsType(source, R.id.iv_qr_pay_hint_bottom, "field 'ivQrPayHintBottom'", ImageView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Guards against a second unbind, because the first one sets target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Every field bound in the constructor is nulled here, so the target stops holding its
      // views. Both lists must stay in step when fields are added or removed.
      target.tvBoothNo = null;
      target.tvAddress = null;
      target.tvTel = null;
      target.ivQrCode = null;
      target.vpPro = null;
      target.vpBanner = null;
      target.llNav = null;
      target.llScore = null;
      target.tvName = null;
      target.ivHead = null;
      target.ivPayQrcode = null;
      target.tvVersion = null;
      target.tvCurProName = null;
      target.tvCurProNum = null;
      target.tvCurProPrice = null;
      target.tvCurProTotalPrice = null;
      target.itemPriceUnit = null;
      target.rvPro = null;
      target.rlOrderInfo = null;
      target.llStaticQrPay = null;
      target.ivStaticQrpayCode = null;
      target.llQrcode = null;
      target.tvProCount = null;
      target.tvOrderPrice = null;
      target.ivVipLogBottom = null;
      target.tvNameBottom = null;
      target.ivVipLog = null;
      target.ivQrPayHintLeft = null;
      target.ivQrPayHintBottom = null;

      // Dropping the reference releases the target and makes any later unbind call hit the guard
      // above.
      this.target = null;
    }
  }
}
