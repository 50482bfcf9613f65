/*
 * Binds the pay dialog's layout views to its fields and routes clicks on nine of them to its
 * onViewClicked handler, following ButterKnife's binder contract. bind creates an InnerUnbinder,
 * whose constructor does every lookup against the given source and keeps a reference to each
 * clickable view. unbind reverses this: it nulls every bound field on the dialog, detaches the
 * click listeners from the kept views and drops the target. It may be called only once per
 * binding.
 */
package com.ke51.market.view.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.cunoraz.gifview.library.GifView;
import com.ke51.market.R;
import com.ke51.market.view.widget.SmoothCheckBox;

/**
 * Generic over subclasses of the dialog; the ButterKnife.bind(this) call in the dialog's onCreate
 * leads here.
 */
public class ShoppingPayDialog$$ViewBinder<T extends ShoppingPayDialog> implements ViewBinder<T> {
  /**
   * All work happens in the InnerUnbinder constructor, so the returned Unbinder already holds the
   * finished bindings; the caller must keep it to undo them.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the target and the clickable views between bind and unbind; being static, it holds no
   * reference to the outer binder.
   */
  protected static class InnerUnbinder<T extends ShoppingPayDialog> implements Unbinder {
    /**
     * Set on construction and nulled by unbind; its being null is what marks the bindings as
     * cleared.
     */
    protected T target;

    /**
     * Each field named view followed by digits keeps one clickable view so unbind can remove its
     * listener; views bound without a click handler are not kept here.
     */
    private View view2131165391;

    private View view2131165392;

    private View view2131165394;

    private View view2131165390;

    private View view2131165597;

    private View view2131165530;

    private View view2131165337;

    private View view2131165589;

    private View view2131165395;

    /**
     * Bindings run in a fixed order; a required view missing from the source aborts the
     * constructor with an exception, leaving the fields bound so far set and no Unbinder returned.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredView throws if the id is absent, quoting the description string so the error
      // names the field and method that needed it.
      view = finder.findRequiredView(source, R.id.ll_pay_face, "field 'llPayFace' and method 'onViewClicked'");
      // castView casts the already-found view to the field's declared type, failing with the same
      // kind of descriptive error if the layout uses a different class.
      target.llPayFace = finder.castView(view, R.id.ll_pay_face, "field 'llPayFace'");
      view2131165391 = view;
      // A debouncing listener ignores further clicks until the main thread has handled the first,
      // so a quick double tap on a pay button can trigger onViewClicked only once. The anonymous
      // listener captures target, which is why unbind detaches it.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      // Same pattern for the QR, wallet and cash buttons and the other clickable views: every one
      // goes to the single onViewClicked, which tells them apart by id.
      view = finder.findRequiredView(source, R.id.ll_pay_qrcode, "field 'llPayQrcode' and method 'onViewClicked'");
      target.llPayQrcode = finder.castView(view, R.id.ll_pay_qrcode, "field 'llPayQrcode'");
      view2131165392 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_pay_wallet, "field 'llPayWallet' and method 'onViewClicked'");
      target.llPayWallet = finder.castView(view, R.id.ll_pay_wallet, "field 'llPayWallet'");
      view2131165394 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_pay_cash, "field 'llPayCash' and method 'onViewClicked'");
      target.llPayCash = finder.castView(view, R.id.ll_pay_cash, "field 'llPayCash'");
      view2131165390 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      // Display-only views are found and type-checked in one call and are not kept, since they
      // have no listener to remove.
      target.tvPrice = finder.findRequiredViewAsType(source, R.id.item_tv_price, "field 'tvPrice'", TextView.class);
      target.ivIconPay = finder.findRequiredViewAsType(source, R.id.iv_icon_pay, "field 'ivIconPay'", ImageView.class);
      // The check here is against the library GIF view class, so the layout must use exactly that
      // type for this id.
      target.gifView = finder.findRequiredViewAsType(source, R.id.gif_scan, "field 'gifView'", GifView.class);
      target.rlPayFrame = finder.findRequiredViewAsType(source, R.id.rl_pay_frame, "field 'rlPayFrame'", RelativeLayout.class);
      target.tvBottomDesc = finder.findRequiredViewAsType(source, R.id.tv_bottom_desc, "field 'tvBottomDesc'", TextView.class);
      view = finder.findRequiredView(source, R.id.tv_recharge, "field 'tvRecharge' and method 'onViewClicked'");
      target.tvRecharge = finder.castView(view, R.id.tv_recharge, "field 'tvRecharge'");
      view2131165597 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_confirm_pay, "field 'tvConfirmPay' and method 'onViewClicked'");
      target.tvConfirmPay = finder.castView(view, R.id.tv_confirm_pay, "field 'tvConfirmPay'");
      view2131165530 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onViewClicked'");
      target.ivClose = finder.castView(view, R.id.iv_close, "field 'ivClose'");
      view2131165337 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.ivPayResult = finder.findRequiredViewAsType(source, R.id.iv_pay_result, "field 'ivPayResult'", ImageView.class);
      target.tvPayResult = finder.findRequiredViewAsType(source, R.id.tv_pay_result, "field 'tvPayResult'", TextView.class);
      target.tvCountDown = finder.findRequiredViewAsType(source, R.id.tv_count_down, "field 'tvCountDown'", TextView.class);
      view = finder.findRequiredView(source, R.id.tv_pay_retry, "field 'tvPayRetry' and method 'onViewClicked'");
      target.tvPayRetry = finder.castView(view, R.id.tv_pay_retry, "field 'tvPayRetry'");
      view2131165589 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.llPayResult = finder.findRequiredViewAsType(source, R.id.ll_pay_result, "field 'llPayResult'", LinearLayout.class);
      target.ivFacePay = finder.findRequiredViewAsType(source, R.id.iv_face_pay, "field 'ivFacePay'", ImageView.class);
      target.ivQrcodePay = finder.findRequiredViewAsType(source, R.id.iv_qrcode_pay, "field 'ivQrcodePay'", ImageView.class);
      target.ivWalletPay = finder.findRequiredViewAsType(source, R.id.iv_wallet_pay, "field 'ivWalletPay'", ImageView.class);
      target.ivCashPay = finder.findRequiredViewAsType(source, R.id.iv_cash_pay, "field 'ivCashPay'", ImageView.class);
      view = finder.findRequiredView(source, R.id.ll_print_after_finish, "field 'llPrintAfterFinish' and method 'onViewClicked'");
      target.llPrintAfterFinish = finder.castView(view, R.id.ll_print_after_finish, "field 'llPrintAfterFinish'");
      view2131165395 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      // Last binding; the checkbox's change listener is set by the dialog's own init, not here.
      target.cbPrint = finder.findRequiredViewAsType(source, R.id.cb_print, "field 'cbPrint'", SmoothCheckBox.class);
    }

    /**
     * Calling this a second time throws, so the owner must call it at most once.
     */
    @Override
    public void unbind() {
      // A second call throws IllegalStateException instead of silently doing nothing, because
      // target is already null.
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");

      // Every bound field is nulled, display-only ones included, so the dialog no longer points at
      // the layout's views.
      target.llPayFace = null;
      target.llPayQrcode = null;
      target.llPayWallet = null;
      target.llPayCash = null;
      target.tvPrice = null;
      target.ivIconPay = null;
      target.gifView = null;
      target.rlPayFrame = null;
      target.tvBottomDesc = null;
      target.tvRecharge = null;
      target.tvConfirmPay = null;
      target.ivClose = null;
      target.ivPayResult = null;
      target.tvPayResult = null;
      target.tvCountDown = null;
      target.tvPayRetry = null;
      target.llPayResult = null;
      target.ivFacePay = null;
      target.ivQrcodePay = null;
      target.ivWalletPay = null;
      target.ivCashPay = null;
      target.llPrintAfterFinish = null;
      target.cbPrint = null;

      // Listeners are removed before the references are dropped, so the views no longer hold the
      // anonymous listeners that capture the dialog.
      view2131165391.setOnClickListener(null);
      view2131165391 = null;
      view2131165392.setOnClickListener(null);
      view2131165392 = null;
      view2131165394.setOnClickListener(null);
      view2131165394 = null;
      view2131165390.setOnClickListener(null);
      view2131165390 = null;
      view2131165597.setOnClickListener(null);
      view2131165597 = null;
      view2131165530.setOnClickListener(null);
      view2131165530 = null;
      view2131165337.setOnClickListener(null);
      view2131165337 = null;
      view2131165589.setOnClickListener(null);
      view2131165589 = null;
      view2131165395.setOnClickListener(null);
      view2131165395 = null;

      // Cleared last; this is the marker the guard at the top checks.
      this.target = null;
    }
  }
}
