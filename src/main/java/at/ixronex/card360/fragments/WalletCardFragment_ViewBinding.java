/*
 * Connects WalletCardFragment's fields to its inflated layout. The constructor finds the card
 * image and the avatar view in the given root, assigns them to the fragment, and routes clicks on
 * the card image to onClickedCard through a debouncing listener. unbind reverses this by clearing
 * both fields and the click listener.
 */
package at.ixronex.card360.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

public final class WalletCardFragment_ViewBinding implements Unbinder {
  private WalletCardFragment target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View ivCardClickView;

  @UiThread
  public WalletCardFragment_ViewBinding(WalletCardFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup, so a layout without this id fails here instead of leaving the field null.
    view = Utils.findRequiredView(source, R.id.iv_card, "field 'ivCard' and method 'onClickedCard'");
    target.ivCard = Utils.castView(view, R.id.iv_card, "field 'ivCard'", ImageView.class);
    ivCardClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedCard();
      }
    });
    target.rivAvatar = Utils.findRequiredViewAsType(source, R.id.riv_avatar, "field 'rivAvatar'", RoundedImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletCardFragment target = this.target;
    // A second unbind throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCard = null;
    target.rivAvatar = null;

    // Removing the listener stops a late click from reaching a fragment whose views are gone.
    ivCardClickView.setOnClickListener(null);
    ivCardClickView = null;
  }
}
