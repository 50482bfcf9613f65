package com.ke51.market.view.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.market.R;

/**
 * Connects CreateMemberActivity to its layout: it assigns the six input and status fields, and
 * sends clicks on four views to target.onViewClicked. InnerUnbinder does all binding in its
 * constructor and keeps the four clickable views. That lets unbind detach their listeners and set
 * every bound field back to null. A lookup fails with an error naming the field or method if its
 * required view is missing, and a second unbind throws IllegalStateException.
 */
public class CreateMemberActivity$$ViewBinder<T extends CreateMemberActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends CreateMemberActivity> implements Unbinder {
    protected T target;

    /**
     * These four references exist only so unbind can remove their listeners.
     */
    private View llBackView;

    private View tvCancelView;

    private View tvConfirmView;

    private View tvReadIcCardView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.etVipNo = finder.findRequiredViewAsType(source, R.id.et_vip_no, "field 'etVipNo'", EditText.class);
      target.etName = finder.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
      target.etTel = finder.findRequiredViewAsType(source, R.id.et_tel, "field 'etTel'", EditText.class);
      target.etCardId = finder.findRequiredViewAsType(source, R.id.et_ic_card_id, "field 'etCardId'", EditText.class);
      target.etRechargeAmount = finder.findRequiredViewAsType(source, R.id.et_recharge_amount, "field 'etRechargeAmount'", EditText.class);
      target.tvReaderStatus = finder.findRequiredViewAsType(source, R.id.tv_reader_status, "field 'tvReaderStatus'", TextView.class);
      view = finder.findRequiredView(source, R.id.ll_back, "method 'onViewClicked'");
      llBackView = view;
      // DebouncingOnClickListener drops further clicks until its posted reset runs, so a quick
      // double tap reaches onViewClicked once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
      tvCancelView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_confirm, "method 'onViewClicked'");
      tvConfirmView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_read_ic_card, "method 'onViewClicked'");
      tvReadIcCardView = view;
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
      // A null target means unbind already ran, so calling it again is rejected.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.etVipNo = null;
      target.etName = null;
      target.etTel = null;
      target.etCardId = null;
      target.etRechargeAmount = null;
      target.tvReaderStatus = null;

      // Listeners are cleared before the references are dropped, so the views no longer hold the
      // activity through their listeners.
      llBackView.setOnClickListener(null);
      llBackView = null;
      tvCancelView.setOnClickListener(null);
      tvCancelView = null;
      tvConfirmView.setOnClickListener(null);
      tvConfirmView = null;
      tvReadIcCardView.setOnClickListener(null);
      tvReadIcCardView = null;

      this.target = null;
    }
  }
}
