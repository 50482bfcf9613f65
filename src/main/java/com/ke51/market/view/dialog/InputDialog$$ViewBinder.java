/*
 * Binds an InputDialog's text field and its two buttons to views found in a source object, and
 * sends clicks on both buttons to the dialog's onViewClicked. bind only creates an InnerUnbinder,
 * whose constructor does every lookup and sets the listeners. The unbinder keeps the two clickable
 * views so unbind can later remove their listeners and null the dialog's fields. unbind works
 * once: a second call throws because target has already been cleared.
 */
package com.ke51.market.view.dialog;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.market.R;

public class InputDialog$$ViewBinder<T extends InputDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends InputDialog> implements Unbinder {
    protected T target;

    private View view2131165222;

    private View view2131165223;

    /**
     * All lookups are required ones, so a missing id fails here rather than leaving a null field;
     * the quoted strings only name the field and method for that error.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.etContent = finder.findRequiredViewAsType(source, R.id.dialog_edit_content, "field 'etContent'", EditText.class);
      view = finder.findRequiredView(source, R.id.bt_cancel, "field 'btCancel' and method 'onViewClicked'");
      target.btCancel = finder.castView(view, R.id.bt_cancel, "field 'btCancel'");
      view2131165222 = view;
      // Both buttons call the same onViewClicked, which tells them apart by view id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onViewClicked(clicked);
        }
      });
      view = finder.findRequiredView(source, R.id.bt_confirm, "field 'btConfirm' and method 'onViewClicked'");
      target.btConfirm = finder.castView(view, R.id.bt_confirm, "field 'btConfirm'");
      view2131165223 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onViewClicked(clicked);
        }
      });
    }

    @Override
    public void unbind() {
      // A null target means unbind already ran.
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.etContent = null;
      target.btCancel = null;
      target.btConfirm = null;

      // Listeners are detached before the references are dropped, so the views no longer call back
      // into the dialog.
      view2131165222.setOnClickListener(null);
      view2131165222 = null;
      view2131165223.setOnClickListener(null);
      view2131165223 = null;

      this.target = null;
    }
  }
}
