/*
 * Tracks elapsed time with two one-shot timers that start when the service is created. After 22
 * days a notification is shown that opens HomeActivity, and after 30 days the 30-days-offline flag
 * is set through SharedPreferencesHelper. Each TimerTask runs on its Timer's own thread and only
 * posts an empty Message to a Handler, which does the actual work. Destroying the service clears
 * the flag and cancels both timers, so a later creation counts from zero again.
 */
package at.ixronex.card360.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import at.ixronex.card360.R;
import at.ixronex.card360.activities.HomeActivity;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.helper.SharedPreferencesHelper;

import java.util.Timer;
import java.util.TimerTask;

public class OfflineDaysCounterService extends Service {

    /**
     * Set in onCreate to the service itself; the notification handler uses it for the builder and
     * for string resources.
     */
    private Context mContext;
    private static final String TAG = OfflineDaysCounterService.class.getSimpleName();

    /**
     * The L suffix keeps the math in long; 30 days is 2,592,000,000 ms, which would overflow int
     * (max 2,147,483,647). 22 days comes to 1,900,800,000 ms.
     */
    private static final long OFFLINE_NOTIFICATION_DELAY = 1000L * 60 * 60 * 24 * 22; // 22 days
    private static final long OFFLINE_30_DAYS_DELAY = 1000L * 60 * 60 * 24 * 30; // 30 days

    /**
     * Each Timer owns its own background thread, and both are cancelled in onDestroy.
     */
    private Timer timer;
    private Timer thirtyDayTimer;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is meant to be started, not bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.timer = new Timer();
        this.thirtyDayTimer = new Timer();
        mContext = this;
        // The timers must be created before this call, because startService schedules on both.
        this.startService();
    }

    private void startService() {
        // schedule with only a delay runs once, so each task fires at most once per service
        // lifetime.
        this.timer.schedule(new mainTask(), OFFLINE_NOTIFICATION_DELAY);
        this.thirtyDayTimer.schedule(new mainTask1(), OFFLINE_30_DAYS_DELAY);
    }

    private class mainTask extends TimerTask {

        @Override
        public void run() {
            // The message carries no data; only its arrival matters.
            notificationHandler.sendMessage(new Message());
        }
    }

    private class mainTask1 extends TimerTask {
        @Override
        public void run() {
            offline30DaysHandler.sendMessage(new Message());
        }
    }

    /**
     * Handler() with no Looper binds to the thread constructing the service, so handleMessage runs
     * there rather than on the Timer thread.
     */
    private final Handler notificationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            Log.i(TAG,"Show Offline notification");

            Intent intent = new Intent(Card360Application.getInstance().getApplicationContext(),HomeActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity and clears anything above
            // it, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            final PendingIntent pendingIntent = PendingIntent.getActivity(Card360Application.getInstance().getApplicationContext(), 0,
                    intent, 0);


            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(mContext)
                            .setSmallIcon(R.drawable.aha_icon)
                            .setContentTitle(mContext.getResources().getString(R.string.notification_offline_title))
                            .setContentText(mContext.getResources().getString(R.string.notification_offline_message_short))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(mContext.getResources().getString(R.string.notification_offline_message_long)));

            mBuilder.setContentIntent(pendingIntent);

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Fixed id 1, so a repeated notify replaces the earlier notification instead of adding
            // another.
            mNotificationManager.notify(1, mBuilder.build());
        }
    };

    private final Handler offline30DaysHandler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            Log.i(TAG,"30 days offline");
            // Persisted through SharedPreferencesHelper, so the flag outlives the service until
            // onDestroy resets it.
            SharedPreferencesHelper.set30DaysOffline(true);
        }
    };

    @Override
    public void onDestroy() {
        Log.i(TAG,"reset 30 days offline");
        SharedPreferencesHelper.set30DaysOffline(false);
        // cancel discards pending tasks and ends the timer thread; a task that is already running
        // may still finish.
        this.timer.cancel();
        this.thirtyDayTimer.cancel();

        super.onDestroy();
    }
}
