/*
 * Drives the consent check end to end under Robolectric against a local StubServer that stores
 * consent records. setUp configures ConsentManagerFactory with the server URL, the fixed device id
 * "device-1", a supplier that reads the mutable accessId field, and a contact address supplier.
 * Each test calls start(), which launches a check from a bare host activity, builds the
 * ConsentActivity from the started intent, and waits until the screen shows its buttons or
 * finishes. The callback appends one line per notification to reports, so tests check both the
 * order and the content of callbacks. records() compares the server's stored records as strings,
 * ignoring their order.
 */
package com.melvitra.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.melvitra.consent.data.GdprNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import at.ixronex.card360.R;
import stubserver.StubServer;

/**
 * Job 37: a consent check through ConsentActivity, answered by the stand-in consent service.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> reports = new ArrayList<>();
    /**
     * Each notification becomes one line in reports; userRequestsContact records the address and
     * returns false.
     */
    private final ConsentManager.Callback callback = new ConsentManager.Callback() {
        @Override public void notifyConsentGranted(String consentId, boolean consentGivenEarlier) {
            reports.add("granted " + consentId + " " + consentGivenEarlier);
        }

        @Override public void notifyConsentDenied(String consentId, boolean consentGivenEarlier) {
            reports.add("denied " + consentId + " " + consentGivenEarlier);
        }

        @Override public void notifyPrivacyPoliciesSet(List<GdprNetwork> networks) {
            for (GdprNetwork network : networks) {
                reports.add("privacy " + network.getName() + " " + network.enabled);
            }
        }

        @Override public void notifyOnError(int errorCode) {
            reports.add("error " + errorCode);
        }

        @Override public boolean userRequestsContact(String email) {
            reports.add("contact " + email);
            return false;
        }
    };
    private StubServer server;
    /**
     * Null until a test sets it; the supplier in setUp reads it on each call, so a later
     * assignment takes effect.
     */
    private String accessId;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ConsentManagerFactory.with(app, new GdprWebserviceSetup() {
            @Override public String baseUrl() {
                return server.baseUrl();
            }

            @Override public String deviceId() {
                return "device-1";
            }
        }, () -> accessId, () -> "privacy@example.org");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void acceptGrantsStoresAndSendsTheConsentAndThePrivacySettings() {
        List<String> heard = new ArrayList<>();
        ConsentManagerFactory.get().addConsentObserver(new ConsentManager.ConsentVariantObserver() {
            @Override public void onConsentUpdated(boolean granted, String variant) {
                heard.add(granted + " " + variant);
            }

            @Override public void onConsentUpdated(boolean granted) {
                heard.add(String.valueOf(granted));
            }
        });
        // The network starts enabled; its privacy setting is checked after consent is given.
        ConsentManagerFactory.get().checkPrivacySettingsAfterConsentFor(new GdprNetwork("firebase", "analytics", true));

        ConsentActivity screen = start(false, null);
        ((CheckBox) ((ViewGroup) screen.findViewById(R.id.consent_privacy_checks)).getChildAt(0)).setChecked(false);
        screen.findViewById(R.id.consent_accept).performClick();
        // Two records are expected: the consent itself and the firebase privacy setting.
        await(() -> server.getConsents().size() == 2);

        assertEquals(List.of("granted device-1 false", "privacy firebase false"), reports);
        // The observer's variant overload is called with a null variant, although the stored
        // record carries an empty variant.
        assertEquals(List.of("true null"), heard);
        assertTrue(screen.isFinishing());
        // The network field joins the two names with a hyphen: "firebase" and "analytics" give
        // "firebase-analytics".
        assertEquals(Set.of("{\"id\":\"device-1\",\"variant\":\"\",\"consentGiven\":true}",
                "{\"id\":\"device-1\",\"network\":\"firebase-analytics\",\"enabled\":false}"), records());
    }

    @Test
    public void declineDeniesAndContactOpensAMailChooser() {
        ConsentActivity screen = start(false, null);
        screen.findViewById(R.id.consent_contact).performClick();
        // Contact starts a chooser intent, and its report comes before the denial.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        screen.findViewById(R.id.consent_decline).performClick();
        await(() -> !server.getConsents().isEmpty());

        assertEquals(List.of("contact privacy@example.org", "denied device-1 false"), reports);
        assertEquals(Set.of("{\"id\":\"device-1\",\"variant\":\"\",\"consentGiven\":false}"), records());
    }

    @Test
    public void unreachableServiceIsAnErrorWithoutTheScreen() {
        // With the server stopped before the check, the callback gets error -1 and the screen
        // never shows its buttons.
        server.stop();
        ConsentActivity screen = start(false, null);

        assertEquals(List.of("error -1"), reports);
        assertNull(screen.findViewById(R.id.consent_accept));
    }

    @Test
    public void storedConsentIsGrantedWithoutTheScreenAndMovesToTheAccessIdAfterLogin() {
        // Stores a first consent under the device id, before any login.
        start(false, null).findViewById(R.id.consent_accept).performClick();
        await(() -> !server.getConsents().isEmpty());

        // Simulates a login; the access-id supplier now returns "42".
        accessId = "42";
        List<Boolean> completions = new ArrayList<>();
        // Returns true, and the completion callback then runs twice, both times with true; the
        // server then holds a record under id "42".
        assertTrue(ConsentManagerFactory.get().updateAnonymousDeviceIdConsentWithAccessId(false, completions::add));
        await(() -> completions.size() == 2);
        assertEquals(List.of(true, true), completions);
        assertTrue(records().contains("{\"id\":\"42\",\"variant\":\"\",\"consentGiven\":true}"));

        // online the service answers, offline the device's store
        assertNull(start(false, null).findViewById(R.id.consent_accept));
        // With no active network and the server stopped, the stored consent is still granted
        // without showing the screen.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        server.stop();
        assertNull(start(false, null).findViewById(R.id.consent_accept));
        // After the move, grants report id "42", and true for consent given earlier.
        assertEquals(List.of("granted device-1 false", "granted 42 true", "granted 42 true"), reports);
    }

    @Test
    public void variantIsAskedForSeparatelyAndForceShowsTheScreenAgain() {
        start(false, null).findViewById(R.id.consent_accept).performClick();
        await(() -> server.getConsents().size() == 1);

        // Plain consent is already stored, yet variant "vvv" still shows the screen, so each
        // variant is asked for separately.
        ConsentActivity screen = start(false, "vvv");
        screen.findViewById(R.id.consent_accept).performClick();
        await(() -> server.getConsents().size() == 2);
        // forceShow shows the screen even though consent for "vvv" was just given, and declining
        // then reports true for consent given earlier.
        screen = start(true, "vvv");
        assertNotNull(screen.findViewById(R.id.consent_accept));
        screen.findViewById(R.id.consent_decline).performClick();

        assertEquals(List.of("granted device-1 false", "granted device-1 false", "denied device-1 true"), reports);
    }

    /**
     * Starts a check from an activity and runs the consent screen it launches until it shows or
     * finishes.
     */
    private ConsentActivity start(boolean forceShow, String variant) {
        // past the manager's 500 ms de-bouncing of starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A bare Activity, fully set up, hosts the check.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ConsentManagerFactory.get().start(host, forceShow, variant, callback);
        // Robolectric records the started intent instead of launching the screen, so the test
        // builds ConsentActivity from it.
        Intent started = shadowOf(app).getNextStartedActivity();
        ConsentActivity screen = Robolectric.buildActivity(ConsentActivity.class, started).setup().get();
        // Waits until the screen shows its accept button or finishes on its own, for example after
        // an error or a stored consent.
        await(() -> screen.isFinishing() || screen.findViewById(R.id.consent_accept) != null);
        return screen;
    }

    private void await(BooleanSupplier condition) {
        // Up to 500 rounds, each advancing main-looper time by 10 ms and sleeping 10 ms so network
        // threads can run, which is about 5 seconds of real time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A condition still false after all rounds fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    private Set<String> records() {
        // A set, so the order in which the server received the records does not matter.
        return server.getConsents().stream().map(Object::toString).collect(Collectors.toSet());
    }
}
