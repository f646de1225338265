package at.ixronex.card360.activation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.activation.manual.ManualActivationFragment;
import at.ixronex.card360.activation.scan.QRCodeActivationFragment;

/**
 * Adds a ticket: the user picks scanning its QR code (QRCodeActivationFragment) or typing its
 * number and the birthday (ManualActivationFragment), and the chosen page covers this one. The
 * page reports a finished activation through onActivationSuccess, which hands it to the caller's
 * callback; backing out of a page leaves the whole activation.
 */
public class ActivationFragment extends Fragment {

    /**
     * Lives only in this field, so a fragment the system recreates from saved state has none.
     */
    private Runnable onActivationSuccess;

    public static ActivationFragment newInstance(Runnable onActivationSuccess) {
        ActivationFragment fragment = new ActivationFragment();
        fragment.onActivationSuccess = onActivationSuccess;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activation, container, false);
        view.findViewById(R.id.iv_back_button).setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.btn_activation_scan).setOnClickListener(v -> showPage(QRCodeActivationFragment.newInstance()));
        view.findViewById(R.id.btn_activation_manual).setOnClickListener(v -> showPage(ManualActivationFragment.newInstance()));
        return view;
    }

    private void showPage(Fragment page) {
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_activation_container, page)
                .commit();
    }

    /**
     * Called by the activation pages once the ticket is stored and active.
     */
    public void onActivationSuccess() {
        if (onActivationSuccess != null) {
            onActivationSuccess.run();
        }
    }
}
