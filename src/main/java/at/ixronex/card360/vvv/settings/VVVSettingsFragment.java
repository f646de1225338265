/*
 * Shows the settings screen, binds its views with ButterKnife and forwards each button click to
 * its own presenter. The fragment attaches itself to the presenter in onResume and detaches in
 * onPause, so logout results are shown only while it is resumed. Results that arrive in between
 * are replayed on the next resume. On success it shows a toast, navigates back and notifies the
 * listener given to newInstance.
 */
package at.ixronex.card360.vvv.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.models.Card;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

/**
 * A simple {@link Fragment} subclass.
 */
public class VVVSettingsFragment extends Fragment implements VVVSettingsContract.View {

    private final static String TAG = "VVVSettingsFragment";

    /**
     * Notified once logout has succeeded, after the toast and back navigation have been triggered.
     */
    public interface LogoutListener{
        void onLogoutSuccess();
    }

    /**
     * Created with the fragment, so newInstance can hand it the card before any view exists; each
     * fragment owns a separate presenter.
     */
    private final VVVSettingsContract.Presenter presenter = VVVSettingsPresenter.get();

    @BindView(R.id.group_contact)
    protected View contactContainer;
    @BindView(R.id.group_feedback)
    protected View feedbackContainer;
    @BindView(R.id.group_info)
    protected View infoContainer;
    @BindView(R.id.group_clevvver)
    protected View clevvverContainer;
    @BindView(R.id.group_privacy)
    protected View privacyContainer;
    @BindView(R.id.group_imprint)
    protected View imprintContainer;
    @BindView(R.id.group_logout)
    protected View logoutContainer;
    @BindView(R.id.progress)
    protected View progress;

    /**
     * Set only by newInstance; stays null when the fragment is built through the empty
     * constructor, a case showLogoutSuccess tolerates.
     */
    private LogoutListener listener;

    private Unbinder unbinder;

    public VVVSettingsFragment() {
        // Required empty public constructor
    }

    public static VVVSettingsFragment newInstance(Card card, LogoutListener listener) {

        VVVSettingsFragment fragment = new VVVSettingsFragment();

        fragment.presenter.setCard(card);
        fragment.listener = listener;

        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_vvv_settings, container, false);
        // Kept so onDestroyView can clear the bindings and click listeners created here.
        unbinder = ButterKnife.bind(this, view);

        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding twice throws, so the reference is cleared after the first call.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaching may immediately replay a logout outcome that arrived while the fragment was
        // paused.
        presenter.takeView(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on, presenter callbacks record outcomes instead of touching this fragment.
        presenter.dropView();
    }

    @Override
    public void showLogoutSuccess() {

        Toast.makeText(getContext(), getString(R.string.vvv_settings_logout_success), Toast.LENGTH_LONG).show();

        if (getActivity() != null) {
            getActivity().onBackPressed();
        }

        // The listener, when set, is called even when no activity is attached and back navigation
        // was skipped.
        if (listener != null) {
            listener.onLogoutSuccess();
        }

    }

    @Override
    public void showLogoutFailed(Integer errorCode, String message) {

        // Title and message come from string resources; the dialog has a single OK button that
        // only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.vvv_settings_logout_failed_title));
        builder.setMessage(getString(R.string.vvv_settings_logout_failed_message));
        builder.setPositiveButton(getString(android.R.string.ok), null);
        builder.show();

    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        // GONE rather than INVISIBLE, so the indicator takes no layout space while hidden.
        progress.setVisibility(View.GONE);
    }

    /*
    BUTTONS
     */

    @OnClick(R.id.out_contact)
    protected void onClickedContact(View v) { presenter.openContact(); }

    @OnClick(R.id.out_feedback)
    protected void onClickedFeedback(View v) { presenter.openFeedback(); }

    /**
     * The mail entry opens the same feedback email as the feedback entry.
     */
    @OnClick(R.id.out_mail)
    protected void onClickedMail(View v) { presenter.openFeedback(); }

    @OnClick(R.id.out_info)
    protected void onClickedInfo(View v) { presenter.openInfo(); }

    @OnClick(R.id.out_clevvver)
    protected void onClickedClevvver(View v) { presenter.openClevvverApp(); }

    @OnClick(R.id.out_privacy)
    protected void onClickedPrivacy(View v) { presenter.openPrivacy(); }

    @OnClick(R.id.out_imprint)
    protected void onClickedImprint(View v) { presenter.openImprint(); }

    @OnClick(R.id.out_logout)
    protected void onClickedLogout(View v) { presenter.logout(); }

    @OnClick(R.id.action_back)
    protected void onClickedBack(View v) { if (getActivity() != null) { getActivity().onBackPressed(); } }

}
