/*
 * Wires AhaDialog's annotated view fields to the views of an inflated layout and clears them
 * again. The constructor looks each one up by id and type, failing with an exception when a
 * required view is missing or of another type; unbind nulls the fields and forgets the target, so
 * a second unbind throws.
 */
package at.ixronex.card360.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AhaDialog_ViewBinding implements Unbinder {
  private AhaDialog target;

  public AhaDialog_ViewBinding(AhaDialog target, View source) {
    this.target = target;

    target.titleOut = Utils.findRequiredViewAsType(source, R.id.out_title, "field 'titleOut'", TextView.class);
    target.descriptionOut = Utils.findRequiredViewAsType(source, R.id.out_description, "field 'descriptionOut'", TextView.class);
    target.topImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'topImage'", ImageView.class);
    target.btnContainer = Utils.findRequiredViewAsType(source, R.id.container_btn, "field 'btnContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AhaDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleOut = null;
    target.descriptionOut = null;
    target.topImage = null;
    target.btnContainer = null;
  }
}
