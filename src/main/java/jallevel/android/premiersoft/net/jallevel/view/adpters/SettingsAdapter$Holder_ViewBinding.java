/*
 * Connects the two text views of a SettingsAdapter.Holder to the views with matching ids inside an
 * inflated row, and later clears them. The constructor looks each id up under the row view and
 * assigns it to the holder. unbind works once; a second call finds target null and throws
 * IllegalStateException.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jallevel.android.premiersoft.net.jallevel.R;

public class SettingsAdapter$Holder_ViewBinding implements Unbinder {
  private SettingsAdapter.Holder target;

  @UiThread
  public SettingsAdapter$Holder_ViewBinding(SettingsAdapter.Holder target, View source) {
    this.target = target;

    target.textDescription = Utils.findRequiredViewAsType(source, R.id.text_description, "field 'textDescription'", TextView.class);
    target.totOrders = Utils.findRequiredViewAsType(source, R.id.tot_orders, "field 'totOrders'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsAdapter.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textDescription = null;
    target.totOrders = null;
  }
}
