/*
 * Connects SettingsFragment's three view fields to views found by id in the given source view, and
 * nulls them on unbind. findRequiredViewAsType fails with an error naming the quoted field if a
 * view is missing or has the wrong type.
 */
package jallevel.android.premiersoft.net.jallevel.view.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jallevel.android.premiersoft.net.jallevel.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  @UiThread
  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rvRestaurantsFavorites, "field 'recyclerView'", RecyclerView.class);
    target.imgSideMenu = Utils.findRequiredViewAsType(source, R.id.imgSideMenu, "field 'imgSideMenu'", ImageView.class);
    target.tvUser = Utils.findRequiredViewAsType(source, R.id.tvUser, "field 'tvUser'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFragment target = this.target;
    // Only the first unbind can pass this check. target is cleared just after it, so any repeated
    // call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null. The greeting posted with a delay in
    // onViewCreated reads tvUser when it runs.
    target.recyclerView = null;
    target.imgSideMenu = null;
    target.tvUser = null;
  }
}
