/*
 * Renders push-notification settings as list rows, each with a label and a checkbox, reusing row
 * views through a tagged ViewHolder. Tapping an enabled checkbox hides it, shows a progress bar,
 * sends EnableDisablePushSettingRequest for the opposite of the model's checked state, and logs an
 * analytics event for known setting ids. The row's ViewHolder is passed as the request's checkbox
 * callback. When the request ends, the holder posts to its view to set the checkbox to the
 * returned state and swap the progress bar back out. The listener from the constructor is
 * forwarded with every request.
 */
package at.ixronex.card360.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import at.ixronex.card360.R;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.models.NotificationSetting;
import at.ixronex.card360.requests.EnableDisablePushSettingRequest;
import at.ixronex.card360.util.CustomTextViewRegular;

import java.util.List;

public class ProfileNotificationAdapter extends ArrayAdapter<NotificationSetting> {

    /**
     * Setting ids as they appear in NotificationSetting.getItemId(), used only to choose the
     * analytics event name.
     */
    private static final int SETTING_QUEST_24H_NOTIFICATION = 1;
    private static final int SETTING_POINTS_RECEIVED_NOTIFICATION = 2;
    private static final int SETTING_MONTHLY_POINTS_NOTIFICATION = 3;

    /**
     * Forwarded unchanged to each EnableDisablePushSettingRequest.
     */
    private EnableDisablePushSettingRequest.Listener listener;

    public ProfileNotificationAdapter(@NonNull Context context, @NonNull List<NotificationSetting> objects, EnableDisablePushSettingRequest.Listener listener) {
        super(context, R.layout.item_notification_settings, objects);
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;

        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder is stored as the view's tag; otherwise the tag gives back the holder made
        // earlier.
        if(convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_notification_settings, parent, false);
            // The holder keeps the row view so that it can later post UI updates to it from the
            // request callback.
            viewHolder = new ViewHolder(convertView);

            viewHolder.tvLabel = convertView.findViewById(R.id.tv_setting_name);
            viewHolder.cbCheckBox = convertView.findViewById(R.id.cb_notification_setting);
            viewHolder.pbProgressBar = convertView.findViewById(R.id.pb_rewards);

            convertView.setTag(viewHolder);

        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final NotificationSetting item = getItem(position);
        viewHolder.tvLabel.setText(item.getLabel());

        final int itemId = item.getItemId();

        // Disabled settings show a separate drawable and cannot be toggled.
        if (item.isDisabled()){
            viewHolder.cbCheckBox.setButtonDrawable(R.drawable.disabled_checkbox_selector);
            viewHolder.cbCheckBox.setEnabled(false);
        } else{
            // The anonymous listener needs a final reference to the holder.
            final ViewHolder holder = viewHolder;

            viewHolder.cbCheckBox.setButtonDrawable(R.drawable.checkbox_selectable);
            viewHolder.cbCheckBox.setEnabled(true);
            viewHolder.cbCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show progress until the request reports the new state
                    holder.cbCheckBox.setVisibility(View.GONE);
                    holder.pbProgressBar.setVisibility(View.VISIBLE);
                    // The model's state is used, not the checkbox's, because the CheckBox has
                    // already toggled itself when onClick runs; for example, an item stored as
                    // checked sends a request to set it to false.
                    EnableDisablePushSettingRequest.send(listener, itemId, !item.isChecked(), holder);

                    // Ids other than 1, 2 and 3 still send the request but log no analytics event.
                    switch (itemId){
                        case SETTING_QUEST_24H_NOTIFICATION:
                            Card360Application.getInstance().sendAnalyticsEvent("event", "quest_24H_notification");
                            break;
                        case SETTING_POINTS_RECEIVED_NOTIFICATION:
                            Card360Application.getInstance().sendAnalyticsEvent("event", "points_received_notification");
                            break;
                        case SETTING_MONTHLY_POINTS_NOTIFICATION:
                            Card360Application.getInstance().sendAnalyticsEvent("event", "monthly_points_notification");
                            break;
                    }
                }
            });
        }

        // This runs after the click listener is attached, and setChecked does not fire an
        // OnClickListener, so binding a row never sends a request.
        viewHolder.cbCheckBox.setChecked(item.isChecked());

        return convertView;
    }

    /**
     * Serves as the request's checkbox callback, so the result goes to the row that started it.
     */
    public static class ViewHolder implements EnableDisablePushSettingRequest.CheckboxListener{
        CustomTextViewRegular tvLabel;
        CheckBox cbCheckBox;
        ProgressBar pbProgressBar;

        View itemView;

        public ViewHolder(View itemView){
            this.itemView = itemView;
        }

        @Override
        public void onProcessingRequestEnds(final boolean notificationEnabled) {
            // post() runs the update on the view's UI thread, so this callback can be called from
            // a request thread.
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    cbCheckBox.setChecked(notificationEnabled);

                    pbProgressBar.setVisibility(View.GONE);
                    cbCheckBox.setVisibility(View.VISIBLE);
                }
            });
        }
    }

}
