/*
 * Looks up the activity's web view and swipe-refresh layout in a view tree and assigns them to its
 * fields, then clears them on unbind. The one-argument constructor uses the window's decor view as
 * that tree. findRequiredViewAsType fails if an id is missing or has the wrong type. unbind may
 * run only once.
 */
package at.ixronex.card360.activities;

import android.view.View;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ExperienceActivity_ViewBinding implements Unbinder {
  private ExperienceActivity target;

  public ExperienceActivity_ViewBinding(ExperienceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ExperienceActivity_ViewBinding(ExperienceActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    // The swipe-refresh layout is the view whose id is root.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.root, "field 'refreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ExperienceActivity target = this.target;
    // Dropping the target reference makes a second unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.refreshLayout = null;
  }
}
