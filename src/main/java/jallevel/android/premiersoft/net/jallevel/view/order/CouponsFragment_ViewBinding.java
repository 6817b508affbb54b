/*
 * Fills CouponsFragment's toolbar, list and extra-coupon button from its view and clears them
 * again. The constructor looks up each view by id and fails if one is missing or has another type.
 * unbind nulls the three fields, and a second call throws because target has already been cleared.
 */
package jallevel.android.premiersoft.net.jallevel.view.order;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jallevel.android.premiersoft.net.jallevel.R;

public class CouponsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null exactly while the bindings are live; unbind uses it to detect a repeated call.
   */
  private CouponsFragment target;

  @UiThread
  public CouponsFragment_ViewBinding(CouponsFragment target, View source) {
    this.target = target;

    // The quoted text only labels the field in the exception thrown when the lookup fails.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.button_apply_extra_coupon = Utils.findRequiredViewAsType(source, R.id.button_apply_extra_coupon, "field 'button_apply_extra_coupon'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CouponsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
    target.button_apply_extra_coupon = null;
  }
}
