/*
 * Connects HomeFragment to its layout by finding the required news list and header container and
 * storing them in lvNews and headerContainer. unbind clears both fields and throws if it is called
 * a second time.
 */
package at.ixronex.card360.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // Both views are required, so binding fails if the layout lacks either id.
    target.lvNews = Utils.findRequiredViewAsType(source, R.id.news_list, "field 'lvNews'", RecyclerView.class);
    target.headerContainer = Utils.findRequiredViewAsType(source, R.id.container_header, "field 'headerContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvNews = null;
    target.headerContainer = null;
  }
}
