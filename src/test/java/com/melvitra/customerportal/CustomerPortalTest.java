/*
 * Tests the CustomerPortal library against a StubServer: registration, push message display and
 * tracking, and channel settings. setUp clears any portal the app built, resets the session and
 * fixes ANDROID_ID. portal() then builds a fresh instance whose MetaInfo reads the volatile user
 * field and whose state observer appends to states. fcm() builds the messaging service so tests
 * can feed in tokens and messages as Firebase would. Device and user ids are sent as SHA-512 hex,
 * and sha512() recomputes them for comparison. Results arrive on library threads and the main
 * looper, so await() idles the looper and sleeps until its condition holds or 10 seconds pass.
 */
package com.melvitra.customerportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.melvitra.customerportal.CustomerPortal.RegistrationObserver.RegistrationState;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CustomerPortalTest {

    /**
     * Written to ANDROID_ID in setUp; tests compare its SHA-512 hash with what the server
     * received.
     */
    private static final String DEVICE = "4f1c2a9e7b3d5c60";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences where the library keeps its registration state and token, under
     * "state" and "token".
     */
    private final SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Appended to from library threads while the test thread reads it, hence a copy-on-write list.
     */
    private final List<String> states = new CopyOnWriteArrayList<>();
    /**
     * Read by MetaInfo on library threads, so it is volatile to make each test's assignment
     * visible there.
     */
    private volatile String user;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // the app configured its own portal when it started; these tests configure the library
        CustomerPortalBuilder.destroy();
        at.ixronex.card360.TestSession.freshProcess();
        // A fixed ANDROID_ID makes the hashed device id predictable.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    @After
    public void tearDown() {
        CustomerPortalBuilder.destroy();
        server.stop();
    }

    @Test
    public void registersUserThenDeviceAndUnregisters() {
        user = "1001";
        CustomerPortal portal = portal(server.baseUrl() + "portal/", "key");
        portal.registration().register();
        // The token reaches the portal only through the messaging service, as on a device.
        fcm().onNewToken("token-1");
        await(() -> states.contains(RegistrationState.REGISTERED_USER));
        JsonObject recipient = server.getRegistrations().get(0);
        assertEquals(sha512(DEVICE), recipient.get("deviceid").getAsString());
        assertEquals(sha512("1001"), recipient.get("uid").getAsString());
        assertEquals("token-1", recipient.get("registration").getAsString());
        assertEquals("35", recipient.getAsJsonObject("meta").get("sdk").getAsString());
        // The registration state is persisted in the preferences as well as reported to the
        // observer.
        assertEquals("user_registered", store.getString("state", null));

        // Clearing the user and calling update re-registers the device without a uid.
        user = null;
        portal.registration().update();
        fcm().onNewToken("token-2");
        await(() -> states.contains(RegistrationState.REGISTERED_DEVICE));
        // Index 0 now holds the device-only record with the new token.
        recipient = server.getRegistrations().get(0);
        assertFalse(recipient.has("uid"));
        assertEquals("token-2", recipient.get("registration").getAsString());

        portal.registration().unregister();
        await(() -> states.contains(RegistrationState.UNREGISTERED));
        assertTrue(server.getRegistrations().isEmpty());
        // Unregistering removes the stored token along with the server's record.
        assertEquals(null, store.getString("token", null));
        // The full sequence of states that the observer received over register, update and
        // unregister.
        assertEquals(Arrays.asList("registering_user", "user_registered", "registered_updating",
                "device_registered", "unregistered"), states);
    }

    @Test
    public void messageIsShownOpenedDismissedAndTracked() throws Exception {
        portal(server.baseUrl() + "portal/", "key");
        // The first interaction entry, with no name, sets the tap action "openApp"; the named
        // second entry becomes the notification's only button.
        fcm().onMessageReceived(new RemoteMessage.Builder("sender")
                .addData("msgid", "m-1").addData("title", "Neue Prämie").addData("message", "Jetzt einlösen")
                .addData("interaction", "[{\"action\":\"openApp\",\"custom\":{}},{\"name\":\"Show\",\"action\":\"openReward\",\"custom\":{}}]").build());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        await(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification is posted on a channel with id "Channel Id" named "Notifications".
        assertEquals("Channel Id", notification.getChannelId());
        assertEquals("Notifications", manager.getNotificationChannel("Channel Id").getName());
        assertEquals("Neue Prämie", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Jetzt einlösen", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification_fallback, notification.getSmallIcon().getResId());
        assertEquals(1, notification.actions.length);
        // Advances main-looper time by 11 seconds before waiting for the "received" event, so
        // delayed work posted there can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        await(() -> statuses().contains("received"));

        // Sending the content intent starts NotificationProxy, which the test then creates by hand
        // from the recorded intent.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // the proxy hands the tap on and leaves no screen of its own behind
        assertTrue(Robolectric.buildActivity(NotificationProxy.class, shadowOf(app).getNextStartedActivity()).create().get().isFinishing());
        // The proxy forwards to the app's splash screen, with the message id and the tap action as
        // extras.
        Intent target = shadowOf(app).getNextStartedActivity();
        assertEquals("at.ixronex.card360.activities.SplashActivity", target.getComponent().getClassName());
        assertEquals("m-1", target.getStringExtra("com.melvitra.customerportal.notification.MESSAGE_ID"));
        assertEquals("openApp", target.getStringExtra("com.melvitra.customerportal.notification.ACTION"));
        // The delete intent stands for swiping the notification away and should be tracked as
        // "dismissed".
        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        // an event whose report is still under way when the next is tracked may be reported twice
        await(() -> new HashSet<>(statuses()).size() == 3);
        assertEquals(new HashSet<>(Arrays.asList("received", "opened", "dismissed")), new HashSet<>(statuses()));
        // Each tracking event carries the message id as deliveryLabel, the hashed device id, and
        // platform "ANDROID".
        for (JsonObject event : server.getTrackingEvents()) {
            assertEquals("m-1", event.get("deliveryLabel").getAsString());
            assertEquals(sha512(DEVICE), event.get("deviceId").getAsString());
            assertEquals("ANDROID", event.get("platformId").getAsString());
        }
    }

    @Test
    public void channelsAreReadAndWritten() {
        CustomerPortal portal = portal(server.baseUrl() + "portal/", "key");
        List<String> loaded = channels(portal);
        // The server's defaults as loaded; quests starts disabled.
        assertEquals(Arrays.asList("news=true", "rewards=true", "quests=false"), loaded);

        // Only the changed channel is sent, and the server keeps settings per hashed device id.
        portal.channels().setChannelSettings(Collections.singletonList(channel("quests", true)));
        await(() -> server.getChannelSettings(sha512(DEVICE)).equals(Map.of("quests", true)));
    }

    @Test
    public void networkErrorCompletesAndTheStoreKeepsTheState() {
        // The URL is taken before stopping the server, so every call goes to a port that nothing
        // listens on.
        String closed = server.baseUrl() + "portal/";
        server.stop();
        failedCallsComplete(closed, "key");
    }

    @Test
    public void errorAnswerCompletesAndTheStoreKeepsTheState() {
        // An empty API key is used here, and the server ends up with no registration.
        failedCallsComplete(server.baseUrl() + "portal/", "");
        assertTrue(server.getRegistrations().isEmpty());
    }

    /** A registration the portal did not take still ends in a registered state; channels load empty. */
    private void failedCallsComplete(String baseUrl, String apiKey) {
        // Even when the portal takes no registration, the state ends as user_registered and the
        // token is stored; loading channels still calls back, with an empty list.
        user = "1001";
        CustomerPortal portal = portal(baseUrl, apiKey);
        portal.registration().register();
        fcm().onNewToken("token-1");
        await(() -> states.contains(RegistrationState.REGISTERED_USER));
        assertEquals("user_registered", store.getString("state", null));
        assertEquals("token-1", store.getString("token", null));
        assertEquals(Collections.emptyList(), channels(portal));
    }

    private CustomerPortal portal(String baseUrl, String apiKey) {
        CustomerPortal.Config config = new CustomerPortal.Config() {
            @Override public String apiKey() { return apiKey; }
            @Override public String baseUrl() { return baseUrl; }
            @Override public String appVersion() { return "4.5"; }
        };
        CustomerPortal.MetaInfo metaInfo = new CustomerPortal.MetaInfo() {
            @Override public Map<String, String> meta(Map<String, String> meta) { return meta; }
            @Override public String userIdentification() { return user; }
            @Override public String language() { return "de-AT"; }
        };
        return CustomerPortalBuilder.with(app, null, () -> metaInfo, config, states::add, null, false);
    }

    /** Plays FCM's part: the service Firebase would start for tokens and messages. */
    private static DefaultFirebaseMessagingService fcm() {
        // Builds a new service instance through Robolectric's lifecycle on each call.
        return Robolectric.buildService(DefaultFirebaseMessagingService.class).create().get();
    }

    private static List<String> channels(CustomerPortal portal) {
        List<String> loaded = new CopyOnWriteArrayList<>();
        List<Boolean> done = new CopyOnWriteArrayList<>();
        // The callback may run on another thread; done marks completion even when the list is
        // empty.
        portal.channels().getChannels(channels -> {
            for (Channels.Channel c : channels) loaded.add(c.name() + "=" + c.enabled());
            done.add(true);
        });
        await(() -> !done.isEmpty());
        return loaded;
    }

    private static Channels.Channel channel(String name, boolean enabled) {
        return new Channels.Channel() {
            @Override public String name() { return name; }
            @Override public Boolean enabled() { return enabled; }
        };
    }

    private List<String> statuses() {
        List<String> statuses = new ArrayList<>();
        // Collects each tracking event's "status", keeping duplicates and arrival order.
        for (JsonObject event : server.getTrackingEvents()) statuses.add(event.get("status").getAsString());
        return statuses;
    }

    private static String sha512(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so "%0128x" pads the result back to 128 hex
            // digits (512 bits); a hash starting with byte 0x00 would otherwise lose two digits.
            return String.format("%0128x", new BigInteger(1, hash));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The portal answers on its own threads and the notification is built on the main looper. */
    private static void await(BooleanSupplier condition) {
        // A 10-second wall-clock deadline; the assertion fails with "timed out" once it passes.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs only tasks already due on the main looper without advancing its clock, then
            // sleeps 20 ms so library threads can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
