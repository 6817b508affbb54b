/*
 * Binds the four views of one coupon row onto a CouponViewHolder and later clears them. The
 * constructor looks up each view by id inside the row's view and stores it in the matching holder
 * field, failing if a view is missing or has another type. unbind then nulls those fields and may
 * run only once.
 */
package jallevel.android.premiersoft.net.jallevel.view.order;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jallevel.android.premiersoft.net.jallevel.R;

public class CouponsFragment$CouponsAdapter$CouponViewHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so a non-null value means the bindings are still
   * live.
   */
  private CouponsFragment.CouponsAdapter.CouponViewHolder target;

  @UiThread
  public CouponsFragment$CouponsAdapter$CouponViewHolder_ViewBinding(
      CouponsFragment.CouponsAdapter.CouponViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view is not a TextView;
    // the quoted text only names the field in that error.
    target.text_title = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'text_title'", TextView.class);
    target.text_validity = Utils.findRequiredViewAsType(source, R.id.text_validity, "field 'text_validity'", TextView.class);
    target.button_check_rules = Utils.findRequiredViewAsType(source, R.id.button_check_rules, "field 'button_check_rules'", Button.class);
    target.button_apply_coupon = Utils.findRequiredViewAsType(source, R.id.button_apply_coupon, "field 'button_apply_coupon'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CouponsFragment.CouponsAdapter.CouponViewHolder target = this.target;
    // A second unbind finds target already null and throws, rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text_title = null;
    target.text_validity = null;
    target.button_check_rules = null;
    target.button_apply_coupon = null;
  }
}
