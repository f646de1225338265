/*
 * Runs the login chain against AppTest's server in the order the app joins it: credentials,
 * LoginRequest, storing the returned token, ProfileRequest and then CardRequest. The card is then
 * decrypted with a key built from the user id, the token and the device id. Every request reports
 * to the shared Listener, which puts each outcome into a blocking queue. next() takes the outcomes
 * in order and checks their type, so the asynchronous answers read as sequential steps. setDevice
 * fixes the device's ANDROID_ID before each test.
 */
package at.ixronex.card360.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.util.Base64;

import at.ixronex.card360.AppTest;
import at.ixronex.card360.dto.CardDTO;
import at.ixronex.card360.enums.DownloadCardMessage;
import at.ixronex.card360.helper.CryptoHelper;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.models.EncryptedCardData;
import at.ixronex.card360.models.User;
import at.ixronex.card360.models.UserAPICredentials;
import at.ixronex.card360.requests.CardRequest;
import at.ixronex.card360.requests.LoginRequest;
import at.ixronex.card360.requests.ProfileRequest;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Job 7: the Card360 login through ServerConnection and the app's requests, against the stand-in
 * server, the way AGBsWebFragment joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends AppTest {

    /**
     * The callbacks may arrive on other threads, and the blocking queue lets the test thread wait
     * for them.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final Listener listener = new Listener();

    @Before
    public void setDevice() {
        // Each test starts from the same ANDROID_ID, since the login and card requests both send a
        // device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-lena-0001");
    }

    @Test
    public void loginLoadsTheProfileAndACardThatTheTokenDecrypts() throws Exception {
        ServerConnection.setCredentials(app, "lena.berger", "lena-2008");
        LoginRequest.send(SharedPreferencesHelper.getDeviceId(), false, listener);
        UserAPICredentials credentials = next(UserAPICredentials.class);
        // The token from the login is stored together with the user id before the profile request,
        // which comes after it.
        ServerConnection.setToken(app, credentials.getAuthToken(), credentials.getId(), true);
        ProfileRequest.send(listener);
        AppUser.getInstance().setLoggedUser(next(User.class));
        // as HomeActivity does on every resume: the stored token stays in use
        ServerConnection.initServerConnection(app);
        CardRequest.send(SharedPreferencesHelper.getDeviceId(), listener);
        EncryptedCardData card = next(EncryptedCardData.class);
        // The key is the user id in decimal, then the token, then the device id. For user 1001 it
        // starts with 1001, followed by the token.
        String key = String.format("%d%s%s", ServerConnection.getUserId(), ServerConnection.getToken(), SharedPreferencesHelper.getDeviceId());
        // The first 16 characters of the token serve as the IV. The card's data is Base64 text,
        // and its decoded bytes decrypt to UTF-8 JSON that is parsed into a CardDTO.
        byte[] plain = CryptoHelper.decrypt(key, ServerConnection.getToken().substring(0, 16), Base64.decode(card.getEncryptedData(), Base64.DEFAULT));

        assertEquals(1001, ServerConnection.getUserId());
        assertEquals("lena.berger", AppUser.getInstance().getLoggedUser().getUsername());
        assertEquals("360100101", new Gson().fromJson(new String(plain, StandardCharsets.UTF_8), CardDTO.class).getCardId());
    }

    @Test
    public void wrongPasswordFailsWithCode20AndDropsTheCredentials() throws Exception {
        ServerConnection.setCredentials(app, "lena.berger", "lena-2009");
        LoginRequest.send(SharedPreferencesHelper.getDeviceId(), false, listener);

        // A wrong password comes back through onLoginFail with status 20, as the listener's text.
        assertEquals("login failed 20", next(String.class));
        // After the failure, no Authorization header is left and the stored token is empty.
        assertFalse(ServerConnection.getInstance().getConnectionSettings().getHeaders().containsKey("Authorization"));
        assertEquals("", ServerConnection.getToken());
    }

    /** The next outcome, which must be of that type. */
    private <T> T next(Class<T> type) throws InterruptedException {
        // Waits up to 10 seconds. On timeout poll returns null, which fails the isInstance check
        // with the message null.
        Object result = results.poll(10, TimeUnit.SECONDS);
        // The failure message is the actual outcome, such as login error, so the output shows what
        // arrived instead.
        assertTrue(String.valueOf(result), type.isInstance(result));
        return type.cast(result);
    }

    /** Hands every outcome of the three requests to the queue. */
    private class Listener implements LoginRequest.Listener, ProfileRequest.Listener, CardRequest.Listener {
        @Override public void onLogin(UserAPICredentials credentials) { results.add(credentials); }
        @Override public void onLoginFail(int statusCode) { results.add("login failed " + statusCode); }
        @Override public void onLoginError() { results.add("login error"); }
        @Override public void onProvisionalCardExpired() { results.add("provisional card expired"); }
        @Override public void onCardAssignedToOtherDevice() { results.add("card on other device"); }
        @Override public void onProfile(User user) { results.add(user); }
        @Override public void onProfileError(String message) { results.add("profile error " + message); }
        @Override public void onCard(EncryptedCardData card) { results.add(card); }
        @Override public void onCardError(DownloadCardMessage message) { results.add("card error " + message); }
        @Override public void onConnectionError() { results.add("no connection"); }
    }
}
