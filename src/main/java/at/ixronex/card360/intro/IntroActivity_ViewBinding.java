/*
 * Connects IntroActivity's annotated fields to views looked up by id, and attaches a debouncing
 * click listener that calls onClickedYes. unbind clears those fields and the listener; after that
 * the binding is spent.
 */
package at.ixronex.card360.intro;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.viewpagerindicator.CirclePageIndicator;

public class IntroActivity_ViewBinding implements Unbinder {
  private IntroActivity target;

  private View view2131230793;

  public IntroActivity_ViewBinding(IntroActivity target) {
    // Uses the window's decor view as the root, so every id is searched in the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public IntroActivity_ViewBinding(final IntroActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if a view is missing or has the wrong type, so layout and fields
    // must match.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicators, "field 'indicator'", CirclePageIndicator.class);
    view = Utils.findRequiredView(source, R.id.action_yes, "field 'yesAction' and method 'onClickedYes'");
    target.yesAction = Utils.castView(view, R.id.action_yes, "field 'yesAction'", TextView.class);
    // Kept so unbind can remove the click listener from the same view later.
    view2131230793 = view;
    // The debouncing listener drops a second tap that arrives before the first one is handled, so
    // onClickedYes is not run twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickedYes();
      }
    });
  }

  @Override
  public void unbind() {
    IntroActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a second unbind call fails at the check above.
    this.target = null;

    target.toolbar = null;
    target.pager = null;
    target.indicator = null;
    target.yesAction = null;

    view2131230793.setOnClickListener(null);
    view2131230793 = null;
  }
}
