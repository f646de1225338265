/*
 * Wires the back button in a RewardDetailsFragment view to its onBackClick method and removes that
 * wiring on unbind.
 */
package at.ixronex.card360.fragments;

import android.view.View;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RewardDetailsFragment_ViewBinding implements Unbinder {
    private RewardDetailsFragment target;

    /**
     * Holds the bound back button so unbind can remove its click listener.
     */
    private View view7f08015f;

    public RewardDetailsFragment_ViewBinding(RewardDetailsFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_back_button, "method 'onBackClick'");
        view7f08015f = view;
        // The debouncing listener drops rapid repeated clicks before it calls onBackClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        view7f08015f.setOnClickListener(null);
        view7f08015f = null;
    }
}
