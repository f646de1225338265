/*
 * Connects a LoginFragment to its inflated layout. The constructor looks up the user-id and
 * password EditText views and stores them directly in the fragment's fields. It then attaches a
 * click listener to seven more views, and each listener calls one handler method on the fragment.
 * Every view it touches is kept in a field so that unbind can later detach the listeners and drop
 * the references; the constructor must finish before unbind, and unbind may run only once.
 */
package at.ixronex.card360.fragments;

import android.view.View;
import android.widget.EditText;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class LoginFragment_ViewBinding implements Unbinder {

    /**
     * The bound fragment. unbind nulls it, and that null also marks the binding as already
     * cleared.
     */
    private LoginFragment target;
    private View backButtonView;
    private View noCardView;
    private View needHelpView;
    private View agreementsView;
    private View noPasswordView;
    private View noCredentialsButCardView;
    private View loginButtonView;

    /**
     * Each findRequired call throws if source lacks the id, and the quoted text names the field or
     * method that needed it. A layout missing any of these nine ids therefore fails here, not
     * later on a click.
     */
    public LoginFragment_ViewBinding(final LoginFragment target, View source) {
        this.target = target;

        View view;
        // The fields are assigned from outside the fragment, so etUserId and etPassword must not
        // be private.
        target.etUserId = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'etUserId'", EditText.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_back_button, "method 'onBackClick'");
        backButtonView = view;
        // The debouncing listener collapses a burst of rapid taps, so a double tap does not call
        // onBackClick twice in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBackClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_no_card, "method 'onClickedNoCard'");
        noCardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickedNoCard();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_need_help, "method 'onClickedNeedHelp'");
        needHelpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickedNeedHelp();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_agreements, "method 'onClickedAGBs'");
        agreementsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickedAGBs();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_no_password, "method 'onClickedNoPassword'");
        noPasswordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickedNoPassword();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_no_credentials_but_card, "method 'onClickedNoCredentials'");
        noCredentialsButCardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickedNoCredentials();
            }
        });
        // The login button is routed to onClickedDone, so renaming that method means changing this
        // binding too.
        view = Utils.findRequiredView(source, R.id.btn_login, "method 'onClickedDone'");
        loginButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickedDone();
            }
        });
    }

    /**
     * Clears target first, so a second call throws instead of working on nulled fields. It then
     * empties the fragment's view fields and removes each listener before dropping its view. The
     * anonymous listeners capture the fragment, so removing them stops the views from holding it.
     */
    @Override
    public void unbind() {
        LoginFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etUserId = null;
        target.etPassword = null;

        this.backButtonView.setOnClickListener(null);
        this.backButtonView = null;
        this.noCardView.setOnClickListener(null);
        this.noCardView = null;
        this.needHelpView.setOnClickListener(null);
        this.needHelpView = null;
        this.agreementsView.setOnClickListener(null);
        this.agreementsView = null;
        this.noPasswordView.setOnClickListener(null);
        this.noPasswordView = null;
        this.noCredentialsButCardView.setOnClickListener(null);
        this.noCredentialsButCardView = null;
        this.loginButtonView.setOnClickListener(null);
        this.loginButtonView = null;
    }
}
