/*
 * Shows one notification on its own screen, from a Notification passed in the arguments under the
 * key NOTIFICATION. It fills in the header and item titles, the sender organisation and the
 * description, and loads an avatar image with Picasso. A more-information view is shown only when
 * the notification has a link, and tapping it hands that link to the Listener. Creating the view
 * also sends an analytics event.
 */
package at.ixronex.card360.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.models.Notification;
import at.ixronex.card360.util.CustomTextViewBloggerSansBold;
import at.ixronex.card360.util.CustomTextViewRegular;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

public class NotificationsDetailsFragment extends Fragment {
    private Notification notification;
    private Listener listener;

    public interface Listener {
        void onMoreInformationClicked(String url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications_details, container, false);
        ButterKnife.bind(this, view);

        Bundle bundle = getArguments();

        // The arguments must carry the notification. Without them, notification stays null and the
        // first use below throws.
        if (bundle != null) {
            notification = (Notification) bundle.getSerializable("NOTIFICATION");
        }

        CustomTextViewBloggerSansBold headerTitle = view.findViewById(R.id.ctvb_header_title);
        TextView ctvbsbNotificationItemTitle = view.findViewById(R.id.ctvbsb_notification_item_title);
        CustomTextViewRegular ctvrNotificationItemOrganisation = view.findViewById(R.id.ctvr_notification_item_organisation);
        TextView tvNotificationItemDesription = view.findViewById(R.id.tv_notification_item_desription);
        ImageView notificationAvatar = view.findViewById(R.id.riv_notification_image);
        CustomTextViewBloggerSansBold moreInformationTextView = view.findViewById(R.id.ctvbsb_more_information);

        // A null or empty link hides the view and sets no click listener, so the Listener is never
        // called for it.
        if (notification.getLink() == null || notification.getLink().isEmpty()) {
            moreInformationTextView.setVisibility(View.GONE);
        } else {
            moreInformationTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // listener is read at click time, so setListener may still be called after the
                    // view is built.
                    if (listener != null) {
                        listener.onMoreInformationClicked(notification.getLink());
                    }
                }
            });
        }
        ctvbsbNotificationItemTitle.setText(notification.getTitle());
        headerTitle.setText(notification.getTitle());
        ctvrNotificationItemOrganisation.setText(notification.getSenderOrganization());
        tvNotificationItemDesription.setText(notification.getDescription());
        loadAvatar(notificationAvatar, notification.getAvatar());

        Card360Application.getInstance().sendAnalyticsEvent("event", "detail_notifications");

        return view;
    }

    /**
     * Picasso shows the placeholder until the image arrives. fit waits for the ImageView's
     * measured size to scale the image, and centerCrop fills that size by cropping the overflow.
     */
    private void loadAvatar(ImageView notificationAvatar , String avatar) {
        Picasso.get()
                .load(avatar)
                .placeholder(R.drawable.mockup_avatar)
                .fit().centerCrop()
                .into(notificationAvatar);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @OnClick(R.id.iv_back_button)
    void onBackClick() {
        getActivity().onBackPressed();
    }
}
