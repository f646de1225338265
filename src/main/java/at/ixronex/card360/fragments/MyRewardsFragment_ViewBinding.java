/*
 * Connects a MyRewardsFragment to its layout: it assigns the RecyclerView to the fragment's
 * recyclerView field and wires the back button to onBackClick. unbind undoes both and may run only
 * once.
 */
package at.ixronex.card360.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MyRewardsFragment_ViewBinding implements Unbinder {

    private MyRewardsFragment target;
    private View backButtonView;

    public MyRewardsFragment_ViewBinding(final MyRewardsFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the layout lacks this id, and the quoted text names the field that needed it.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_my_rewards, "field 'recyclerView'", RecyclerView.class);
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
        MyRewardsFragment target = this.target;
        // target also serves as the bound flag, so a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;

        this.backButtonView.setOnClickListener(null);
        this.backButtonView = null;
    }
}
