/*
 * Lists organizations from OrganizationsRequest, which is sent as soon as the view is created, and
 * reacts to the adapter adding one. The fragment is its own adapter listener: sending an add
 * request shows a progress overlay, and finishing hides it, asks the host to reload the profile
 * and, given a customer number, shows a dialog whose OK leaves the screen. Request callbacks post
 * view changes with runOnUiThread and return early once the fragment is detached. Detaching also
 * notifies the ReloadProfileListener.
 */
package at.ixronex.card360.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.ixronex.card360.R;
import at.ixronex.card360.adapter.OrganizationsAdapter;
import at.ixronex.card360.models.Organization;
import at.ixronex.card360.requests.OrganizationsRequest;

import java.io.IOException;
import java.util.List;

public class OrganizationsFragment extends Fragment implements OrganizationsAdapter.Listener, OrganizationsRequest.Listener {

    private RecyclerView mRecyclerView;
    private FrameLayout flProgressBar;

    /**
     * Holds this fragment, set in the constructor, and is handed to every adapter created in
     * onOrganizations.
     */
    private OrganizationsAdapter.Listener organizationsAdapterListener;

    /**
     * onAddOrganizationRequestFinished calls it without a null check, so the host must set it
     * before an organization can be added; onDetach checks for null.
     */
    private ReloadProfileListener reloadProfileListener;

    public OrganizationsFragment() {
        this.organizationsAdapterListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_organizations, container, false);
        mRecyclerView = rootView.findViewById(R.id.rv_organizations_list);
        flProgressBar = rootView.findViewById(R.id.fl_progress);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        try {
            // An IOException is only printed, and the view is still returned.
            OrganizationsRequest.send(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host is told on every detach, whether or not an organization was added.
        if (reloadProfileListener != null) reloadProfileListener.onBackFromOrganizationList();
    }

    public interface ReloadProfileListener {
        void onBackFromOrganizationList();
    }

    public void setReloadProfileListener(ReloadProfileListener reloadProfileListener) {
        this.reloadProfileListener = reloadProfileListener;
    }

    @Override
    public void onSendAddOrganizationRequest() {
        flProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAddOrganizationRequestFinished(String customerNumberString) {
        flProgressBar.setVisibility(View.GONE);
        reloadProfileListener.onBackFromOrganizationList();
        // TextUtils.isEmpty treats null and "" alike, so no customer number means no dialog.
        if (!TextUtils.isEmpty(customerNumberString)) showAddOrganizationInformationDialog(customerNumberString);
    }

    private void showAddOrganizationInformationDialog(String customerNumberString) {

        if (getActivity() == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.add_organization_dialog_title);
        builder.setMessage(getString(R.string.adding_organization_dialog_message, customerNumberString));
        builder.setNeutralButton(R.string.ok, (dialogInterface, i) -> {
            // Checked again because the dialog can be tapped after the fragment has lost its
            // activity.
            if (getActivity() != null) getActivity().onBackPressed();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onOrganizations(List<Organization> organizations) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            // A new adapter per result replaces whatever list was shown before.
            OrganizationsAdapter adapter = new OrganizationsAdapter(OrganizationsFragment.this.getActivity(), organizations);
            adapter.setListener(OrganizationsFragment.this.organizationsAdapterListener);
            mRecyclerView.setAdapter(adapter);
            flProgressBar.setVisibility(View.GONE);
        });
    }

    @Override
    public void onOrganizationsError() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> flProgressBar.setVisibility(View.GONE));
    }

}
