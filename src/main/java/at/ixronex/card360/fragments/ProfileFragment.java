package at.ixronex.card360.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.activities.HomeActivity;
import at.ixronex.card360.adapter.ProfileNotificationAdapter;
import at.ixronex.card360.adapter.ProfileOrganisationsAdapter;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.helper.ConnectivityHelper;
import at.ixronex.card360.models.NotificationSetting;
import at.ixronex.card360.models.Organization;
import at.ixronex.card360.models.User;
import at.ixronex.card360.requests.DeleteOrganizationRequest;
import at.ixronex.card360.requests.EnableDisablePushSettingRequest;
import at.ixronex.card360.requests.UpdateProfileDataRequest;
import at.ixronex.card360.util.AppUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The profile tab of the logged-in user: name, the contact data (each field is saved on its own
 * when it is left or confirmed), the organisations (add through OrganizationsFragment, remove by a
 * long press), the push topics, and the entries privacy, terms, help and logout. Screens open
 * full screen through the Listener; requests run through the HomeActivity that hosts the tab.
 */
public class ProfileFragment extends Fragment implements UpdateProfileDataRequest.Listener,
        DeleteOrganizationRequest.Listener, EnableDisablePushSettingRequest.Listener,
        OrganizationsFragment.ReloadProfileListener, PrivacyPolicySettingsFragment.Listener {

    public interface Listener {
        void onLoadFullScreenFragment(Fragment fragment);

        void onSettingsLinkClicked(String link, String title);

        void onSettingsLinkClickedInOfflineMode(String link, String title);
    }

    private static final String TERMS_LINK = "https://www.youth-info.example/nutzungsbedingungen-app";
    /**
     * The terms page stored with the app, shown when offline. The name must match the stored
     * page exactly, including the umlaut written as a plus the combining mark U+0308.
     */
    private static final String TERMS_OFFLINE_LINK = "file:///android_asset/Datenschutzerkla\u0308rung und Nutzungsbedingungen.html";

    private Listener listener;
    /**
     * The user shown. AppUser hands out copies, so every change made here is stored back
     * through it.
     */
    private User user;

    private TextView tvName;
    private EditText etEmail;
    private EditText etPhone;
    private EditText etStreet;
    private EditText etAddress;
    private LinearLayout llOrganisations;
    private LinearLayout llNotificationSettings;
    /**
     * The text last sent for each field, keyed by the field's id.
     */
    private final Map<Integer, String> sentValues = new HashMap<>();

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        tvName = view.findViewById(R.id.tv_profile_name);
        etEmail = view.findViewById(R.id.et_user_email);
        etPhone = view.findViewById(R.id.et_user_phone);
        etStreet = view.findViewById(R.id.et_user_street);
        etAddress = view.findViewById(R.id.et_user_address);
        llOrganisations = view.findViewById(R.id.ll_profile_organisations);
        llNotificationSettings = view.findViewById(R.id.ll_profile_notification_settings);

        for (EditText editText : new EditText[]{etEmail, etPhone, etStreet, etAddress}) {
            editText.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    saveField(editText);
                }
            });
            editText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveField(editText);
                }
                return false;
            });
        }

        view.findViewById(R.id.tv_profile_add_organisation).setOnClickListener(v -> {
            OrganizationsFragment organizationsFragment = new OrganizationsFragment();
            organizationsFragment.setReloadProfileListener(this);
            listener.onLoadFullScreenFragment(organizationsFragment);
        });
        view.findViewById(R.id.tv_profile_privacy).setOnClickListener(v ->
                listener.onLoadFullScreenFragment(PrivacyPolicySettingsFragment.getInstance(this)));
        view.findViewById(R.id.tv_profile_terms).setOnClickListener(v -> {
            if (ConnectivityHelper.isConnected()) {
                listener.onSettingsLinkClicked(TERMS_LINK, getString(R.string.profile_terms));
            } else {
                listener.onSettingsLinkClickedInOfflineMode(TERMS_OFFLINE_LINK, getString(R.string.profile_terms));
            }
        });
        view.findViewById(R.id.tv_profile_help).setOnClickListener(v ->
                listener.onLoadFullScreenFragment(HelpAndContactFragment.newInstance()));
        view.findViewById(R.id.tv_profile_logout).setOnClickListener(v -> new AlertDialog.Builder(getActivity())
                .setMessage(R.string.profile_logout_question)
                .setPositiveButton(R.string.profile_logout, (dialog, which) -> ((HomeActivity) getActivity()).logout())
                .setNegativeButton(R.string.cancel, null)
                .show());

        fillView();
        return view;
    }

    /**
     * Shows the logged-in user's data again. May be called off the main thread and before the
     * view exists; then, or without a logged-in user, it does nothing.
     */
    public void reloadView() {
        if (getActivity() != null && getView() != null) {
            getActivity().runOnUiThread(this::fillView);
        }
    }

    private void fillView() {
        user = AppUser.getInstance().getLoggedUser();
        if (user == null) {
            return;
        }
        tvName.setText(user.getFullName());
        etEmail.setText(user.getEmail());
        etPhone.setText(user.getPhone());
        etStreet.setText(user.getStreet());
        etAddress.setText(user.getAddress());
        fillOrganisations(user.getOrganizations() != null ? user.getOrganizations() : new ArrayList<>());
        fillList(llNotificationSettings,
                new ProfileNotificationAdapter(getActivity(), user.getNotificationSettings(), this));
    }

    private void fillOrganisations(List<Organization> organizations) {
        fillList(llOrganisations, new ProfileOrganisationsAdapter(getActivity(), organizations));
        for (int i = 0; i < organizations.size(); i++) {
            Organization organization = organizations.get(i);
            llOrganisations.getChildAt(i).setOnLongClickListener(v -> {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.profile_remove_organisation_question, organization.getTitle()))
                        .setPositiveButton(R.string.profile_remove_organisation, (dialog, which) ->
                                ((HomeActivity) getActivity()).addLaunchedRequest(DeleteOrganizationRequest.send(this, organization)))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                return true;
            });
        }
    }

    /**
     * The lists sit in the scrolling page, so their rows are laid out one below the other
     * instead of in a ListView.
     */
    private static void fillList(LinearLayout list, ArrayAdapter<?> adapter) {
        list.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            list.addView(adapter.getView(i, null, list));
        }
    }

    /**
     * Sends the field only when its text differs from the stored value.
     */
    private void saveField(EditText editText) {
        if (user == null || editText.getText().toString().equals(storedValue(user, editText))) {
            return;
        }
        sentValues.put(editText.getId(), editText.getText().toString());
        ((HomeActivity) getActivity()).addLaunchedRequest(UpdateProfileDataRequest.send(this, editText));
    }

    private static String storedValue(User user, EditText editText) {
        String value = null;
        switch (editText.getId()) {
            case R.id.et_user_email:
                value = user.getEmail();
                break;
            case R.id.et_user_phone:
                value = user.getPhone();
                break;
            case R.id.et_user_street:
                value = user.getStreet();
                break;
            case R.id.et_user_address:
                value = user.getAddress();
                break;
        }
        return value == null ? "" : value;
    }

    // region request results; they arrive off the main thread and are dropped once detached

    @Override
    public void onUpdateProfileDataSuccess(EditText editText) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            if (user != null) {
                String value = sentValues.get(editText.getId());
                switch (editText.getId()) {
                    case R.id.et_user_email:
                        user.setEmail(value);
                        break;
                    case R.id.et_user_phone:
                        user.setPhone(value);
                        break;
                    case R.id.et_user_street:
                        user.setStreet(value);
                        break;
                    case R.id.et_user_address:
                        user.setAddress(value);
                        break;
                }
                AppUser.getInstance().setLoggedUser(user);
            }
            Toast.makeText(getActivity(), R.string.profile_saved, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * The field shows the stored value again.
     */
    @Override
    public void onUpdateProfileDataError(EditText editText) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            if (user != null) {
                editText.setText(storedValue(user, editText));
            }
            Toast.makeText(getActivity(), R.string.profile_save_error, Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public void onDeleteOrganization(Organization deletedOrganization) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            if (user == null || user.getOrganizations() == null) {
                return;
            }
            for (Organization organization : new ArrayList<>(user.getOrganizations())) {
                if (organization.getId().equals(deletedOrganization.getId())) {
                    user.getOrganizations().remove(organization);
                }
            }
            AppUser.getInstance().setLoggedUser(user);
            fillOrganisations(user.getOrganizations());
        });
    }

    @Override
    public void onDeleteOrganizationError() {
        showToast(R.string.profile_remove_organisation_error);
    }

    /**
     * The request has succeeded, so the setting takes the value that was asked for: the opposite
     * of the one it had. The list's rows hold the same settings, so the next tap asks for the
     * opposite again.
     */
    @Override
    public void onEnableDisablePushSettingSuccess(int settingId) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            if (user == null) {
                return;
            }
            for (NotificationSetting setting : user.getNotificationSettings()) {
                if (setting.getItemId() == settingId) {
                    setting.setChecked(!setting.isChecked());
                }
            }
            AppUser.getInstance().setLoggedUser(user);
        });
    }

    @Override
    public void onEnableDisablePushSettingError() {
        showToast(R.string.profile_notification_setting_error);
    }

    @Override
    public void onConnectionError() {
        showToast(R.string.offline_message);
    }

    private void showToast(int message) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show());
    }

    // endregion

    /**
     * Organisations may have been added, so the profile is loaded again; HomeActivity then
     * reloads this view.
     */
    @Override
    public void onBackFromOrganizationList() {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).sendUpdateProfile();
        }
    }

    @Override
    public void onFirebaseAnalyticsSwitchStateChanged(boolean enabled) {
        Card360Application.getInstance().getFirebaseAnalytics().setAnalyticsCollectionEnabled(enabled);
    }
}
