/*
 * Connects a CardsFilterActivity's toolbar, toolbar title and RecyclerView to views found by id,
 * and clears those fields on unbind. The one-argument constructor searches the whole window's
 * decor view, so it has to run after the activity's content view is set, or the required lookups
 * fail.
 */
package jallevel.android.premiersoft.net.jallevel.view.home.filter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jallevel.android.premiersoft.net.jallevel.R;

public class CardsFilterActivity_ViewBinding implements Unbinder {
  private CardsFilterActivity target;

  @UiThread
  public CardsFilterActivity_ViewBinding(CardsFilterActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's hierarchy can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CardsFilterActivity_ViewBinding(CardsFilterActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CardsFilterActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws IllegalStateException here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.toolbarTitle = null;
    target.recyclerView = null;
  }
}
