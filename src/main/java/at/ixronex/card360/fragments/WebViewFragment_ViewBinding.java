/*
 * Binds WebViewFragment's back and share buttons, title text and header frame by id from the
 * inflated view, and routes taps on the two buttons to onBackClick and share through debouncing
 * listeners. unbind clears these fields, removes both listeners, and throws if called after the
 * bindings are already cleared.
 */
package at.ixronex.card360.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import at.ixronex.card360.R;
import at.ixronex.card360.util.CustomTextViewBloggerSansBold;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WebViewFragment_ViewBinding implements Unbinder {
  private WebViewFragment target;

  /**
   * The two button views are kept so that unbind can remove their click listeners.
   */
  private View backButtonView;

  private View shareButtonView;

  public WebViewFragment_ViewBinding(final WebViewFragment target, View source) {
    this.target = target;

    View view;
    // The view is required: lookup fails if the layout has no view with this id, and the message
    // names both the field and the click method.
    view = Utils.findRequiredView(source, R.id.iv_back_button, "field 'ivBackButton' and method 'onBackClick'");
    target.ivBackButton = Utils.castView(view, R.id.iv_back_button, "field 'ivBackButton'", ImageView.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share_button, "field 'ivShareButton' and method 'share'");
    target.ivShareButton = Utils.castView(view, R.id.iv_share_button, "field 'ivShareButton'", ImageView.class);
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
    target.ctvbsbWebviewTitle = Utils.findRequiredViewAsType(source, R.id.ctvbsb_webview_title, "field 'ctvbsbWebviewTitle'", CustomTextViewBloggerSansBold.class);
    target.flWebViewHeader = Utils.findRequiredViewAsType(source, R.id.fl_web_view_header, "field 'flWebViewHeader'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    WebViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind reach the exception above.
    this.target = null;

    target.ivBackButton = null;
    target.ivShareButton = null;
    target.ctvbsbWebviewTitle = null;
    target.flWebViewHeader = null;

    // Removing the listeners stops later taps from calling into a fragment whose fields are
    // already cleared.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
  }
}
