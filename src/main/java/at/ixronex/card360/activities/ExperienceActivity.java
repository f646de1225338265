/*
 * Loads the URL from the "url" extra into a WebView, sending the server token as the Authorization
 * header. The activity finishes at once when the URL or the token is empty. Swipe-to-refresh calls
 * loadUrl again. That method reconfigures the WebView and installs a client that closes the screen
 * on main-frame load errors and on HTTP 403, and retries a 401 at most twice. Downloads started in
 * the page go through the generated permissions dispatcher. Data URLs are decoded and saved as a
 * PDF in public Downloads with a notification. Other URLs are queued with DownloadManager and
 * opened in a viewer when a completion broadcast arrives. Denying storage permission finishes the
 * activity.
 */
package at.ixronex.card360.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.ixronex.card360.R;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.util.ServerConnection;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ExperienceActivity extends AppCompatActivity {

    public static final String URL = "url";

    @BindView(R.id.web_view)
    protected WebView webView;
    @BindView(R.id.root)
    protected SwipeRefreshLayout refreshLayout;

    /**
     * Registered for each queued download and cleared either on the first completion broadcast or
     * in onDestroy. It is set to null each time, so it is never unregistered twice.
     */
    BroadcastReceiver downloadReceiver;

    private String url;
    /**
     * Static, so the flag is shared by every instance. It is true from the start of a load until a
     * page finishes, and while it is true a 401 triggers no retry.
     */
    private static boolean isReloading;
    /**
     * Set when a download is queued and read by showDownload to find the file. A second download
     * queued before the first completes overwrites it.
     */
    private String pdfFilename;
    private final int ERROR_TOKEN = 403;
    private final int ERROR_DATA = 401;
    /**
     * Never reset, so an activity instance retries a 401 at most twice.
     */
    private int reloadAfterErrorCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience);
        ButterKnife.bind(this);

        url = getIntent().getStringExtra(URL);
        if (TextUtils.isEmpty(url)) {
            finish();
        } else if (TextUtils.isEmpty(ServerConnection.getToken())) {
            finish();
        } else {
            // The swipe repeats the full load, including the Authorization header.
            refreshLayout.setOnRefreshListener(this::loadUrl);
            loadUrl();
        }
    }

    //------------------------------------------------------------------------------
    // Load URL
    //------------------------------------------------------------------------------

    private void loadUrl() {
        // Set before the request so that a 401 during this load does not start another load.
        isReloading = true;

        refreshLayout.setRefreshing(true);
        // Initial scale 1, together with overview mode and a wide viewport, fits the page to the
        // screen width.
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Each call installs a new client, which replaces the previous one.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                refreshLayout.setRefreshing(false);
                isReloading = false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failed sub-resources are ignored; only a failed main page shows the error and
                // closes the screen.
                if (!request.isForMainFrame()) {
                    return;
                }
                Toast.makeText(Card360Application.getInstance(), R.string.experiences_error_loading,
                        Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int errorCode = errorResponse.getStatusCode();

                switch (errorCode) {
                    case ERROR_DATA: {
                        // Trace for 401 responses: with the count at 0 and no load running, the
                        // count becomes 1 and the page reloads. The next one makes it 2 and
                        // reloads again. From then on each 401 only shows a toast. A 401 that
                        // arrives while a load is running, with fewer than two retries used, is
                        // ignored silently.
                        if (reloadAfterErrorCount < 2 && !isReloading) {
                            reloadAfterErrorCount++;
                            loadUrl();
                        } else if (reloadAfterErrorCount >= 2) {
                            Toast.makeText(Card360Application.getInstance(), R.string.experiences_error_loading_data,
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    // A 403 shows the general loading error and closes the screen.
                    case ERROR_TOKEN: {
                        Toast.makeText(Card360Application.getInstance(), R.string.experiences_error_loading,
                                Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            //Check if url is base64 data
            if (url.startsWith("data:")) {
                ExperienceActivityPermissionsDispatcher.downloadFileFromBase64WithPermissionCheck(this, url);
            } else {
                ExperienceActivityPermissionsDispatcher.downloadFileWithPermissionCheck(this, url, mimetype, userAgent, contentDisposition);
            }
        });
        Map<String, String> headers = new HashMap<>();
        // These headers apply to this load request; the download requests below carry cookies
        // instead.
        headers.put("Authorization", ServerConnection.getToken());
        webView.loadUrl(url, headers);
    }

    //------------------------------------------------------------------------------
    // Permissions
    //------------------------------------------------------------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The generated dispatcher calls the pending download method once permission is granted,
        // or else onPermissionDenied or onNeverAskAgain.
        ExperienceActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onPermissionDenied() {
        finish();
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onNeverAskAgain() {
        finish();
    }

    //------------------------------------------------------------------------------
    // Download PDF file (binary)
    //------------------------------------------------------------------------------

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    protected void downloadFile(String url, String mimetype, String userAgent, String contentDisposition) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimetype);
        // The WebView's cookies for this URL are copied, so the download manager's request carries
        // the same session as the page.
        String cookies = CookieManager.getInstance().getCookie(url);
        request.addRequestHeader("cookie", cookies);
        request.addRequestHeader("User-Agent", userAgent);
        request.setDescription(getResources().getString(R.string.experiences_download_file_description));
        // The file name is guessed from Content-Disposition, the URL and the MIME type.
        String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
        request.setTitle(filename);
        pdfFilename = filename;
        request.allowScanningByMediaScanner();
        // Value 1 is DownloadManager's VISIBILITY_VISIBLE_NOTIFY_COMPLETED, which keeps the
        // notification after the download finishes.
        request.setNotificationVisibility(1);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        // The receiver does not check the download id, so the first completion broadcast after
        // registering triggers showDownload.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showDownload();
            }
        };
        // Registered before enqueue, so a fast completion is not missed.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(request);
        Toast.makeText(getApplicationContext(), R.string.experiences_download_file_toast_message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Covers the case where the activity ends before any completion broadcast arrived.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        super.onDestroy();
    }

    //------------------------------------------------------------------------------
    // Download PDF file (base 64)
    //------------------------------------------------------------------------------

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    protected void downloadFileFromBase64(String url) {
        // Day-month-hour-minute-second with no year, e.g. "05-03-14-07-09" gives
        // "aha-card-plus-05-03-14-07-09.pdf". Two saves in the same second share a name, and
        // FileOutputStream overwrites the earlier file.
        String timeStamp = new SimpleDateFormat("dd-MM-HH-mm-ss", Locale.US).format(new Date());
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String fileName = "aha-card-plus-" + timeStamp + ".pdf";
        File file = new File(downloadDir, fileName);

        try {
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // For "data:<type>;base64,<payload>" everything after the first comma is decoded. With
            // no comma the index is -1, and substring(0) decodes the whole string.
            int index = url.indexOf(",");
            byte[] bytes = Base64.decode(url.substring(index + 1), Base64.DEFAULT);

            OutputStream fOut = new FileOutputStream(file);
            // The finally block closes the stream even when the write fails; the IOException then
            // reaches the catch below.
            try {
                fOut.write(bytes);
            } finally {
                fOut.close();
            }

            // The media scan makes the new file visible to other apps; its callback only logs the
            // path and URI.
            MediaScannerConnection.scanFile(ExperienceActivity.this, new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
            showDownloadNotification(fileName, file);
        } catch (IOException e) {
            Log.w("ExternalStorage", "Error writing " + file, e);
            Toast.makeText(getApplicationContext(), R.string.experiences_download_error, Toast.LENGTH_LONG).show();
        }
    }

    private void showDownloadNotification(String title, File file) {

        // This importance is used for the channel created on Android O and later.
        int importance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_DEFAULT : 0;

        NotificationManager notificationManager = (NotificationManager) Card360Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one given to the notification builder below.
            NotificationChannel notificationChannel = new NotificationChannel("aha-card-plus-id", "Aha Card+", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // getUriForFile needs a FileProvider registered under this authority whose paths cover the
        // Downloads directory; otherwise it throws.
        String authority = "at.ixronex.card360.experiences.fileprovider";
        Uri uri = FileProvider.getUriForFile(this, authority, file);
        // The MIME type comes from the provider and follows the file extension, here .pdf.
        String type = getContentResolver().getType(uri);

        Intent intent = new Intent();

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri,type);

        // "ddHHmmss" parsed as an int serves as both request code and notification id. For
        // example, "05140709" becomes 5140709, and the largest value, 31235959, fits in an int. A
        // second notification in the same second replaces the first.
        String now = new SimpleDateFormat("ddHHmmss", Locale.US).format(new Date());

        PendingIntent pIntent = PendingIntent.getActivity(this, Integer.parseInt(now), intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(Card360Application.getInstance(), "aha-card-plus-id")
                .setSmallIcon(R.drawable.ic_noticication)
                .setAutoCancel(true)
                .setChannelId("aha-card-plus-id")
                .setContentTitle(title)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentText(getString(R.string.experiences_download_notification_content));

        builder.setContentIntent(pIntent);

        notificationManager.notify(Integer.parseInt(now), builder.build());
    }


    private void showDownload() {
        // Unregistered on the first broadcast, so later completions do not open the viewer again.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        // Nothing is opened if the activity is already finishing.
        if (!isFinishing()) {
            String authority = "at.ixronex.card360.experiences.fileprovider";

            // The path is rebuilt from the Downloads directory and the name stored when the
            // download was queued, the same place set as its destination.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + pdfFilename);

            Uri uri = FileProvider.getUriForFile(this, authority, file);

            Log.i("Fragment2", String.valueOf(uri));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setDataAndType(uri, "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
