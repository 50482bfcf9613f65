/*
 * Copies the views of the inflated layout into ProsFragment's package-visible fields and sends
 * taps on the two hang-up text views to its onViewClicked. bind only creates an InnerUnbinder,
 * whose constructor does every lookup and attaches the listeners. Its unbind reverses this: it
 * nulls the fields, detaches the listeners and marks itself cleared, so it can run only once.
 */
package com.ke51.market.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.market.R;
import com.ke51.market.view.widget.pulltorefresh.PullToRefreshGridView;

public class ProsFragment$$ViewBinder<T extends ProsFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends ProsFragment> implements Unbinder {
    protected T target;

    /**
     * Kept so that unbind can still reach the clickable views after the target's fields are
     * nulled.
     */
    private View tvHangUpView;
    private View tvHangDownView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // Required lookups fail when the id is missing from the layout. The description string names
      // the field in that failure.
      target.btnRequestFocus = finder.findRequiredViewAsType(source, R.id.btn_request_focus, "field 'btnRequestFocus'", Button.class);
      target.rvCate = finder.findRequiredViewAsType(source, R.id.rv_cate, "field 'rvCate'", RecyclerView.class);
      target.gvPros = finder.findRequiredViewAsType(source, R.id.gv_pros, "field 'gvPros'", PullToRefreshGridView.class);
      target.llHangup = finder.findRequiredViewAsType(source, R.id.ll_hang_up, "field 'llHangup'", LinearLayout.class);
      // This view is both a field and a click source, so the plain View is fetched first and then
      // cast into the field.
      view = finder.findRequiredView(source, R.id.tv_hang_up, "field 'tvHangUp' and method 'onViewClicked'");
      target.tvHangUp = finder.castView(view, R.id.tv_hang_up, "field 'tvHangUp'");
      tvHangUpView = view;
      // Debounced, so a rapid second tap does not run onViewClicked twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_hang_down, "field 'tvHangDown' and method 'onViewClicked'");
      target.tvHangDown = finder.castView(view, R.id.tv_hang_down, "field 'tvHangDown'");
      tvHangDownView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.tvHangupCount = finder.findRequiredViewAsType(source, R.id.tv_hangup_count, "field 'tvHangupCount'", TextView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind throws, because target is nulled at the end of the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.btnRequestFocus = null;
      target.rvCate = null;
      target.gvPros = null;
      target.llHangup = null;
      target.tvHangUp = null;
      target.tvHangDown = null;
      target.tvHangupCount = null;

      // Detaching the listeners drops the anonymous classes that capture target, so the views no
      // longer keep the fragment reachable.
      tvHangUpView.setOnClickListener(null);
      tvHangUpView = null;
      tvHangDownView.setOnClickListener(null);
      tvHangDownView = null;

      this.target = null;
    }
  }
}
