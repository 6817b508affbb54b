/*
 * Binds FilterFragment's controls to views found under a root view: three lists, three check
 * boxes, two seek bars with their labels, a category view and the filter buttons. It also sends
 * clicks on seven views to the fragment's handler methods. The constructor fills the fields and
 * installs debounced click listeners. Each clickable view is also kept in a private field so
 * unbind can remove its listener. After unbind, the fragment's bound fields are null and no
 * listener installed here still refers to the fragment.
 */
package jallevel.android.premiersoft.net.jallevel.view.home.filter;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jallevel.android.premiersoft.net.jallevel.R;

public class FilterFragment_ViewBinding implements Unbinder {
  private FilterFragment target;

  /**
   * These hold every view that received a click listener, including close, view_money,
   * view_traceable and view_check, which have no field on the fragment. unbind needs them to
   * detach the listeners.
   */
  private View showMoreView;
  private View btFilterView;
  private View btCleanFilterView;
  private View closeView;
  private View viewMoneyView;
  private View viewTraceableView;
  private View viewCheckView;

  @UiThread
  public FilterFragment_ViewBinding(final FilterFragment target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener. The view is found once as a
    // plain View, cast for the fragment's field, and kept for unbind.
    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.recyclerViewCategory = Utils.findRequiredViewAsType(source, R.id.recycler_view_category, "field 'recyclerViewCategory'", RecyclerView.class);
    target.recyclerViewCardSection = Utils.findRequiredViewAsType(source, R.id.recycler_view_card_section, "field 'recyclerViewCardSection'", RecyclerView.class);
    target.checkTraceable = Utils.findRequiredViewAsType(source, R.id.check_traceable, "field 'checkTraceable'", CheckBox.class);
    target.checkMoney = Utils.findRequiredViewAsType(source, R.id.check_money, "field 'checkMoney'", CheckBox.class);
    target.checkCheckMoney = Utils.findRequiredViewAsType(source, R.id.check_check, "field 'checkCheckMoney'", CheckBox.class);
    target.seekBarTaxDelivery = Utils.findRequiredViewAsType(source, R.id.seekbar_tax_delivery, "field 'seekBarTaxDelivery'", SeekBar.class);
    target.seekBarTimeDelivery = Utils.findRequiredViewAsType(source, R.id.seekbar_time_delivery, "field 'seekBarTimeDelivery'", SeekBar.class);
    target.textTimeDelivery = Utils.findRequiredViewAsType(source, R.id.text_time_delivery, "field 'textTimeDelivery'", TextView.class);
    target.textTaxDelivery = Utils.findRequiredViewAsType(source, R.id.text_tax_delivery, "field 'textTaxDelivery'", TextView.class);
    // The description names both the field and the method, so an error about a missing show_more
    // view mentions both.
    view = Utils.findRequiredView(source, R.id.show_more, "field 'textShowMore' and method 'onShowMore'");
    target.textShowMore = Utils.castView(view, R.id.show_more, "field 'textShowMore'", TextView.class);
    showMoreView = view;
    // DebouncingOnClickListener ignores clicks that come in quick succession, so a fast double tap
    // does not call onShowMore twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowMore();
      }
    });
    // viewCategory is only stored and gets no listener, so unbind just nulls the field for it.
    target.viewCategory = Utils.findRequiredView(source, R.id.view_category, "field 'viewCategory'");
    view = Utils.findRequiredView(source, R.id.bt_filter, "field 'btFilter' and method 'onBtFilter'");
    target.btFilter = Utils.castView(view, R.id.bt_filter, "field 'btFilter'", Button.class);
    btFilterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtFilter();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_clean_filter, "field 'btCleanFilter' and method 'onBtCleanFilter'");
    target.btCleanFilter = Utils.castView(view, R.id.bt_clean_filter, "field 'btCleanFilter'", Button.class);
    btCleanFilterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtCleanFilter();
      }
    });
    // close and the three view_ containers are looked up only for their click handlers; the
    // fragment keeps no field for them.
    view = Utils.findRequiredView(source, R.id.close, "method 'onClickClose'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickClose();
      }
    });
    // Each of the three row views calls its own handler on the fragment; how those handlers treat
    // the matching check boxes is decided in the fragment.
    view = Utils.findRequiredView(source, R.id.view_money, "method 'onViewMoney'");
    viewMoneyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewMoney();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_traceable, "method 'onViewTraceable'");
    viewTraceableView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewTraceable();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_check, "method 'onViewCheck'");
    viewCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewCheck();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later call fail at the check above instead of working on
    // fields that are already cleared.
    this.target = null;

    target.recyclerView = null;
    target.recyclerViewCategory = null;
    target.recyclerViewCardSection = null;
    target.checkTraceable = null;
    target.checkMoney = null;
    target.checkCheckMoney = null;
    target.seekBarTaxDelivery = null;
    target.seekBarTimeDelivery = null;
    target.textTimeDelivery = null;
    target.textTaxDelivery = null;
    target.textShowMore = null;
    target.viewCategory = null;
    target.btFilter = null;
    target.btCleanFilter = null;

    // Listeners are removed before the references are dropped. The anonymous listeners capture the
    // fragment, so leaving them on the views would keep the fragment reachable for as long as the
    // views live.
    showMoreView.setOnClickListener(null);
    showMoreView = null;
    btFilterView.setOnClickListener(null);
    btFilterView = null;
    btCleanFilterView.setOnClickListener(null);
    btCleanFilterView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    viewMoneyView.setOnClickListener(null);
    viewMoneyView = null;
    viewTraceableView.setOnClickListener(null);
    viewTraceableView = null;
    viewCheckView.setOnClickListener(null);
    viewCheckView = null;
  }
}
