/*
 * Connects the fragment's annotated fields and click handlers to the inflated layout. The
 * constructor looks up each required view by id, assigns the three fields and installs debounced
 * listeners that call onClickedBirthday, onClickedLogin and onClickedBack. The view references are
 * kept so that unbind can remove the listeners and null every field again.
 */
package at.ixronex.card360.activation.manual;

import android.view.View;
import android.widget.EditText;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ManualActivationFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks these bindings as released.
   */
  private ManualActivationFragment target;

  private View view7f080154;

  private View view7f08003d;

  private View view7f08002f;

  public ManualActivationFragment_ViewBinding(final ManualActivationFragment target, View source) {
    this.target = target;

    // Each lookup is required, so a layout missing one of these ids makes binding fail instead of
    // leaving a null field.
    target.progressContainer = Utils.findRequiredView(source, R.id.container_progress, "field 'progressContainer'");
    target.cardInput = Utils.findRequiredViewAsType(source, R.id.input_card_number, "field 'cardInput'", EditText.class);
    View view;
    // The birthday field is both an injected EditText and a click target, so one lookup serves
    // both.
    view = Utils.findRequiredView(source, R.id.input_birthday, "field 'birthdayInput' and method 'onClickedBirthday'");
    target.birthdayInput = Utils.castView(view, R.id.input_birthday, "field 'birthdayInput'", EditText.class);
    view7f080154 = view;
    // Debounced listeners are meant to ignore a second tap that arrives right after the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedBirthday(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.action_login, "method 'onClickedLogin'");
    view7f08003d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedLogin(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.action_back, "method 'onClickedBack'");
    view7f08002f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedBack(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ManualActivationFragment target = this.target;
    // A second unbind fails here because the target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressContainer = null;
    target.cardInput = null;
    target.birthdayInput = null;

    view7f080154.setOnClickListener(null);
    view7f080154 = null;
    view7f08003d.setOnClickListener(null);
    view7f08003d = null;
    view7f08002f.setOnClickListener(null);
    view7f08002f = null;
  }
}
