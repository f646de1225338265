/*
 * Binds a help-and-contact row holder's headline field to the category TextView in the given row,
 * failing if that view is missing or of another type. unbind nulls the field and throws if run
 * twice.
 */
package at.ixronex.card360.adapter;

import android.view.View;
import android.widget.TextView;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HelpAndContactAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HelpAndContactAdapter.ViewHolder target;

  public HelpAndContactAdapter$ViewHolder_ViewBinding(HelpAndContactAdapter.ViewHolder target,
      View source) {
    // The target is kept only so unbind can clear its field.
    this.target = target;

    target.headline = Utils.findRequiredViewAsType(source, R.id.category, "field 'headline'", TextView.class);
  }

  @Override
  public void unbind() {
    HelpAndContactAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headline = null;
  }
}
