/*
 * Connects the iv_back_button view to PrivacyPolicySettingsFragment.onBackClick through a
 * debouncing click listener when ButterKnife.bind runs, throwing if the view is missing. unbind
 * removes the listener, drops the target and throws if called twice.
 */
package at.ixronex.card360.fragments;

import android.view.View;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class PrivacyPolicySettingsFragment_ViewBinding implements Unbinder {
  private PrivacyPolicySettingsFragment target;

  private View view2131231071;

  public PrivacyPolicySettingsFragment_ViewBinding(final PrivacyPolicySettingsFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back_button, "method 'onBackClick'");
    view2131231071 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The first unbind nulls target, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131231071.setOnClickListener(null);
    view2131231071 = null;
  }
}
