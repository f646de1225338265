/*
 * Looks up the list, progress bar and retry button in an inflated view and stores them in the
 * fragment's fields. unbind nulls those fields, and a second unbind throws IllegalStateException
 * because the target has already been cleared.
 */
package at.ixronex.card360.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RewardsFragment_ViewBinding implements Unbinder {
  private RewardsFragment target;

  public RewardsFragment_ViewBinding(RewardsFragment target, View source) {
    this.target = target;

    // Fails with an exception naming the field if the id is missing or the view has another type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_in_fragment_rewards, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'progressBar'", ProgressBar.class);
    target.btnRetry = Utils.findRequiredViewAsType(source, R.id.btn_retry, "field 'btnRetry'", ImageButton.class);
  }

  @Override
  public void unbind() {
    RewardsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.progressBar = null;
    target.btnRetry = null;
  }
}
