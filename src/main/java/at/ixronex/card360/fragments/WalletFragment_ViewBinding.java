/*
 * Connects WalletFragment's views to its layout: the status labels, card pager, confirm row,
 * activation hint and page indicator, plus the settings and FAQ containers and their labels.
 * Clicks on the two containers reach onClickedSettings and onClickedFaq with the clicked view,
 * through debouncing listeners. Every lookup is required, so a missing id fails at bind time.
 * unbind clears all eleven fields and removes both click listeners, and may run only once.
 */
package at.ixronex.card360.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import at.ixronex.card360.R;
import at.ixronex.card360.util.ClickableViewPager;
import at.ixronex.card360.util.CustomTextViewBloggerSansBold;
import at.ixronex.card360.util.CustomTextViewRegular;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.viewpagerindicator.CirclePageIndicator;

public class WalletFragment_ViewBinding implements Unbinder {
  private WalletFragment target;

  /**
   * The two clickable containers are kept so unbind can remove their listeners.
   */
  private View settingsContainerView;

  private View faqContainerView;

  @UiThread
  public WalletFragment_ViewBinding(WalletFragment target, View source) {
    this.target = target;

    target.ctvbsbCardPageType = Utils.findRequiredViewAsType(source, R.id.ctvbsb_new_card_label, "field 'ctvbsbCardPageType'", CustomTextViewBloggerSansBold.class);
    target.ctvbsbCardStatus = Utils.findRequiredViewAsType(source, R.id.ctvbsb_card_status, "field 'ctvbsbCardStatus'", CustomTextViewBloggerSansBold.class);
    target.ctvrCardVerifyStatus = Utils.findRequiredViewAsType(source, R.id.ctvr_status_verifing_proviosinal, "field 'ctvrCardVerifyStatus'", CustomTextViewRegular.class);
    target.cvpCardPager = Utils.findRequiredViewAsType(source, R.id.cvp_card_pager, "field 'cvpCardPager'", ClickableViewPager.class);
    target.llConfirmCard = Utils.findRequiredViewAsType(source, R.id.ll_confirm_card, "field 'llConfirmCard'", LinearLayout.class);
    target.ctvrCallToActivateCard = Utils.findRequiredViewAsType(source, R.id.ctvr_call_to_card_activate, "field 'ctvrCallToActivateCard'", CustomTextViewRegular.class);
    target.circlePageIndicator = Utils.findRequiredViewAsType(source, R.id.slider_indicators, "field 'circlePageIndicator'", CirclePageIndicator.class);
    // One local variable is reused for both clickable containers.
    View view;
    view = Utils.findRequiredView(source, R.id.container_settings, "field 'settingsContainer' and method 'onClickedSettings'");
    target.settingsContainer = view;
    settingsContainerView = view;
    // The debouncing listener ignores rapid repeat taps before calling the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedSettings(p0);
      }
    });
    target.settingsOut = Utils.findRequiredViewAsType(source, R.id.out_settings, "field 'settingsOut'", TextView.class);
    view = Utils.findRequiredView(source, R.id.container_faq, "field 'faqContainer' and method 'onClickedFaq'");
    target.faqContainer = view;
    faqContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedFaq(p0);
      }
    });
    target.faqOut = Utils.findRequiredViewAsType(source, R.id.out_faq, "field 'faqOut'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read and cleared first, so a repeated unbind throws here.
    WalletFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ctvbsbCardPageType = null;
    target.ctvbsbCardStatus = null;
    target.ctvrCardVerifyStatus = null;
    target.cvpCardPager = null;
    target.llConfirmCard = null;
    target.ctvrCallToActivateCard = null;
    target.circlePageIndicator = null;
    target.settingsContainer = null;
    target.settingsOut = null;
    target.faqContainer = null;
    target.faqOut = null;

    // The listeners are removed after the fields are cleared, so the containers no longer call
    // into the fragment.
    settingsContainerView.setOnClickListener(null);
    settingsContainerView = null;
    faqContainerView.setOnClickListener(null);
    faqContainerView = null;
  }
}
