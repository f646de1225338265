/*
 * Fills the overlay container field from the given view by id, failing if the view is missing or
 * not a FrameLayout. unbind clears the target and field, and a second unbind throws.
 */
package at.ixronex.card360.fragments;

import android.view.View;
import android.widget.FrameLayout;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BaseTabFragment_ViewBinding implements Unbinder {
  private BaseTabFragment target;

  public BaseTabFragment_ViewBinding(BaseTabFragment target, View source) {
    this.target = target;

    target.flAdditionalFragmentContainer = Utils.findRequiredViewAsType(source, R.id.fl_additional_fragment_container, "field 'flAdditionalFragmentContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    BaseTabFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flAdditionalFragmentContainer = null;
  }
}
