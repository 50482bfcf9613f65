/*
 * Binds the recharge dialog's views and click handlers, and later undoes that binding. bind
 * creates an InnerUnbinder whose constructor looks up each required view in source, stores it in
 * the matching field of the target, and attaches a debouncing click listener that forwards every
 * click to target.onViewClicked. The unbinder keeps its own references to the seven clickable
 * views so that unbind can detach their listeners after the target's fields are cleared. unbind
 * may run only once per binding, since a second call finds target null and throws.
 */
package com.ke51.market.view.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.market.R;
import com.ke51.market.view.widget.KeyboardViewV2;

/**
 * Generic over the dialog type, so a subclass of MemberRechargeDialog is bound by the same code;
 * the binder itself holds no state.
 */
public class MemberRechargeDialog$$ViewBinder<T extends com.ke51.market.view.dialog.MemberRechargeDialog> implements ViewBinder<T> {
    /**
     * Holds the bound target plus one reference per view that got a click listener; unbind needs
     * these references because four of the clickable views, the close button and the three price
     * rows, have no field on the target.
     */
    protected static class InnerUnbinder<T extends com.ke51.market.view.dialog.MemberRechargeDialog> implements Unbinder {
      protected T target;

      private View cashView;
      private View scanView;
      private View otherView;
      private View closeView;
      private View walletPriceView;
      private View giftPriceView;
      private View realPriceView;

      /**
       * Every id looked up here is required, so the layout must contain all of them with the
       * expected types; the quoted field or method text names the binding when a lookup fails.
       */
      protected InnerUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        View view;
        target.tvCardNo = finder.findRequiredViewAsType(source, R.id.tv_card_no, "field 'tvCardNo'", TextView.class);
        target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvWallet = finder.findRequiredViewAsType(source, R.id.tv_wallet, "field 'tvWallet'", TextView.class);
        target.tvRechargeWalletPrice = finder.findRequiredViewAsType(source, R.id.tv_recharge_wallet_price, "field 'tvRechargeWalletPrice'", TextView.class);
        target.tvRechargeGiftPrice = finder.findRequiredViewAsType(source, R.id.tv_recharge_gift_price, "field 'tvRechargeGiftPrice'", TextView.class);
        target.tvRealPrice = finder.findRequiredViewAsType(source, R.id.tv_real_price, "field 'tvRealPrice'", TextView.class);
        target.tvChangePrice = finder.findRequiredViewAsType(source, R.id.tv_change_price, "field 'tvChangePrice'", TextView.class);
        target.llChangePrice = finder.findRequiredViewAsType(source, R.id.ll_change_price, "field 'llChangePrice'", LinearLayout.class);
        target.keyboard = finder.findRequiredViewAsType(source, R.id.keyboard, "field 'keyboard'", KeyboardViewV2.class);
        // Each payment method view serves both a field and the click method, so it is looked up
        // once with findRequiredView and then cast, instead of being looked up twice.
        view = finder.findRequiredView(source, R.id.tv_pay_method_cash, "field 'tvPayMethodCash' and method 'onViewClicked'");
        target.tvPayMethodCash = finder.castView(view, R.id.tv_pay_method_cash, "field 'tvPayMethodCash'");
        cashView = view;
        // Repeated rapid clicks are filtered by the debouncing listener before reaching
        // onViewClicked, which receives the clicked view so it can switch on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onViewClicked(p0);
          }
        });
        view = finder.findRequiredView(source, R.id.tv_pay_method_scan, "field 'tvPayMethodScan' and method 'onViewClicked'");
        target.tvPayMethodScan = finder.castView(view, R.id.tv_pay_method_scan, "field 'tvPayMethodScan'");
        scanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onViewClicked(p0);
          }
        });
        view = finder.findRequiredView(source, R.id.tv_pay_method_other, "field 'tvPayMethodOther' and method 'onViewClicked'");
        target.tvPayMethodOther = finder.castView(view, R.id.tv_pay_method_other, "field 'tvPayMethodOther'");
        otherView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onViewClicked(p0);
          }
        });
        // The close button and the three price rows are bound only for clicks; the dialog has no
        // field for them.
        view = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onViewClicked(p0);
          }
        });
        view = finder.findRequiredView(source, R.id.rl_recharge_wallet_price, "method 'onViewClicked'");
        walletPriceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onViewClicked(p0);
          }
        });
        view = finder.findRequiredView(source, R.id.rl_recharge_gift_price, "method 'onViewClicked'");
        giftPriceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onViewClicked(p0);
          }
        });
        view = finder.findRequiredView(source, R.id.rl_real_price, "method 'onViewClicked'");
        realPriceView = view;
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
        // A second unbind fails fast here instead of calling into views whose references were
        // already dropped.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvCardNo = null;
        target.tvName = null;
        target.tvWallet = null;
        target.tvRechargeWalletPrice = null;
        target.tvRechargeGiftPrice = null;
        target.tvRealPrice = null;
        target.tvChangePrice = null;
        target.llChangePrice = null;
        target.keyboard = null;
        target.tvPayMethodCash = null;
        target.tvPayMethodScan = null;
        target.tvPayMethodOther = null;


        // Each listener is removed before its reference is dropped, so the views stop holding
        // anonymous listeners that refer to the target.
        cashView.setOnClickListener(null);
        cashView = null;
        scanView.setOnClickListener(null);
        scanView = null;
        otherView.setOnClickListener(null);
        otherView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        walletPriceView.setOnClickListener(null);
        walletPriceView = null;
        giftPriceView.setOnClickListener(null);
        giftPriceView = null;
        realPriceView.setOnClickListener(null);
        realPriceView = null;

        // Clearing target last is what makes a later call hit the check above.
        this.target = null;
      }
    }

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }
}
