/*
 * Binds LoginActivity's login form views into its package-visible fields and sends clicks on the
 * login button and the remember-password row to the activity's onViewClicked. bind hands off to
 * InnerUnbinder: its constructor does every lookup, and its unbind clears the fields and the
 * listeners. The two clickable views are also kept in private fields so unbind can detach their
 * listeners. Each unbinder can unbind only once, because a second call throws.
 */
package com.ke51.market.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.market.R;
import com.ke51.market.view.widget.SmoothCheckBox;

public class LoginActivity$$ViewBinder<T extends com.ke51.market.view.activity.LoginActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Each call builds a fresh unbinder, so every bind repeats all the lookups and returns the
    // object that later undoes that one binding.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends com.ke51.market.view.activity.LoginActivity> implements Unbinder {
    protected T target;

    private View view2131165229;

    private View view2131165398;

    /**
     * The findRequired calls throw if an id is missing from source or has the wrong type, so the
     * layout must contain all six ids; the description strings only label the failure.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.etTel = finder.findRequiredViewAsType(source, R.id.et_tel, "field 'etTel'", EditText.class);
      target.etPsw = finder.findRequiredViewAsType(source, R.id.et_password, "field 'etPsw'", EditText.class);
      view = finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onViewClicked'");
      target.btnLogin = finder.castView(view, R.id.btn_login, "field 'btnLogin'");
      view2131165229 = view;
      // The debouncing listener ignores clicks that arrive in quick succession, which keeps a
      // double tap on login from calling onViewClicked twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_remember, "field 'llRemb' and method 'onViewClicked'");
      target.llRemb = finder.castView(view, R.id.ll_remember, "field 'llRemb'");
      view2131165398 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.cbRemb = finder.findRequiredViewAsType(source, R.id.cb_remember, "field 'cbRemb'", SmoothCheckBox.class);
      target.btnHide = finder.findRequiredViewAsType(source, R.id.bt_hide, "field 'btnHide'", Button.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target marks an instance that is already unbound, so a second unbind fails loudly
      // instead of passing silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.etTel = null;
      target.etPsw = null;
      target.btnLogin = null;
      target.llRemb = null;
      target.cbRemb = null;
      target.btnHide = null;

      // Detaching the listeners matters because each anonymous listener holds the final target
      // parameter and so keeps a reference to the activity.
      view2131165229.setOnClickListener(null);
      view2131165229 = null;
      view2131165398.setOnClickListener(null);
      view2131165398 = null;

      this.target = null;
    }
  }
}
