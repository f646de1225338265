/*
 * Binds the splash screen's two image views to fields of a SplashActivity by looking each one up
 * by id in a given view tree. A lookup fails if the view is absent or of the wrong type. unbind
 * then clears both fields, and it can only do so once.
 */
package at.ixronex.card360.activities;

import android.view.View;
import android.widget.ImageView;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  /**
   * With no source view given, the lookup runs over the activity window's decor view, so binding
   * must happen after the content view has been set.
   */
  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.imgView = Utils.findRequiredViewAsType(source, R.id.image_splash, "field 'imgView'", ImageView.class);
    target.imgViewDefault = Utils.findRequiredViewAsType(source, R.id.image_splash_default, "field 'imgViewDefault'", ImageView.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // Calling unbind a second time throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgView = null;
    target.imgViewDefault = null;
  }
}
