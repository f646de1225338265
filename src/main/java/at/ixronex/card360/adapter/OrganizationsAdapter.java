/*
 * Shows a list of organizations, and tapping a row asks the server to add that organization. The
 * click first notifies the listener, then sends AddOrganizationRequest with this adapter as its
 * callback. Each result callback switches to the UI thread through the hosting HomeActivity and
 * reports to the listener's onAddOrganizationRequestFinished, with a success message or with null
 * after an error toast. setListener must be called before any row is clicked, and the context must
 * be a HomeActivity.
 */
package at.ixronex.card360.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.ixronex.card360.R;
import at.ixronex.card360.activities.HomeActivity;
import at.ixronex.card360.models.Organization;
import at.ixronex.card360.requests.AddOrganizationRequest;
import at.ixronex.card360.util.CustomTextViewBloggerSansBold;
import at.ixronex.card360.util.CustomTextViewRegular;

import com.squareup.picasso.Picasso;

import java.util.List;

public class OrganizationsAdapter extends RecyclerView.Adapter<OrganizationsAdapter.OrganizationViewHolder> implements AddOrganizationRequest.Listener {

    /**
     * Lets the host show progress when a request starts and react when it ends; a null message
     * means the request failed.
     */
    public interface Listener {
        void onSendAddOrganizationRequest();
        void onAddOrganizationRequestFinished(String successMsg);
    }

    /**
     * The caller's list is stored as given, so item count and binding always read its current
     * contents.
     */
    private final List<Organization> organizations;
    private final Context context;
    /**
     * Null until setListener is called, and both the click handler and the request callbacks call
     * it without a null check.
     */
    private Listener listener;

    public OrganizationsAdapter(Context context, List<Organization> organizations) {
        this.context = context;
        this.organizations = organizations;
    }

    @NonNull
    @Override
    public OrganizationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.organization_view, parent, false);
        return new OrganizationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull OrganizationViewHolder holder, int position) {
        holder.ctvbsbOrganisationName.setText(organizations.get(position).getTitle());
        holder.ctvrOrganisationContactInfo.setText(organizations.get(position).getCity());

        // A null or empty logo is turned into null because Picasso rejects an empty path but
        // accepts null, which leaves the image without a loaded logo.
        String url = null;
        if (organizations.get(position).getLogo() != null && !organizations.get(position).getLogo().isEmpty()) {
            url = organizations.get(position).getLogo();
        }

        Picasso.get().load(url)
                .into(holder.ivOrganisationLogo);

        // The lambda captures the position from bind time, and that position selects the
        // organization that is sent.
        holder.llOrganizationItem.setOnClickListener(view -> {
            listener.onSendAddOrganizationRequest();
            AddOrganizationRequest.send(this, organizations.get(position));
        });

    }

    @Override
    public int getItemCount() {
        return organizations.size();
    }

    public class OrganizationViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llOrganizationItem;
        ImageView ivOrganisationLogo;
        CustomTextViewBloggerSansBold ctvbsbOrganisationName;
        CustomTextViewRegular ctvrOrganisationContactInfo;

        public OrganizationViewHolder(View itemView) {
            super(itemView);
            this.llOrganizationItem = itemView.findViewById(R.id.ll_organization_item);
            this.ivOrganisationLogo = itemView.findViewById(R.id.iv_logo);
            this.ctvbsbOrganisationName = itemView.findViewById(R.id.tv_organisation_name);
            this.ctvrOrganisationContactInfo = itemView.findViewById(R.id.tv_organisation_contact);
        }
    }

    @Override
    public void onAddOrganization(String successMsg) {
        ((HomeActivity)context).runOnUiThread(() -> listener.onAddOrganizationRequestFinished(successMsg));
    }

    @Override
    public void onConnectionError() {
        // A connection error gets the same toast and null result as a server-side error.
        onAddOrganizationError();
    }

    @Override
    public void onAddOrganizationError() {
        ((HomeActivity)context).runOnUiThread(() -> {
            Toast.makeText(context, R.string.add_organization_error, Toast.LENGTH_SHORT).show();
            // Passing null tells the listener that no organization was added.
            listener.onAddOrganizationRequestFinished(null);
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
