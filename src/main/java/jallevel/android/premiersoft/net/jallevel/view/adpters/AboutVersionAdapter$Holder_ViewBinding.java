/*
 * Connects the two text views of an AboutVersionAdapter.Holder to the views with matching ids
 * inside an inflated row, and later clears them. The constructor looks each id up under the given
 * row view and stores it in the holder's field. unbind may run only once, because a second call
 * finds target already null and throws.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jallevel.android.premiersoft.net.jallevel.R;

public class AboutVersionAdapter$Holder_ViewBinding implements Unbinder {
  private AboutVersionAdapter.Holder target;

  @UiThread
  public AboutVersionAdapter$Holder_ViewBinding(AboutVersionAdapter.Holder target, View source) {
    this.target = target;

    target.textDescription = Utils.findRequiredViewAsType(source, R.id.text_description, "field 'textDescription'", TextView.class);
    target.totOrders = Utils.findRequiredViewAsType(source, R.id.tot_orders, "field 'totOrders'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutVersionAdapter.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textDescription = null;
    target.totOrders = null;
  }
}
