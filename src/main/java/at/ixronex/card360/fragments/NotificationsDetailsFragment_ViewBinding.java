/*
 * Wires the back button in the notification details layout to the fragment's onBackClick, and
 * unbind removes that listener again. No fragment fields are assigned.
 */
package at.ixronex.card360.fragments;

import android.view.View;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NotificationsDetailsFragment_ViewBinding implements Unbinder {

    private NotificationsDetailsFragment target;
    private View backButtonView;

    public NotificationsDetailsFragment_ViewBinding(final NotificationsDetailsFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the layout has no view with the back button id.
        view = Utils.findRequiredView(source, R.id.iv_back_button, "method 'onBackClick'");
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBackClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws here, since the first one leaves target null.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        this.backButtonView.setOnClickListener(null);
        this.backButtonView = null;
    }
}
