/*
 * Binds WalletVVVCardFragment's three image views by id from the inflated view and routes clicks
 * on the card background to onClickedCard through a debouncing listener. unbind clears the fields
 * and the listener again.
 */
package at.ixronex.card360.fragments;

import android.view.View;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

public final class WalletVVVCardFragment_ViewBinding implements Unbinder {
  private WalletVVVCardFragment target;

  /**
   * Kept so that unbind can remove the click listener from the same view.
   */
  private View ivCardClickView;

  public WalletVVVCardFragment_ViewBinding(final WalletVVVCardFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bg, "field 'ivCard' and method 'onClickedCard'");
    target.ivCard = Utils.castView(view, R.id.bg, "field 'ivCard'", RoundedImageView.class);
    ivCardClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedCard();
      }
    });
    target.rivAvatar = Utils.findRequiredViewAsType(source, R.id.image_profile, "field 'rivAvatar'", RoundedImageView.class);
    target.ticketType = Utils.findRequiredViewAsType(source, R.id.out_ticket_type, "field 'ticketType'", RoundedImageView.class);
  }

  @Override
  public void unbind() {
    WalletVVVCardFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCard = null;
    target.rivAvatar = null;
    target.ticketType = null;

    ivCardClickView.setOnClickListener(null);
    ivCardClickView = null;
  }
}
