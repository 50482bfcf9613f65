/*
 * Binds the device info layout to a DeviceInfoSettingFragment. The InnerUnbinder constructor fills
 * the four Bluetooth text fields and the discoverable button, and sends debounced button clicks to
 * onViewClicked. unbind clears those fields and the button's listener, and may run only once per
 * binding.
 */
package com.ke51.market.view.fragment.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.market.R;

public class DeviceInfoSettingFragment$$ViewBinder<T extends com.ke51.market.view.fragment.setting.DeviceInfoSettingFragment>
        implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends com.ke51.market.view.fragment.setting.DeviceInfoSettingFragment>
          implements Unbinder {
    protected T target;

    /**
     * Holds the button view so unbind can still remove its listener after the fragment's field is
     * cleared.
     */
    private View view2131165231;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // A missing id or a view of another type makes these lookups throw with the quoted field
      // name. Binding then fails at once instead of leaving a null field.
      target.tvBluetoothStatus = finder.findRequiredViewAsType(source, R.id.tv_bluetooth_status, "field 'tvBluetoothStatus'", TextView.class);
      target.tvBluetoothAddress = finder.findRequiredViewAsType(source, R.id.tv_bluetooth_address, "field 'tvBluetoothAddress'", TextView.class);
      target.tvBluetoothName = finder.findRequiredViewAsType(source, R.id.tv_bluetooth_name, "field 'tvBluetoothName'", TextView.class);
      target.tvBluetoothVisible = finder.findRequiredViewAsType(source, R.id.tv_bluetooth_visible, "field 'tvBluetoothVisible'", TextView.class);
      view = finder.findRequiredView(source, R.id.btn_set_discoverable, "field 'btnSetDiscoverable' and method 'onViewClicked'");
      target.btnSetDiscoverable = finder.castView(view, R.id.btn_set_discoverable, "field 'btnSetDiscoverable'");
      view2131165231 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Throws on a repeated unbind, because the first call cleared target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvBluetoothStatus = null;
      target.tvBluetoothAddress = null;
      target.tvBluetoothName = null;
      target.tvBluetoothVisible = null;
      target.btnSetDiscoverable = null;

      view2131165231.setOnClickListener(null);
      view2131165231 = null;

      this.target = null;
    }
  }
}
