/*
 * Binds MainActivity's view fields and click handlers to the views of a layout through Butter
 * Knife's Finder, and later undoes that binding. bind only creates an InnerUnbinder. Its
 * constructor does all the work: it looks up each required view by id, writes it into the
 * activity's field, and gives each clickable view a debouncing listener that forwards the click to
 * target.onViewClicked. The unbinder keeps its own reference to every clickable view, so unbind
 * can detach the listeners after nulling the activity's fields. unbind can run only once per
 * binding.
 */
package com.ke51.market.view.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.market.R;

// Generated code from Butter Knife. Do not modify!
public class MainActivity$$ViewBinder<T extends com.ke51.market.view.activity.MainActivity> implements ViewBinder<T> {
  /**
   * Any missing or wrongly typed required view fails here, during construction of the unbinder,
   * rather than on first use of the field.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the bound activity plus one reference per clickable view, so those views' listeners can
   * be removed in unbind.
   */
  protected static class InnerUnbinder<T extends com.ke51.market.view.activity.MainActivity> implements Unbinder {
    /**
     * Becomes null at the end of unbind, and unbind uses this as its "already cleared" marker.
     */
    protected T target;

    /**
     * Each of these View fields keeps the clicked view independently of the activity's typed
     * field; tv_source has no activity field at all, so this is its only reference.
     */
    private View tvSetInputScreenView;

    private View tvSetPrintOrderView;

    private View tvSetGatherVoiceView;

    private View tvHistoryOrderView;

    private View tvSettingView;

    private View tvCreateMemberView;

    private View tvMemberManagerView;

    private View llVersionInfoView;

    private View tvLogoutView;

    private View llSetView;

    private View tvSourceView;

    /**
     * The target parameter is final because every anonymous click listener below captures it.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // Reused for each clickable view: it first holds the raw lookup result, which is then both
      // cast into the activity's field and given a listener.
      View view;
      // Views with no click handler are looked up and cast in one step; the quoted string only
      // names the field in the error raised when the id is missing or the type does not match.
      target.tvNameCurPro = finder.findRequiredViewAsType(source, R.id.tv_name_cur_pro, "field 'tvNameCurPro'", TextView.class);
      target.tvNumCurPro = finder.findRequiredViewAsType(source, R.id.tv_num_cur_pro, "field 'tvNumCurPro'", TextView.class);
      target.tvPriceCurPro = finder.findRequiredViewAsType(source, R.id.tv_price_cur_pro, "field 'tvPriceCurPro'", TextView.class);
      target.tvTotalPriceCurPro = finder.findRequiredViewAsType(source, R.id.tv_total_price_cur_pro, "field 'tvTotalPriceCurPro'", TextView.class);
      target.rlProFractionPrice = finder.findRequiredViewAsType(source, R.id.rl_pro_fraction_price, "field 'rlProFractionPrice'", RelativeLayout.class);
      target.tvProFractionPrice = finder.findRequiredViewAsType(source, R.id.tv_pro_fraction_price, "field 'tvProFractionPrice'", TextView.class);
      target.flContainerLeft = finder.findRequiredViewAsType(source, R.id.fl_container_left, "field 'flContainerLeft'", FrameLayout.class);
      target.flContainerRight = finder.findRequiredViewAsType(source, R.id.fl_container_right, "field 'flContainerRight'", FrameLayout.class);
      target.drawer = finder.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
      target.ivLogo = finder.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
      target.tvBoothName = finder.findRequiredViewAsType(source, R.id.tv_booth_name, "field 'tvBoothName'", TextView.class);
      // Clickable views are fetched untyped first, because the same View object is needed for the
      // typed field, the unbinder's reference and setOnClickListener.
      view = finder.findRequiredView(source, R.id.tv_set_input_screen, "field 'tvSetInputScreen' and method 'onViewClicked'");
      target.tvSetInputScreen = finder.castView(view, R.id.tv_set_input_screen, "field 'tvSetInputScreen'");
      tvSetInputScreenView = view;
      // Butter Knife's debouncing listener drops a click that arrives before an earlier one has
      // been handled, which keeps a fast double tap from running onViewClicked twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // Every listener calls the same onViewClicked, which tells the buttons apart by view id,
          // so a new clickable id also needs a case there.
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_set_print_order, "field 'tvSetPrintOrder' and method 'onViewClicked'");
      target.tvSetPrintOrder = finder.castView(view, R.id.tv_set_print_order, "field 'tvSetPrintOrder'");
      tvSetPrintOrderView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_set_gather_voice, "field 'tvSetGatherVoice' and method 'onViewClicked'");
      target.tvSetGatherVoice = finder.castView(view, R.id.tv_set_gather_voice, "field 'tvSetGatherVoice'");
      tvSetGatherVoiceView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_history_order, "field 'tvHistoryOrder' and method 'onViewClicked'");
      target.tvHistoryOrder = finder.castView(view, R.id.tv_history_order, "field 'tvHistoryOrder'");
      tvHistoryOrderView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_setting, "field 'tvSetting' and method 'onViewClicked'");
      target.tvSetting = finder.castView(view, R.id.tv_setting, "field 'tvSetting'");
      tvSettingView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_create_member, "field 'tvCreateMember' and method 'onViewClicked'");
      target.tvCreateMember = finder.castView(view, R.id.tv_create_member, "field 'tvCreateMember'");
      tvCreateMemberView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_member_manager, "field 'tvMemberManager' and method 'onViewClicked'");
      target.tvMemberManager = finder.castView(view, R.id.tv_member_manager, "field 'tvMemberManager'");
      tvMemberManagerView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_version_info, "field 'llVersionInfo' and method 'onViewClicked'");
      target.llVersionInfo = finder.castView(view, R.id.ll_version_info, "field 'llVersionInfo'");
      llVersionInfoView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      // The version text is display-only; clicks go to its parent row, ll_version_info, bound
      // above.
      target.tvVersionInfo = finder.findRequiredViewAsType(source, R.id.tv_version_info, "field 'tvVersionInfo'", TextView.class);
      view = finder.findRequiredView(source, R.id.tv_logout, "field 'tvLogout' and method 'onViewClicked'");
      target.tvLogout = finder.castView(view, R.id.tv_logout, "field 'tvLogout'");
      tvLogoutView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_set_button, "field 'llSet' and method 'onViewClicked'");
      target.llSet = finder.castView(view, R.id.ll_set_button, "field 'llSet'");
      llSetView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      // tv_source is bound only for its click; the activity has no field for it.
      view = finder.findRequiredView(source, R.id.tv_source, "method 'onViewClicked'");
      tvSourceView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    }

    /**
     * Nulls the activity's view fields first, then detaches and drops each click listener, then
     * clears target.
     */
    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind call lands here because target was nulled by the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvNameCurPro = null;
      target.tvNumCurPro = null;
      target.tvPriceCurPro = null;
      target.tvTotalPriceCurPro = null;
      target.rlProFractionPrice = null;
      target.tvProFractionPrice = null;
      target.flContainerLeft = null;
      target.flContainerRight = null;
      target.drawer = null;
      target.ivLogo = null;
      target.tvBoothName = null;
      target.tvSetInputScreen = null;
      target.tvSetPrintOrder = null;
      target.tvSetGatherVoice = null;
      target.tvHistoryOrder = null;
      target.tvSetting = null;
      target.tvCreateMember = null;
      target.tvMemberManager = null;
      target.llVersionInfo = null;
      target.tvVersionInfo = null;
      target.tvLogout = null;
      target.llSet = null;

      // Each listener is an anonymous class holding the captured target, so clearing it removes
      // the view's reference back to the activity.
      tvSetInputScreenView.setOnClickListener(null);
      tvSetInputScreenView = null;
      tvSetPrintOrderView.setOnClickListener(null);
      tvSetPrintOrderView = null;
      tvSetGatherVoiceView.setOnClickListener(null);
      tvSetGatherVoiceView = null;
      tvHistoryOrderView.setOnClickListener(null);
      tvHistoryOrderView = null;
      tvSettingView.setOnClickListener(null);
      tvSettingView = null;
      tvCreateMemberView.setOnClickListener(null);
      tvCreateMemberView = null;
      tvMemberManagerView.setOnClickListener(null);
      tvMemberManagerView = null;
      llVersionInfoView.setOnClickListener(null);
      llVersionInfoView = null;
      tvLogoutView.setOnClickListener(null);
      tvLogoutView = null;
      llSetView.setOnClickListener(null);
      llSetView = null;
      tvSourceView.setOnClickListener(null);
      tvSourceView = null;

      // Cleared last so that any later unbind call trips the guard above.
      this.target = null;
    }
  }
}
