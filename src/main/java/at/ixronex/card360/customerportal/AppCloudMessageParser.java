/*
 * Adapts the shared cloud-message parser for this app: an opened message starts SplashActivity,
 * and every notification goes out through one fixed publisher whatever its category.
 */
package at.ixronex.card360.customerportal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import at.ixronex.card360.R;
import at.ixronex.card360.activities.SplashActivity;

import com.melvitra.customerportal.AbstractCloudMessageParser;
import com.melvitra.notification.Notifications;

public class AppCloudMessageParser extends AbstractCloudMessageParser {

    public AppCloudMessageParser(Context context) {
        // The false flag goes to the base parser, which defines what it means.
        super(context, false);
    }

    @Override
    protected Intent getReceiverActivityIntent(Context context) {
        return new Intent(context, SplashActivity.class);
    }

    @Override
    protected Notifications.Publisher getNotificationPublisher(String cloudCategory, Notifications.Publisher defaultPublisher) {
        // Both arguments are ignored, so every cloud category shares the same channel, importance,
        // small icon and color.
        return Notifications.publisher(getContext(),
                "aha plus",
                "aha",
                "Channel Id",
                NotificationManager.IMPORTANCE_DEFAULT,
                R.drawable.ic_noticication,
                R.color.white);
    }
}
