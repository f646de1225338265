/*
 * Finds the web view, progress view, offline view, web container and scroll container in an
 * inflated view and assigns them to the fragment's fields. unbind nulls all five and throws
 * IllegalStateException if it is called again.
 */
package at.ixronex.card360.fragments;

import android.view.View;
import android.widget.ScrollView;

import at.ixronex.card360.R;
import at.ixronex.card360.util.MyWebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ScrollingWebFragment_ViewBinding implements Unbinder {
  private ScrollingWebFragment target;

  public ScrollingWebFragment_ViewBinding(ScrollingWebFragment target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", MyWebView.class);
    // findRequiredView is used where the field is a plain View, so no type check applies; a
    // missing id still fails with the field name in the message.
    target.mProgress = Utils.findRequiredView(source, R.id.progress_bar, "field 'mProgress'");
    target.mOfflineView = Utils.findRequiredView(source, R.id.offline_view, "field 'mOfflineView'");
    target.mWebContainer = Utils.findRequiredView(source, R.id.web_container, "field 'mWebContainer'");
    target.mScrollContainer = Utils.findRequiredViewAsType(source, R.id.scroll_container, "field 'mScrollContainer'", ScrollView.class);
  }

  @Override
  public void unbind() {
    ScrollingWebFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mProgress = null;
    target.mOfflineView = null;
    target.mWebContainer = null;
    target.mScrollContainer = null;
  }
}
