package at.ixronex.card360.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.helper.SharedPreferencesHelper;

/**
 * Second intro page: asks whether the app may send push notifications. "Yes" is the activity's
 * action; declining here stores the refusal and leaves the intro the same way.
 */
public class IntroNotificationFragment extends Fragment {

    public static IntroNotificationFragment newInstance() {
        return new IntroNotificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_notification, container, false);
        view.findViewById(R.id.action_no).setOnClickListener(v -> onClickedNo());
        return view;
    }

    private void onClickedNo() {
        SharedPreferencesHelper.storePushNotificationConsent(false);
        ((IntroActivity) getActivity()).proceedToMain();
    }
}
