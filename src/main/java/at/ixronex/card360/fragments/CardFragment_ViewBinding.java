/*
 * Wires the fragment's view fields to the views in its inflated layout by resource id, and unbind
 * clears them again. Each field is looked up once when the binding is built; unbind can run only
 * once.
 */
package at.ixronex.card360.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

public final class CardFragment_ViewBinding implements Unbinder {
  private CardFragment target;

  public CardFragment_ViewBinding(CardFragment target, View source) {
    this.target = target;

    // A required lookup fails at once if the layout lacks the id or the view has another type,
    // naming the field in the message.
    target.cardContainer = Utils.findRequiredViewAsType(source, R.id.root, "field 'cardContainer'", FrameLayout.class);
    target.ivCard = Utils.findRequiredViewAsType(source, R.id.iv_card, "field 'ivCard'", ImageView.class);
    target.infoHudView = Utils.findRequiredView(source, R.id.ctv_info_hud, "field 'infoHudView'");
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.image_profile, "field 'profileImage'", RoundedImageView.class);
    target.bgImage = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bgImage'", RoundedImageView.class);
    target.ticketType = Utils.findRequiredViewAsType(source, R.id.out_ticket_type, "field 'ticketType'", RoundedImageView.class);
    target.containerCard = Utils.findRequiredViewAsType(source, R.id.container_card, "field 'containerCard'", ConstraintLayout.class);
    target.containerVVV = Utils.findRequiredView(source, R.id.container_vvv, "field 'containerVVV'");
  }

  @Override
  public void unbind() {
    CardFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding must be cleared
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardContainer = null;
    target.ivCard = null;
    target.infoHudView = null;
    target.profileImage = null;
    target.bgImage = null;
    target.ticketType = null;
    target.containerCard = null;
    target.containerVVV = null;
  }
}
