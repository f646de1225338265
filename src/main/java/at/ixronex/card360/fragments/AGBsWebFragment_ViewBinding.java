/*
 * Looks up the two required progress views in the inflated root and assigns them to the fragment's
 * fields, and sets them back to null on unbind.
 */
package at.ixronex.card360.fragments;

import android.view.View;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AGBsWebFragment_ViewBinding implements Unbinder {
  private AGBsWebFragment target;

  public AGBsWebFragment_ViewBinding(AGBsWebFragment target, View source) {
    this.target = target;

    target.mProgress = Utils.findRequiredView(source, R.id.progress_bar, "field 'mProgress'");
    target.mProgressAdd = Utils.findRequiredView(source, R.id.progress, "field 'mProgressAdd'");
  }

  @Override
  public void unbind() {
    AGBsWebFragment target = this.target;
    // The target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgress = null;
    target.mProgressAdd = null;
  }
}
