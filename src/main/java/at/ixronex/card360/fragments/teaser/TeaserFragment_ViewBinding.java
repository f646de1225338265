/*
 * Connects TeaserFragment's annotated fields and click handlers to the views of its inflated
 * layout, and later undoes that. The constructor looks up each id in the source view and assigns
 * it to the fragment's field. For the four clickable views it installs a listener that calls the
 * matching fragment method and keeps the view in a field. unbind reverses both steps and may run
 * only once.
 */
package at.ixronex.card360.fragments.teaser;

import android.view.View;
import android.widget.ImageView;

import at.ixronex.card360.R;
import at.ixronex.card360.util.CustomTextViewBloggerSansBold;
import at.ixronex.card360.util.CustomTextViewRegular;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

public class TeaserFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the bindings as cleared.
   */
  private TeaserFragment target;

  /**
   * Holds the login button so unbind can remove its click listener; the next three fields do the
   * same for the two points containers and the activate button.
   */
  private View view2131230916;

  private View view2131231104;

  private View view2131231103;

  private View view2131230825;

  public TeaserFragment_ViewBinding(final TeaserFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout; the text names the field in
    // that error.
    target.notLoggedInView = Utils.findRequiredView(source, R.id.ll_not_logged_in_view, "field 'notLoggedInView'");
    target.loggedInView = Utils.findRequiredView(source, R.id.ll_logged_in_view, "field 'loggedInView'");
    target.noCardsActivated = Utils.findRequiredView(source, R.id.container_no_cards_activated, "field 'noCardsActivated'");
    target.orderAhaCardTeaserContainer = Utils.findRequiredView(source, R.id.container_order_aha_card_teaser, "field 'orderAhaCardTeaserContainer'");
    // The AsType variant also casts to the given class and fails on a view of another type.
    target.rivAvatar = Utils.findRequiredViewAsType(source, R.id.riv_avatar, "field 'rivAvatar'", RoundedImageView.class);
    target.ctvbsbPointsTotal = Utils.findRequiredViewAsType(source, R.id.ctvbsb_xp_points_total, "field 'ctvbsbPointsTotal'", CustomTextViewBloggerSansBold.class);
    target.ctvbsbPoints = Utils.findRequiredViewAsType(source, R.id.ctvbsb_xp_points, "field 'ctvbsbPoints'", CustomTextViewBloggerSansBold.class);
    target.ctvbsbPointsLabel = Utils.findRequiredViewAsType(source, R.id.ctvbsb_xp_points_label, "field 'ctvbsbPointsLabel'", CustomTextViewBloggerSansBold.class);
    target.ctvbsbWelcomeFirstname = Utils.findRequiredViewAsType(source, R.id.ctvbsb_wellcome_name, "field 'ctvbsbWelcomeFirstname'", CustomTextViewBloggerSansBold.class);
    target.ctvbOrganizationsNames = Utils.findRequiredViewAsType(source, R.id.ctvbsb_organizations_names, "field 'ctvbOrganizationsNames'", CustomTextViewRegular.class);
    // This view is both a bound field and a click target, so it is kept in the field and also gets
    // a listener.
    view = Utils.findRequiredView(source, R.id.ctvb_proceed_to_login, "field 'loginAhaCardBtn' and method 'onClickedLogin'");
    target.loginAhaCardBtn = view;
    view2131230916 = view;
    // DebouncingOnClickListener ignores clicks that follow right after one, so a double tap calls
    // onClickedLogin once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedLogin();
      }
    });
    target.ahaIcon = Utils.findRequiredViewAsType(source, R.id.icon_aha, "field 'ahaIcon'", ImageView.class);
    // Bound only for its click; the fragment has no field for this container.
    view = Utils.findRequiredView(source, R.id.ll_container_avaible_points, "method 'onClickedAvailablePoints'");
    view2131231104 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedAvailablePoints();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_container_all_points, "method 'onClickedAllPoints'");
    view2131231103 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedAllPoints();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_activate, "method 'onClickedActivateCards'");
    view2131230825 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedActivateCards();
      }
    });
  }

  @Override
  public void unbind() {
    TeaserFragment target = this.target;
    // A second unbind throws instead of clearing an already cleared fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.notLoggedInView = null;
    target.loggedInView = null;
    target.noCardsActivated = null;
    target.orderAhaCardTeaserContainer = null;
    target.rivAvatar = null;
    target.ctvbsbPointsTotal = null;
    target.ctvbsbPoints = null;
    target.ctvbsbPointsLabel = null;
    target.ctvbsbWelcomeFirstname = null;
    target.ctvbOrganizationsNames = null;
    target.loginAhaCardBtn = null;
    target.ahaIcon = null;

    // Removing the listeners drops the anonymous classes' references to the fragment, so views
    // that outlive the binding do not keep it reachable.
    view2131230916.setOnClickListener(null);
    view2131230916 = null;
    view2131231104.setOnClickListener(null);
    view2131231104 = null;
    view2131231103.setOnClickListener(null);
    view2131231103 = null;
    view2131230825.setOnClickListener(null);
    view2131230825 = null;
  }
}
