/*
 * Collects notification events and reports them to the web service in batches. Events are
 * persisted in a SharedPreferences-backed cache held in static state, so every instance shares it
 * and it outlives the process. Each track call adds an event and calls invalidate. Invalidate
 * reports at once if the cache holds at least two events or the cool-down has passed; otherwise it
 * schedules a delayed report on the main looper. dumpCache sends the pending events and removes
 * them only after a successful callback.
 */
package com.melvitra.customerportal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class NotificationTracker implements Tracking {

    private static final String TAG = "NotificationTracker";

    /**
     * Scheduling goes through the main looper. The delayed runner is always removed before
     * invalidate posts it again, so only one delayed report stays queued.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static TrackingCache cache;
    private static long lastCacheDump = System.currentTimeMillis();
    /**
     * The cool-down between reports is picked once per process, between 5000 and 9999 ms.
     */
    private static final long CACHE_MIN_DELAY_FOR_REPORT = 5000 + new Random().nextInt(5000);
    private static final int CACHE_THRESHOLD_FOR_IMMEDIATE_REPORT = 2;
    /**
     * Holds the hash codes of events currently being sent, so an overlapping report skips them.
     * Entries are removed in the completion callback whether or not the report succeeded.
     */
    private static final Set<Integer> reportingKeys = Collections.synchronizedSet(new HashSet<Integer>());

    public NotificationTracker(Context context) {
        // The first tracker creates the shared cache. That first construction also calls
        // invalidate, so events persisted earlier get reported or scheduled.
        if (cache == null) {
            cache = new SharedPreferencesTrackingCache(context);
            invalidate();
        }
    }

    @Override
    public void track(Context context, String messageId, String status, String action) {
        Log.e(TAG, "[track] id " + messageId + ", status " + status + ", action " + action + " timestamp " + new Date());

        handler.removeCallbacks(delayedDumpRunner);

        cache.add(new TrackingEvent(messageId, status, action));

        invalidate();
    }

    private static void invalidate() {
        Log.v(TAG, "[invalidate] last dump " + lastCacheDump + " cache: " + cache);
        // dump cache if:
        // - size > X
        // - time > Y ms since last dump
        try {
            handler.removeCallbacks(delayedDumpRunner);

            // Example: cool-down 7000 ms, one cached event, last dump 3000 ms ago. Size 1 is below
            // 2 and the cool-down has not passed, so a report is scheduled a full 7000 ms out. A
            // second event, or the single event 8000 ms after the last dump, takes the else branch
            // and reports now.
            if (cache.size() < CACHE_THRESHOLD_FOR_IMMEDIATE_REPORT && lastCacheDump + CACHE_MIN_DELAY_FOR_REPORT >= System.currentTimeMillis()) {
                Log.v(TAG, "[invalidate] Cache still on cool-down (" + ((lastCacheDump + CACHE_MIN_DELAY_FOR_REPORT - System.currentTimeMillis()) / 1000) + "sec)");
                handler.postDelayed(delayedDumpRunner, CACHE_MIN_DELAY_FOR_REPORT);
            } else {
                Log.v(TAG, "[invalidate] due to " + (cache.size() >= CACHE_THRESHOLD_FOR_IMMEDIATE_REPORT ? "size" : "") + (lastCacheDump + CACHE_MIN_DELAY_FOR_REPORT < System.currentTimeMillis() ? "time" : ""));
                dumpCache();
            }
        } catch (Exception e) {
            Log.e(TAG, "[invalidate] error " + cache, e);
        }
    }

    /**
     * Fires after the scheduled delay and reports whatever is cached, whatever its size or the
     * time since the last dump.
     */
    private static final Runnable delayedDumpRunner = () -> {
        Log.d(TAG, "[watchdog] last dump " + lastCacheDump + " cache: " + cache);
        dumpCache();
    };

    private static void dumpCache() {
        int size = 0;
        try {
            // The timestamp is set first, so even an empty or failed report restarts the
            // cool-down.
            lastCacheDump = System.currentTimeMillis();

            Log.v(TAG, "[dumpCache] Dumping cache " + cache);

            size = cache.size();

            Log.d(TAG, "[dumpCache] Reporting " + size + " events...");

            // Only the events sent leave the cache: those tracked meanwhile wait for the next report.
            final List<TrackingEvent> events = cache.get();
            final CustomerPortalWebservice webService = CustomerPortalBuilder.internal().webService();
            // add returns false for a hash code that is already in flight, so that event is
            // dropped from this batch. The remaining events are marked as in flight.
            for (Iterator<TrackingEvent> it = events.iterator(); it.hasNext(); ) {
                if (!reportingKeys.add(it.next().hashCode())) {
                    it.remove();
                }
            }
            // If every event was already in flight, nothing is left and no request is made.
            if (events.isEmpty()) {
                return;
            }
            webService.track(events, new CustomerPortalWebservice.OnCompleteListener() {
                @Override public void onComplete(boolean success) {
                    if (success) {
                        // Only a successful report deletes the sent events, by their hash-code
                        // keys. After a failure they stay cached for a later report.
                        cache.remove(events);
                    }
                    for (TrackingEvent event : events) {
                        reportingKeys.remove(event.hashCode());
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "[dumpCache] Error dumping cache " + size, e);
        }
        Log.v(TAG, "[dumpCache] Cache dumped..." + size);
    }

    /**
     * Stores each event as Gson JSON under its hash code. Every entry in this preferences file
     * counts toward size and get.
     */
    private static class SharedPreferencesTrackingCache implements TrackingCache {

        final Gson gson = new Gson();
        final SharedPreferences sharedPreferences;

        SharedPreferencesTrackingCache(Context context) {
            this.sharedPreferences = context.getSharedPreferences("cloud-messaging-tracking-cache", Context.MODE_PRIVATE);
        }

        @Override public void add(TrackingEvent event) {
            // Events with equal hash codes share a key, so adding one overwrites the stored event
            // instead of creating a second entry.
            final String key = String.valueOf(event.hashCode());
            final String json = gson.toJson(event);
            Log.i(TAG, "Caching " + key + ", " + json);
            sharedPreferences.edit().putString(key, json).apply();
        }

        @Override public int size() {
            return sharedPreferences.getAll().size();
        }

        @Override public boolean isEmpty() {
            return sharedPreferences.getAll().isEmpty();
        }

        @Override public List<TrackingEvent> get() {
            List<TrackingEvent> trackingEvents = new ArrayList<>();
            for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
                // Entries that are not strings cannot be decoded as events, so they are logged and
                // skipped.
                if (entry.getValue() instanceof String) {
                    trackingEvents.add(gson.fromJson((String) entry.getValue(), TrackingEvent.class));
                } else {
                    Log.w(TAG, "fail " + entry.getKey() + ", " + entry.getValue());
                }
            }
            return trackingEvents;
        }

        @Override public void clear() {
            sharedPreferences.edit().clear().apply();
        }

        @Override public void remove(List<TrackingEvent> events) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (TrackingEvent event : events) {
                editor.remove(String.valueOf(event.hashCode()));
            }
            editor.apply();
        }

    }

    interface TrackingCache {

        void add(TrackingEvent event);

        int size();

        boolean isEmpty();

        List<TrackingEvent> get();

        void clear();

        void remove(List<TrackingEvent> events);

    }

}
