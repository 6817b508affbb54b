/*
 * Connects ShoppingCartOptionsActivity to its layout. The constructor finds the title view and the
 * four clickable views, and gives each clickable view a listener that passes the clicked view to
 * the activity's onClick. Each clickable view is kept in its own field so unbind can detach its
 * listener and drop the reference. unbind also clears the title field and may run only once.
 */
package jallevel.android.premiersoft.net.jallevel.view.order;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jallevel.android.premiersoft.net.jallevel.R;

public class ShoppingCartOptionsActivity_ViewBinding implements Unbinder {
  private ShoppingCartOptionsActivity target;

  /**
   * Kept only so that unbind can remove this view's listener.
   */
  private View viewContainer;

  private View viewEditItem;

  private View viewEditObservation;

  private View viewRemoveItem;

  @UiThread
  public ShoppingCartOptionsActivity_ViewBinding(ShoppingCartOptionsActivity target) {
    // Searches the whole window's decor view, so it finds the views only after setContentView has
    // run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShoppingCartOptionsActivity_ViewBinding(final ShoppingCartOptionsActivity target,
      View source) {
    this.target = target;

    View view;
    target.text_title = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'text_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.container, "method 'onClick'");
    viewContainer = view;
    // DebouncingOnClickListener ignores further clicks that arrive before the main thread has
    // finished handling the current one. This keeps a quick double tap from running onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_edit_item, "method 'onClick'");
    viewEditItem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_edit_observation, "method 'onClick'");
    viewEditObservation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_remove_item, "method 'onClick'");
    viewRemoveItem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShoppingCartOptionsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text_title = null;

    // Clearing the listener releases the anonymous listener, which holds target, so these views no
    // longer keep the activity reachable.
    viewContainer.setOnClickListener(null);
    viewContainer = null;
    viewEditItem.setOnClickListener(null);
    viewEditItem = null;
    viewEditObservation.setOnClickListener(null);
    viewEditObservation = null;
    viewRemoveItem.setOnClickListener(null);
    viewRemoveItem = null;
  }
}
