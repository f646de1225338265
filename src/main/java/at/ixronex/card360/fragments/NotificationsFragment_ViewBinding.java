/*
 * Connects NotificationsFragment's bound RecyclerView and delete-all Button to the inflated views
 * when ButterKnife.bind runs in onCreateView. Utils.findRequiredView and castView throw if a view
 * is missing or of the wrong type. A click on the button goes through a debouncing listener to
 * removeAllNotifications. unbind clears the fields and the listener and may run only once.
 */
package at.ixronex.card360.fragments;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NotificationsFragment_ViewBinding implements Unbinder {
  private NotificationsFragment target;

  /**
   * Kept so unbind can remove the click listener from the same view.
   */
  private View view2131230833;

  public NotificationsFragment_ViewBinding(final NotificationsFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_notifications, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_remove_notifications, "field 'btnRemoveAllNotifications' and method 'removeAllNotifications'");
    target.btnRemoveAllNotifications = Utils.castView(view, R.id.btn_remove_notifications, "field 'btnRemoveAllNotifications'", Button.class);
    view2131230833 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeAllNotifications();
      }
    });
  }

  @Override
  public void unbind() {
    NotificationsFragment target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.btnRemoveAllNotifications = null;

    view2131230833.setOnClickListener(null);
    view2131230833 = null;
  }
}
