/*
 * Login form that checks that the user id and password are non-empty and, if so, hands them to the
 * hosting HomeActivity for the terms step. Each link below the form logs an analytics event and
 * then either opens an external browser or asks the OnOpenWebViewListener to show a page. The
 * listener is supplied through setOnOpenWebViewListener; only the no-credentials link falls back
 * to casting the activity. View bindings are held in unbinder from onCreateView until
 * onDestroyView.
 */
package at.ixronex.card360.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.activities.HomeActivity;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.enums.CardType;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

public final class LoginFragment extends Fragment {

    @BindView(R.id.et_username)
    protected EditText etUserId;

    @BindView(R.id.et_password)
    protected EditText etPassword;

    public static final int RESULT_CODE_REFUSE = 123;
    public static final int RESULT_CODE_ACCEPT = 321;

    private OnOpenWebViewListener onOpenWebViewListener;

    private Unbinder unbinder;

    @Override
    public void onResume() {
        super.onResume();
        // Makes the root view focusable and focused each time the fragment resumes.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_login, container, false);
        // The unbinder is kept so that onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, v);

        Card360Application.getInstance().sendAnalyticsEvent("screen", "log in");
        Card360Application.getInstance().getFirebaseAnalytics().setCurrentScreen(getActivity(), "log in", null);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after the view is destroyed and nulling the field keeps a second call from
        // throwing.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @OnClick(R.id.btn_back)
    void onBackClick() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.tv_no_card)
    protected void onClickedNoCard() {
        // A detached fragment cannot start activities, so the tap is ignored.
        if (isAdded()) {
            Card360Application.getInstance().sendAnalyticsEvent("event", "no_aha_card");

            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youth-info.example/plus/card/order"));
                startActivity(browserIntent);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @OnClick(R.id.tv_need_help)
    protected void onClickedNeedHelp() {
        // Without a listener, neither the event nor the page is sent.
        if (isAdded() && onOpenWebViewListener != null) {
            Card360Application.getInstance().sendAnalyticsEvent("event", "need_help");
            onOpenWebViewListener.onLinkClick("https://www.youth-info.example/faq");
        }
    }

    @OnClick(R.id.tv_agb)
    protected void onClickedAGBs() {
        if (isAdded() && onOpenWebViewListener != null) {
            Card360Application.getInstance().sendAnalyticsEvent("event", "terms_of_use");
            if (onOpenWebViewListener != null)

                onOpenWebViewListener.onLinkClick("https://www.youth-info.example/nutzungsbedingungen-app");
        }
    }

    @OnClick(R.id.tv_no_password)
    protected void onClickedNoPassword() {
        if (isAdded()) {
            Card360Application.getInstance().sendAnalyticsEvent("event", "forgot_username_or_password");
            if (onOpenWebViewListener != null)

                onOpenWebViewListener.onLinkClick(" https://www.youth-info.example/passwort-vergessen");
        }
    }

    @OnClick(R.id.tv_no_credentials)
    protected void onClickedNoCredentials() {
        if (isAdded()) {
            Card360Application.getInstance().sendAnalyticsEvent("event", "no_log_in_data_but_old_card");
            // The only link handler that falls back to the activity. It succeeds only when the
            // activity implements OnOpenWebViewListener; otherwise the cast exception is printed.
            if (onOpenWebViewListener == null) {
                try {
                    onOpenWebViewListener = (OnOpenWebViewListener) getActivity();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            if (onOpenWebViewListener != null) {
                onOpenWebViewListener.onLinkClick("https://www.youth-info.example/keine-zugangsdaten");
            }

        }
    }

    @OnClick(R.id.btn_submit)
    protected void onClickedDone() {
        // The event is logged before validation, so it also records failed attempts.
        Card360Application.getInstance().sendAnalyticsEvent("event", "activate_aha_card");
        // The cast requires the host to be HomeActivity. The credentials are passed on as plain
        // strings with CardType.Card360.
        if (validateUserInput()) {
            // pass to agb
            ((HomeActivity) getActivity()).openAgbs(etUserId.getText().toString(), etPassword.getText().toString(), CardType.Card360);
        }
    }

    /**
     * Returns false and sets error messages when a field is empty. For example, user "abc" with an
     * empty password sets only the password error; both filled returns true.
     */
    public boolean validateUserInput() {
        if (isValidUserId(etUserId.getText().toString()) && isValidPassword(etPassword.getText().toString())) {
            etUserId.setError(getResources().getString(R.string.error_user_id));
            etPassword.setError(getResources().getString(R.string.error_passwd));
            return false;
        } else if (isValidUserId(etUserId.getText().toString())) {
            etUserId.setError(getResources().getString(R.string.error_user_id));
            return false;
        } else if (isValidPassword(etPassword.getText().toString())) {
            etPassword.setError(getResources().getString(R.string.error_passwd));
            return false;
        }
        return true;
    }

    /**
     * Returns true for an empty or null password, which validateUserInput treats as the error
     * case.
     */
    public boolean isValidPassword(String password) {
        return TextUtils.isEmpty(password);
    }

    /**
     * Returns true for an empty or null user id, which validateUserInput treats as the error case.
     */
    public boolean isValidUserId(String userId) {
        return TextUtils.isEmpty(userId);
    }

    public void setOnOpenWebViewListener(OnOpenWebViewListener onOpenWebViewListener) {
        this.onOpenWebViewListener = onOpenWebViewListener;
    }

    /**
     * Implemented by the host to show a link inside the app.
     */
    interface OnOpenWebViewListener {
        void onLinkClick(String address);
    }

}
