/*
 * Shows a fixed layout with no listeners or state. newInstance takes no arguments, so every
 * instance looks the same.
 */
package at.ixronex.card360.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;

/**
 * First intro page: what the app offers.
 */
public class IntroFragment extends Fragment {

    public static IntroFragment newInstance() {
        return new IntroFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container adds the view itself, so it is not attached here.
        return inflater.inflate(R.layout.fragment_intro, container, false);
    }
}
