/*
 * Renders organizations as rows for a profile list in the organization_view layout. A row view is
 * reused through a ViewHolder kept as its tag, and each bind sets the logo opacity, text colours,
 * title, city and the Picasso-loaded logo.
 */
package at.ixronex.card360.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import at.ixronex.card360.R;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.models.Organization;
import at.ixronex.card360.util.CustomTextViewBloggerSansBold;
import at.ixronex.card360.util.CustomTextViewRegular;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ProfileOrganisationsAdapter extends ArrayAdapter<Organization> {

    public ProfileOrganisationsAdapter(@NonNull Context context, @NonNull List<Organization> objects) {
        super(context, R.layout.organization_view, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ViewHolder viewHolder;

        // A new row is inflated only when no recycled view is offered; after that, the holder from
        // the tag saves repeated findViewById calls.
        if(convertView == null){

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.organization_view, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.ivOrganisationLogo = convertView.findViewById(R.id.iv_logo);
            viewHolder.ctvbsbOrganisationName = convertView.findViewById(R.id.tv_organisation_name);
            viewHolder.ctvrOrganisationContactInfo = convertView.findViewById(R.id.tv_organisation_contact);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        Organization item = getItem(position);

        // Opacity and text colours are set on every bind, so each row starts fully opaque with
        // black text whatever state the reused view was in.
        viewHolder.ivOrganisationLogo.setAlpha(1.0f);
        viewHolder.ctvbsbOrganisationName.setTextColor(ContextCompat.getColor(Card360Application.getInstance(), R.color.black));
        viewHolder.ctvrOrganisationContactInfo.setTextColor(ContextCompat.getColor(Card360Application.getInstance(), R.color.black));

        viewHolder.ctvbsbOrganisationName.setText(item.getTitle());
        viewHolder.ctvrOrganisationContactInfo.setText(item.getCity());

        // A null or empty logo becomes null because Picasso throws on an empty path but accepts
        // null, which leaves the view without a loaded logo.
        String url = null;
        if (item.getLogo() != null && !item.getLogo().isEmpty()) {
            url = item.getLogo();
        }

        Picasso.get().load(url)
                .into(viewHolder.ivOrganisationLogo);

        return convertView;
    }

    /**
     * Only caches the three views this adapter binds; it holds no click handling.
     */
    private static class ViewHolder{

        ImageView ivOrganisationLogo;
        CustomTextViewBloggerSansBold ctvbsbOrganisationName;
        CustomTextViewRegular ctvrOrganisationContactInfo;

    }
}
