/*
 * Connects VVVSettingsFragment to its inflated layout. The constructor fills the fragment's eight
 * view fields and attaches a click listener to each of nine buttons, each calling the matching
 * fragment handler. Every clicked view is also kept in its own field so unbind can remove the
 * listeners again. ButterKnife.bind creates this object in onCreateView, and the fragment calls
 * unbind from onDestroyView; unbind may run only once.
 */
package at.ixronex.card360.vvv.settings;

import android.view.View;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VVVSettingsFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which is how a second unbind call is detected.
   */
  private VVVSettingsFragment target;

  /**
   * Each of the nine view fields keeps one button found in the constructor, only so that unbind
   * can detach its listener.
   */
  private View view2131231252;

  private View view2131231255;

  private View view2131231259;

  private View view2131231257;

  private View view2131231251;

  private View view2131231260;

  private View view2131231256;

  private View view2131231258;

  private View view2131230767;

  public VVVSettingsFragment_ViewBinding(final VVVSettingsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout and uses the quoted
    // description in its message, so the layout must contain every id bound here.
    target.contactContainer = Utils.findRequiredView(source, R.id.group_contact, "field 'contactContainer'");
    target.feedbackContainer = Utils.findRequiredView(source, R.id.group_feedback, "field 'feedbackContainer'");
    target.infoContainer = Utils.findRequiredView(source, R.id.group_info, "field 'infoContainer'");
    target.clevvverContainer = Utils.findRequiredView(source, R.id.group_clevvver, "field 'clevvverContainer'");
    target.privacyContainer = Utils.findRequiredView(source, R.id.group_privacy, "field 'privacyContainer'");
    target.imprintContainer = Utils.findRequiredView(source, R.id.group_imprint, "field 'imprintContainer'");
    target.logoutContainer = Utils.findRequiredView(source, R.id.group_logout, "field 'logoutContainer'");
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    view = Utils.findRequiredView(source, R.id.out_contact, "method 'onClickedContact'");
    view2131231252 = view;
    // The debouncing listener ignores a click that follows another too closely, so a double tap on
    // a button runs its handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed to the handler unchanged.
        target.onClickedContact(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.out_feedback, "method 'onClickedFeedback'");
    view2131231255 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedFeedback(p0);
      }
    });
    // The mail button is wired to its own handler, onClickedMail, even though that handler
    // forwards to the same presenter action as feedback.
    view = Utils.findRequiredView(source, R.id.out_mail, "method 'onClickedMail'");
    view2131231259 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedMail(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.out_info, "method 'onClickedInfo'");
    view2131231257 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedInfo(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.out_clevvver, "method 'onClickedClevvver'");
    view2131231251 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedClevvver(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.out_privacy, "method 'onClickedPrivacy'");
    view2131231260 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedPrivacy(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.out_imprint, "method 'onClickedImprint'");
    view2131231256 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedImprint(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.out_logout, "method 'onClickedLogout'");
    view2131231258 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedLogout(p0);
      }
    });
    // Bound last; after this every fragment field is set and all nine listeners are active.
    view = Utils.findRequiredView(source, R.id.action_back, "method 'onClickedBack'");
    view2131230767 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedBack(p0);
      }
    });
  }

  @Override
  public void unbind() {
    VVVSettingsFragment target = this.target;
    // A second call fails here, which is why the fragment clears its Unbinder after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the destroyed view hierarchy be released while the fragment object
    // lives on.
    target.contactContainer = null;
    target.feedbackContainer = null;
    target.infoContainer = null;
    target.clevvverContainer = null;
    target.privacyContainer = null;
    target.imprintContainer = null;
    target.logoutContainer = null;
    target.progress = null;

    // Removing the listeners stops clicks from reaching the fragment after its view is gone and
    // drops the listeners' references to it.
    view2131231252.setOnClickListener(null);
    view2131231252 = null;
    view2131231255.setOnClickListener(null);
    view2131231255 = null;
    view2131231259.setOnClickListener(null);
    view2131231259 = null;
    view2131231257.setOnClickListener(null);
    view2131231257 = null;
    view2131231251.setOnClickListener(null);
    view2131231251 = null;
    view2131231260.setOnClickListener(null);
    view2131231260 = null;
    view2131231256.setOnClickListener(null);
    view2131231256 = null;
    view2131231258.setOnClickListener(null);
    view2131231258 = null;
    view2131230767.setOnClickListener(null);
    view2131230767 = null;
  }
}
