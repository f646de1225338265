/*
 * Shows a fixed ticket card layout as a pager page and reports a screen view each time the page
 * becomes visible to the user; isVerified always answers false.
 */
package at.ixronex.card360.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.application.Card360Application;

public final class VVVTicketCardFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_card_vvv_ticket, container, false);
    }

    public boolean isVerified() {
        return false;
    }

    /**
     * The pager calls this with true when the page becomes visible, and the screen name is logged
     * only then, not when the page is hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Card360Application.getInstance().sendAnalyticsEvent("screen", "vvv");
            // use this for new updated Google Analytics
            Card360Application.getInstance().getFirebaseAnalytics().setCurrentScreen(getActivity(), "vvv", null);

        }
    }

}
