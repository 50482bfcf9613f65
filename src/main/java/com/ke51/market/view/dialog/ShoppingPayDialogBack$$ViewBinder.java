/*
 * Binds the pay dialog's views to its fields and routes its clicks. bind creates an InnerUnbinder,
 * and its constructor does all the work at once: it looks up each required view in source, stores
 * it on the target, and gives eight of the views a DebouncingOnClickListener that forwards to
 * target.onViewClicked. The unbinder keeps its own reference to each of those eight clickable
 * views so their listeners can be removed later. unbind undoes everything once: it nulls every
 * bound field, detaches the listeners and drops the target, so a second call throws
 * IllegalStateException.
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

/**
 * The type bound T lets the same binder fill in the fields of ShoppingPayDialogBack or any
 * subclass of it.
 */
public class ShoppingPayDialogBack$$ViewBinder<T extends ShoppingPayDialogBack> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // All lookups happen inside this constructor call, so a missing view fails here rather than at
    // first use; the returned Unbinder is the only handle for undoing the bindings.
    return new InnerUnbinder(target, finder, source);
  }

  protected static class InnerUnbinder<T extends ShoppingPayDialogBack> implements Unbinder {
    /**
     * Set in the constructor and nulled at the end of unbind; a null value is what marks the
     * bindings as already cleared.
     */
    protected T target;

    /**
     * Holds the ll_pay_face view so unbind can detach its click listener; the view fields below do
     * the same for the other clickable views, in the order they are bound.
     */
    private View view2131165391;

    private View view2131165392;

    private View view2131165394;

    private View view2131165390;

    private View view2131165597;

    private View view2131165530;

    private View view2131165337;

    private View view2131165589;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // The description string names both the field and the click method that depend on this id,
      // so a missing view is reported with the members that needed it.
      view = finder.findRequiredView(source, R.id.ll_pay_face, "field 'llPayFace' and method 'onViewClicked'");
      target.llPayFace = finder.castView(view, R.id.ll_pay_face, "field 'llPayFace'");
      view2131165391 = view;
      // A debouncing listener drops rapid repeat clicks, so a double tap on a pay option or the
      // confirm button reaches onViewClicked only once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // Every clickable view shares this one handler, and the target tells them apart by view
          // id.
          target.onViewClicked(p0);
        }
      });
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
      // Views without a click handler are found and cast in one step, and no extra reference is
      // kept because there is no listener to remove later.
      target.tvPrice = finder.findRequiredViewAsType(source, R.id.item_tv_price, "field 'tvPrice'", TextView.class);
      target.ivIconPay = finder.findRequiredViewAsType(source, R.id.iv_icon_pay, "field 'ivIconPay'", ImageView.class);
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
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Guards against a second unbind, because target is nulled at the end of the first one.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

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

      // Listeners are detached through the saved references because the target's fields were just
      // nulled; without this step the views would keep a listener that calls into the target.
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

      // Cleared last, so the guard at the top only trips after every earlier step has finished.
      this.target = null;
    }
  }
}
