/*
 * Connects HelpAndContactFragment to its layout. It looks up the required list view, stores it in
 * the fragment's mListView, and forwards its item clicks to the fragment's onItemClick. unbind
 * reverses both steps, and it may be called only once.
 */
package at.ixronex.card360.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HelpAndContactFragment_ViewBinding implements Unbinder {
  private HelpAndContactFragment target;

  /**
   * Kept so that unbind can remove the click listener from the same view it was set on.
   */
  private View view2131231093;

  public HelpAndContactFragment_ViewBinding(final HelpAndContactFragment target, View source) {
    this.target = target;

    View view;
    // The view is required, so binding fails when the layout has no R.id.list.
    view = Utils.findRequiredView(source, R.id.list, "field 'mListView' and method 'onItemClick'");
    target.mListView = Utils.castView(view, R.id.list, "field 'mListView'", ListView.class);
    view2131231093 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
  }

  @Override
  public void unbind() {
    HelpAndContactFragment target = this.target;
    // A second unbind throws, because the target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;

    ((AdapterView<?>) view2131231093).setOnItemClickListener(null);
    view2131231093 = null;
  }
}
