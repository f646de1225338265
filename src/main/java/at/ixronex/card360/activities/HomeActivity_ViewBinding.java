/*
 * Finds the home activity's full-screen fragment container and its progress view in a view tree,
 * and nulls both fields again on unbind. The one-argument constructor searches the window's decor
 * view. The progress view is taken as a plain View with no type check. A second unbind throws
 * because the target reference is already cleared.
 */
package at.ixronex.card360.activities;

import android.view.View;
import android.widget.FrameLayout;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    target.flFullScreenAdditionalFragmentContainer = Utils.findRequiredViewAsType(source, R.id.fl_full_screen_additional_fragment_container, "field 'flFullScreenAdditionalFragmentContainer'", FrameLayout.class);
    target.progress = Utils.findRequiredView(source, R.id.container_progress, "field 'progress'");
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flFullScreenAdditionalFragmentContainer = null;
    target.progress = null;
  }
}
