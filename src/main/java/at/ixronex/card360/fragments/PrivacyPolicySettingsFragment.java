/*
 * Privacy settings screen with two switches: analytics consent and push-notification consent. Each
 * switch starts from the value stored in SharedPreferencesHelper and stores every change.
 * Analytics changes are also passed to the optional Listener, while push changes register or
 * unregister push at once. Opening the view logs a screen event, and the back arrow, bound through
 * ButterKnife, triggers the activity's back handling.
 */
package at.ixronex.card360.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.helper.SharedPreferencesHelper;

import butterknife.ButterKnife;
import butterknife.OnClick;

public final class PrivacyPolicySettingsFragment extends Fragment {

    interface Listener {
        void onFirebaseAnalyticsSwitchStateChanged(boolean enabled);
    }

    /**
     * The listener is set on the instance, not stored in arguments, so a fragment recreated by the
     * system has none; the change handler checks for null.
     */
    public static PrivacyPolicySettingsFragment getInstance(Listener listener) {
        PrivacyPolicySettingsFragment fragment = new PrivacyPolicySettingsFragment();
        fragment.setListener(listener);
        return fragment;
    }

    private Listener listener;

    private void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_privacy_policy_settings, container, false);
        ButterKnife.bind(this, rootView);

        // The screen is reported both as a custom event and as Firebase Analytics' current screen.
        Card360Application.getInstance().sendAnalyticsEvent("screen", "Datenschutz");
        Card360Application.getInstance().getFirebaseAnalytics().setCurrentScreen(getActivity(), "Datenschutz", null);

        Switch swFirebaseAnalytics = rootView.findViewById(R.id.sw_firebase_analytics);
        Switch swPushNotifications = rootView.findViewById(R.id.sw_push_notifications);
        // Stored values are applied before the listeners are attached, so restoring them neither
        // re-stores consent nor triggers push registration.
        swFirebaseAnalytics.setChecked(SharedPreferencesHelper.getStoredFireBaseAnalyticsConsent());
        swPushNotifications.setChecked(SharedPreferencesHelper.getStoredPushNotificationConsent());
        swFirebaseAnalytics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesHelper.storeFireBaseAnalyticsConsent(isChecked);
                if (listener != null) {
                    listener.onFirebaseAnalyticsSwitchStateChanged(isChecked);
                }
            }
        });
        swPushNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesHelper.storePushNotificationConsent(isChecked);

                // Push registration follows the switch immediately. Analytics consent is stored
                // here and handed to the listener.
                if (isChecked) {
                    Card360Application.getInstance().push().registration().register();
                } else {
                    Card360Application.getInstance().push().registration().unregister();
                }

            }
        });

        return rootView;
    }

    @OnClick(R.id.iv_back_button)
    void onBackClick() {
        // Back handling is left to the host activity.
        this.getActivity().onBackPressed();
    }

}
