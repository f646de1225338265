/*
 * Connects OrderAhaCardFragment's annotated fields and handlers to the inflated layout. The
 * constructor looks up each view by id in source, casts it, and stores it in the target's field.
 * It also registers listeners that call onPrivacyCheckChanged, onClickedOrder and onClickedCancel.
 * unbind reverses this: it nulls every bound field and removes the three listeners, and it can
 * succeed only once per instance.
 */
package at.ixronex.card360.orderahacard;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class OrderAhaCardFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind; unbind uses it to detect a second
   * call.
   */
  private OrderAhaCardFragment target;

  /**
   * These views are kept only so that unbind can remove the listeners set on them.
   */
  private View privacyCheckView;
  private View orderActionView;
  private View cancelView;

  public OrderAhaCardFragment_ViewBinding(final OrderAhaCardFragment target, View source) {
    this.target = target;

    View view;
    // progress is stored as a plain View, so unlike the other fields it needs no cast.
    view = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = view;
    view = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = Utils.castView(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.input_mail, "field 'mailInput'");
    target.mailInput = Utils.castView(view, R.id.input_mail, "field 'mailInput'", TextView.class);
    view = Utils.findRequiredView(source, R.id.input_phone, "field 'phoneInput'");
    target.phoneInput = Utils.castView(view, R.id.input_phone, "field 'phoneInput'", TextView.class);
    view = Utils.findRequiredView(source, R.id.check_privacy, "field 'privacyCheck' and method 'onPrivacyCheckChanged'");
    target.privacyCheck = Utils.castView(view, R.id.check_privacy, "field 'privacyCheck'", CheckBox.class);
    privacyCheckView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onPrivacyCheckChanged(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.out_privacy, "field 'privacyOut'");
    target.privacyOut = Utils.castView(view, R.id.out_privacy, "field 'privacyOut'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_order, "field 'orderAction' and method 'onClickedOrder'");
    target.orderAction = Utils.castView(view, R.id.action_order, "field 'orderAction'", TextView.class);
    orderActionView = view;
    // Both buttons use DebouncingOnClickListener, so quick repeated taps are filtered before they
    // reach onClickedOrder or onClickedCancel.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onClickedOrder();
      }
    });
    view = Utils.findRequiredView(source, R.id.out_info, "field 'infoOut'");
    target.infoOut = Utils.castView(view, R.id.out_info, "field 'infoOut'", TextView.class);
    // action_cancel is looked up only to attach its click handler; no field of the target holds
    // it.
    view = Utils.findRequiredView(source, R.id.action_cancel, "method 'onClickedCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onClickedCancel();
      }
    });
  }

  @Override
  public void unbind() {
    OrderAhaCardFragment target = this.target;
    // A second call finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progress = null;
    target.toolbar = null;
    target.mailInput = null;
    target.phoneInput = null;
    target.privacyCheck = null;
    target.privacyOut = null;
    target.orderAction = null;
    target.infoOut = null;

    ((CompoundButton) privacyCheckView).setOnCheckedChangeListener(null);
    privacyCheckView = null;
    orderActionView.setOnClickListener(null);
    orderActionView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
