/*
 * Drives the logged-in app through its web-backed screens: the experiences page opened from the
 * teaser's points, the share action of a news page, and the help and contact rows. Each test
 * starts from startLoggedIn and acts through Host. It then checks what Robolectric's shadows
 * recorded: URLs a WebView loaded, its extra headers, toasts, notifications and intents that left
 * the app. The experiences test also fetches the same page over HTTP with the token the app sent,
 * so the certificate link it follows comes from the server's real answer. The private helpers
 * build HTTP error responses for the web view client and plain GET requests that insist on status
 * 200.
 */
package at.ixronex.card360.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import at.ixronex.card360.AppTest;
import at.ixronex.card360.R;
import at.ixronex.card360.activities.ExperienceActivity;
import at.ixronex.card360.activities.HomeActivity;
import at.ixronex.card360.activities.WebActivity;
import at.ixronex.card360.util.ServerConnection;
import host.Host;

/** The experiences behind the teaser's points and the app's other web pages, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ExperiencesAndWebPagesTest extends AppTest {

    @Test
    public void theTeasersPointsOpenTheExperiencesWithTheTokenAndItsPdfIsSaved() throws Exception {
        Host host = startLoggedIn();
        host.tap(R.id.ll_container_all_points);

        WebView page = host.top(ExperienceActivity.class).findViewById(R.id.web_view);
        // The page address is exactly the string resource, so the token is not part of the URL.
        assertEquals(app.getString(R.string.experiences_link), shadowOf(page).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
        // The token is sent as the Authorization header.
        assertEquals(ServerConnection.getToken(), headers.get("Authorization"));
        // the page, as the web view fetches it with those headers, offers the certificate
        String html = read(get(server.baseUrl() + "web/experiences", headers.get("Authorization")));
        // Takes the first double-quoted href containing "certificate" with at least one character
        // on each side; group 1 is the bare URL.
        Matcher link = Pattern.compile("href=\"([^\"]+certificate[^\"]+)\"").matcher(html);
        assertTrue(html, link.find());
        // The PDF link is fetched without a token, and get still demands status 200.
        byte[] pdf = get(link.group(1), null).getInputStream().readAllBytes();
        // Reports the load as finished through the activity's own WebViewClient before the
        // download callback fires.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());

        // a device's public folders lie on its external storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Roots the public directories in the external storage directory, so the Downloads folder
        // listed below resolves to a folder the test can read.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // the page hands the PDF over as data, which the app saves once the user allows it
        shadowOf(page).getDownloadListener().onDownloadStart(
                "data:application/pdf;base64," + Base64.encodeToString(pdf, Base64.NO_WRAP), "", "", "application/pdf", pdf.length);
        // The download is not written at once: the app first asks for WRITE_EXTERNAL_STORAGE, and
        // granting it through answerPermission lets the save go ahead.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(host.top()).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(host, true);

        // Exactly one file must land in Downloads. Reading it as ISO-8859-1 maps each raw PDF byte
        // to one char, so plain text inside the PDF can be searched.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("aha-card-plus-"));
        assertTrue(new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.ISO_8859_1).contains("Lena Berger"));
        // The save also posts a notification whose title is the file name, on the given channel.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(saved[0].getName(), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("aha-card-plus-id", notification.getChannelId());
    }

    @Test
    public void theExperiencesReloadTwiceOnA401AndCloseOnA403() throws Exception {
        Host host = startLoggedIn();
        host.tap(R.id.ll_container_all_points);
        ExperienceActivity experiences = host.top(ExperienceActivity.class);
        WebView page = experiences.findViewById(R.id.web_view);
        SwipeRefreshLayout loading = experiences.findViewById(R.id.root);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // each load shows the spinner until the page has finished
        for (int reload = 1; reload <= 2; reload++) {
            // Each pass finishes a load and then reports a 401, which must start another load and
            // show the spinner again; the two passes use up both reloads.
            client.onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            client.onReceivedHttpError(page, null, status(401));
            assertTrue(loading.isRefreshing());
        }
        // The third 401 gives up: the spinner stops and the loading-data toast appears instead of
        // a further reload.
        client.onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        client.onReceivedHttpError(page, null, status(401));
        assertFalse(loading.isRefreshing());
        assertEquals(app.getString(R.string.experiences_error_loading_data), ShadowToast.getTextOfLatestToast());

        // A 403 is not retried. It closes the experiences screen, so after settle Home is on top
        // and a different error toast shows.
        client.onReceivedHttpError(page, null, status(403));
        host.settle();
        host.top(HomeActivity.class);
        assertEquals(app.getString(R.string.experiences_error_loading), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewsPageIsSharedWithItsPlainAddress() throws Exception {
        Host host = startLoggedIn();
        RecyclerView news = host.find(R.id.news_list);
        // Opens the first news item; settle lets the click's transition finish before the share
        // button is looked up.
        news.getChildAt(0).performClick();
        host.settle();

        host.tap(R.id.iv_share_button);

        // host.outside() holds the intents that left the app. Sharing wraps ACTION_SEND in a
        // chooser, so the real intent is the chooser's EXTRA_INTENT.
        Intent chooser = host.outside().get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the bare page address, without the ?Webview=1 suffix that the in-app
        // view adds.
        assertEquals(server.baseUrl() + "web/benefits", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void helpAndContactRowsOpenTheirPagesAndTheFeedbackMail() throws Exception {
        Host host = startLoggedIn();
        host.tap("Profil").tap(R.id.tv_profile_help);
        // The help row of the profile must put HelpAndContactFragment on screen.
        assertTrue(host.fragmentsOnScreen().containsKey(host.find(HelpAndContactFragment.class)));

        host.tap(app.getString(R.string.help_and_contact_faqs));
        WebActivity web = host.top(WebActivity.class);
        WebView page = web.findViewById(R.id.web_view);
        // The FAQ row opens WebActivity on a fixed external address, shown through
        // DetailWebFragment.
        assertEquals("https://www.youth-info.example/faq", shadowOf(page).getLastLoadedUrl());
        assertTrue(host.fragmentsOnScreen().containsKey(host.find(DetailWebFragment.class)));
        host.back();

        host.top(HomeActivity.class);
        host.tap(app.getString(R.string.help_and_contact_feedback));
        // The feedback row also goes out through a chooser, and the mail intent inside it has the
        // feedback address as its first recipient.
        Intent mail = host.outside().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@youth-info.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // without a connection a page row only says so
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // With no active network, the imprint row leaves Home on top and only shows the offline
        // dialog.
        host.tap(app.getString(R.string.help_and_contact_imprint));
        host.top(HomeActivity.class);
        assertTrue(host.dialogTexts().contains(app.getString(R.string.offline_message)));
    }

    /**
     * Builds a response with the given status code, no headers and an empty body, to feed
     * onReceivedHttpError.
     */
    private static WebResourceResponse status(int code) {
        return new WebResourceResponse("text/html", "utf-8", code, "error", Map.of(), new ByteArrayInputStream(new byte[0]));
    }

    /**
     * Plain HTTP GET from outside the app. The Authorization header is set only when one is given,
     * and any status other than 200 fails the test before the body is read.
     */
    private static HttpURLConnection get(String url, String authorization) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        assertEquals(200, connection.getResponseCode());
        return connection;
    }

    /**
     * Reads the whole body as UTF-8, and try-with-resources closes the stream even when reading
     * fails.
     */
    private static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
