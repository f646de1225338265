/*
 * Binds a paged list of notifications to rows, plus one network-state row at the end while
 * hasExtraRow() is true. getItemViewType picks the row type, and onCreateViewHolder and
 * onBindViewHolder both follow it: type 1 is a notification row, type 2 the network-state row. A
 * notification row shows the title, preview text and avatar, and it styles itself as read or
 * unread. Long clicks and clicks on the row go to the listener with the holder's current adapter
 * position.
 */
package at.ixronex.card360.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import at.ixronex.card360.R;
import at.ixronex.card360.models.Notification;
import at.ixronex.card360.pagination.base.BasePagedListAdapter;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

/**
 * The type parameter is only nominal: bindViewHolderNotification casts every item it binds to
 * Notification, so the paged list must hold Notification objects.
 */
public class NotificationsAdapter<T> extends BasePagedListAdapter<T, RecyclerView.ViewHolder> {

    /**
     * Used only to resolve colour resources through ContextCompat when binding.
     */
    private Context context;
    /**
     * Receives the long-click removal requests and the row clicks.
     */
    private onItemClickNotificationAdapterListener listener;

    // callbacks for clicks and long clicks on notification items
    public interface onItemClickNotificationAdapterListener {
        void onRemoveNotificationItem(Notification notification, int position);
        void onListItemClicked(int position);
    }

    public NotificationsAdapter(onItemClickNotificationAdapterListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1 or 2 falls back to a notification row, so an unexpected type
        // still gets a usable holder.
        switch (viewType) {
            case 1:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
                return new ViewHolderNotification(v1);
            case 2:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_network_state, parent, false);
                return new ViewHolderNetworkState(view);
            default:
                v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
                return new ViewHolderNotification(v1);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type comes from the same method the RecyclerView used when it created this holder,
        // so the cast done in each bind method matches the holder class.
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            bindViewHolderNotification(holder, position);
        } else if(viewType == 2) {
            bindViewHolderNetworkState(holder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // the last row shows the network state while more items are loading
        if (hasExtraRow() && position == getItemCount() - 1) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Binds a Notification item to its ViewHolder.
     */
    private void bindViewHolderNotification(RecyclerView.ViewHolder holder1, int position) {
        ViewHolderNotification holder = (ViewHolderNotification) holder1;
        final Notification item = (Notification) getItem(position);
        // Prevent drag on ViewHolders
        holder.slNotificationListItemContainer.setLockDrag(true);
        // custom text views from holder
        holder.tvNotificationTitle.setText(item.getTitle());

        holder.tvNotificationDescription.setText(item.getPreviewText());
        // Both click listeners report the holder's current adapter position at the time of the
        // click.
        holder.llItemLayout.setOnLongClickListener(view -> {
            // NO_POSITION means the row is no longer bound to a valid position, for example while
            // it is being removed, so the long press is ignored rather than reported with a bad
            // index.
            int currentPosition = holder.getAdapterPosition();
            if (currentPosition == RecyclerView.NO_POSITION) {
                return true;
            }
            // call interface method with the selected notification for removal
            listener.onRemoveNotificationItem(item, currentPosition);
            // Returning true consumes the long press, so the row's click does not follow it.
            return true;
        });

        // The avatar URL is passed straight to Picasso, and a failed load shows the mockup avatar.
        loadAvatar(holder.rivNotificationImage, item.getAvatar());

        // Set different UI for the notifications according if they were read or unread
        if (!item.wasRead()) {
            // ViewHolder's title text
            holder.tvNotificationTitle.setTextColor(ContextCompat.getColor(context, R.color.blue));
            // ViewHolder's unread indicator
            holder.rivUnreadNotificationIndicator.setVisibility(View.VISIBLE);
            // ViewHolder's bottom border color
            holder.notificationItemBottom.setBackgroundColor(ContextCompat.getColor(context, R.color.blue));
        } else {
            // ViewHolder's title text color state
            holder.tvNotificationTitle.setTextColor(ContextCompat.getColor(context, R.color.dark_grey));
            // ViewHolder's unread indicator visibility state
            holder.rivUnreadNotificationIndicator.setVisibility(View.GONE);
            // ViewHolder's bottom border color
            holder.notificationItemBottom.setBackgroundColor(ContextCompat.getColor(context, R.color.black_transparent));
        }
        // This listener is set again on every bind, so it replaces any listener left over from an
        // earlier bind of this holder.
        holder.llItemLayout.setOnClickListener(view -> {
            int currentPosition = holder.getAdapterPosition();
            if (currentPosition != RecyclerView.NO_POSITION) {
                listener.onListItemClicked(currentPosition);
            }
        });
    }

    /**
     * fit() sizes the image to the ImageView's measured bounds and centerCrop() fills them, so
     * avatars with any aspect ratio fill the same square area.
     */
    private void loadAvatar(ImageView imageView, String url) {
        Picasso.get().load(url)
                .error(R.drawable.mockup_avatar)
                .fit().centerCrop()
                .into(imageView);
    }

    /**
     * Looks up each child view once when the holder is created, so binding does no further
     * findViewById calls.
     */
    public static class ViewHolderNotification extends RecyclerView.ViewHolder {
        SwipeRevealLayout slNotificationListItemContainer;
        ImageView rivNotificationImage;
        TextView tvNotificationTitle;
        TextView tvNotificationDescription;
        LinearLayout llItemLayout;
        RoundedImageView rivUnreadNotificationIndicator;
        View notificationItemBottom;

        public ViewHolderNotification(View itemView) {
            super(itemView);
            this.rivNotificationImage = itemView.findViewById(R.id.riv_notification_image);
            this.tvNotificationTitle = itemView.findViewById(R.id.ctvbsb_title);
            this.tvNotificationDescription = itemView.findViewById(R.id.ctvr_message);
            this.slNotificationListItemContainer = itemView.findViewById(R.id.sl_notification_list_item_container);
            this.llItemLayout = itemView.findViewById(R.id.ll_item_layout);
            this.rivUnreadNotificationIndicator = itemView.findViewById(R.id.riv_unread_notification_indicator);
            this.notificationItemBottom = itemView.findViewById(R.id.notification_item_bottom);
        }
    }
}
