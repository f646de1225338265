/*
 * Binds the single teaser label of WalletCardTeaserFragment from its inflated layout and clears it
 * again in unbind.
 */
package at.ixronex.card360.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public final class WalletCardTeaserFragment_ViewBinding implements Unbinder {
  private WalletCardTeaserFragment target;

  @UiThread
  public WalletCardTeaserFragment_ViewBinding(WalletCardTeaserFragment target, View source) {
    this.target = target;

    // A required lookup, so a layout without this id fails at bind time.
    target.addCardOut = Utils.findRequiredViewAsType(source, R.id.tv_add_card_label, "field 'addCardOut'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletCardTeaserFragment target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addCardOut = null;
  }
}
