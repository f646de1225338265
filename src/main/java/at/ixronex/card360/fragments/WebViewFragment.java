/*
 * Shows a web page in a WebView below a header with a title, a back button and a share button. The
 * factory methods put the URL, title, button flags and an optional quest id into arguments.
 * onCreateView reads them and calls loadWebViewUrl, which builds the request headers and adds the
 * Webview=1 marker to the URL. It then installs a client that handles later link taps. Those taps
 * reuse the stored headers, minus Authorization when the target is on another origin. share strips
 * the marker and, for quest pages, appends an encoded activity and participant suffix.
 */
package at.ixronex.card360.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.util.AppUser;
import at.ixronex.card360.util.CustomTextViewBloggerSansBold;
import at.ixronex.card360.util.ServerConnection;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

@SuppressWarnings("WeakerAccess")
public class WebViewFragment extends Fragment {

    public static final String NO_TITLE = "";

    /**
     * Delay after goBack before the back button's visibility is checked again.
     */
    private static final int HALF_SECOND = 500;
    private static final String WEBSITE_URL = "url";
    private static final String TITLE = "title";
    private static final String SHOW_BACK_BUTTON = "show_back_button";
    private static final String SHOW_SHARE_BUTTON = "show_share_button";
    private static final String QUEST_ID = "quest_id";
    private static final String HEADER_NAME_ACCEPT = "Accept";
    private static final String HEADER_NAME_AUTHORIZATION = "Authorization";
    /**
     * JSON text of the quest id and the user id; createShareUrlSuffix Base64-encodes it for the
     * share link.
     */
    private static final String CLEAR_TEXT_SHARE_SUFFIX_PLACEHOLDER = "{\"activity\": %d,\"participant\": %d}";
    @BindView(R.id.iv_back_button)
    ImageView ivBackButton;
    @BindView(R.id.iv_share_button)
    ImageView ivShareButton;
    @BindView(R.id.ctvbsb_webview_title)
    CustomTextViewBloggerSansBold ctvbsbWebviewTitle;
    @BindView(R.id.fl_web_view_header)
    FrameLayout flWebViewHeader;
    /**
     * Holds the URL as first loaded, after normalization; later link taps do not change it, and
     * share and isSameOrigin both read this value.
     */
    private String url;
    /**
     * Reads as -1 when the arguments carry no quest id, because of the default passed to getInt.
     */
    private Integer questId;
    private WebView webView;
    /**
     * Null until loadWebViewUrl runs; it is rebuilt on every call to that method.
     */
    private HashMap<String, String> headers;
    private ReloadListsListener reloadListsListener;

    public static WebViewFragment newInstance(String urlParam, String titleParam, boolean showBackButton, boolean showShareButton) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle arguments = new Bundle();
        arguments.putString(WEBSITE_URL, urlParam);
        arguments.putString(TITLE, titleParam);
        arguments.putBoolean(SHOW_BACK_BUTTON, showBackButton);
        arguments.putBoolean(SHOW_SHARE_BUTTON, showShareButton);
        webViewFragment.setArguments(arguments);
        return webViewFragment;
    }

    /**
     * Same as the four-argument factory with both buttons shown.
     */
    public static WebViewFragment newInstance(String urlParam, String titleParam) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(WEBSITE_URL, urlParam);
        args.putString(TITLE, titleParam);
        args.putBoolean(SHOW_BACK_BUTTON, true);
        args.putBoolean(SHOW_SHARE_BUTTON, true);
        webViewFragment.setArguments(args);
        return webViewFragment;
    }

    public static WebViewFragment newInstance(String urlParam, String titleParam, Integer questId) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(WEBSITE_URL, urlParam);
        args.putString(TITLE, titleParam);
        args.putBoolean(SHOW_BACK_BUTTON, true);
        args.putBoolean(SHOW_SHARE_BUTTON, true);
        // Without a quest id, the key is left out and onCreateView falls back to -1.
        if (questId != null) {
            args.putInt(QUEST_ID, questId);
        }
        webViewFragment.setArguments(args);
        return webViewFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View webView = inflater.inflate(R.layout.fragment_web_view, container, false);
        this.webView = webView.findViewById(R.id.webview_in_fragment);
        this.webView.setWebViewClient(new WebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Binding must come before loadWebViewUrl, which sets the buttons' visibility.
        ButterKnife.bind(this, webView);

        if (getArguments() != null) {
            url = getArguments().getString(WEBSITE_URL);
            questId = getArguments().getInt(QUEST_ID, -1);
            String title = getArguments().getString(TITLE);

            if(title != null){
                ctvbsbWebviewTitle.setText(title);
            }
        }

        // The first load starts here, before the custom client below is installed.
        loadWebViewUrl();

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that are not web pages (mail, phone and similar) open in a matching app.
                String scheme = Uri.parse(url).getScheme();
                if (scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException ignored) {
                        // No app can handle this link.
                    }
                    // Returning true keeps the WebView from loading the link itself, even when no
                    // app can open it.
                    return true;
                }
                // Any followed web link shows the back button, even if the fragment was created
                // with it hidden.
                ivBackButton.setVisibility(View.VISIBLE);
                if (!url.contains("Webview=1")) {
                    url = url + (url.contains("?") ? "&" : "?") + "Webview=1";
                }

                view.loadUrl(url, getExtraHeaders(url));
                return true;
            }
        });

        return webView;
    }

    private HashMap<String, String> getExtraHeaders() {
        return headers;
    }

    /**
     * Returns null before the first load, and the shared map itself for the same origin. For any
     * other origin it returns a copy without Authorization that still carries Accept and Webview.
     */
    private HashMap<String, String> getExtraHeaders(String target) {
        HashMap<String, String> extraHeaders = getExtraHeaders();
        if (extraHeaders == null || isSameOrigin(target)) {
            return extraHeaders;
        }
        HashMap<String, String> result = new HashMap<>(extraHeaders);
        result.remove(HEADER_NAME_AUTHORIZATION);
        return result;
    }

    /**
     * Compares hosts case-insensitively and ignores ports. The target must use https or the loaded
     * page's own scheme, so an http page may hand its token to https on the same host but not the
     * other way round.
     */
    private boolean isSameOrigin(String target) {
        if (url == null || target == null) {
            return false;
        }
        Uri base = Uri.parse(url);
        Uri other = Uri.parse(target);
        String baseHost = base.getHost();
        String otherHost = other.getHost();
        if (baseHost == null || otherHost == null || !baseHost.equalsIgnoreCase(otherHost)) {
            return false;
        }
        String otherScheme = other.getScheme();
        return "https".equalsIgnoreCase(otherScheme)
                || (otherScheme != null && otherScheme.equalsIgnoreCase(base.getScheme()));
    }

    /**
     * Public so the page can be reloaded, and each call rebuilds the headers from the current
     * login state. It does nothing until onCreateView has created the WebView, and it expects
     * arguments to be present.
     */
    public void loadWebViewUrl() {
        if (webView != null) {
            if (ivBackButton != null) {
                ivBackButton.setVisibility(getArguments().getBoolean(SHOW_BACK_BUTTON) ? View.VISIBLE : View.GONE);
            }
            if (ivShareButton != null) {
                ivShareButton.setVisibility(getArguments().getBoolean(SHOW_SHARE_BUTTON) ? View.VISIBLE : View.GONE);
            }

            headers = new HashMap<>();
            headers.put("Webview", "1");

            // Accept and Authorization are sent only for a logged-in user; otherwise only the
            // Webview header goes out.
            if (AppUser.isLoggedIn()) {
                headers.put(HEADER_NAME_ACCEPT, "application/json");
                headers.put(HEADER_NAME_AUTHORIZATION, ServerConnection.getToken());
            }

            if (webView != null && url != null) {
                if (url.startsWith("www")) {
                    url = "https://" + url;
                }
                if (!url.contains("Webview=1")) {
                    url += (url.contains("?") ? "&" : "?") + "Webview=1";
                }
                webView.loadUrl(url, headers);
            }
        }
    }

    /**
     * True once onCreateView has bound the buttons and created the WebView.
     */
    public boolean isInitialized(){
        return ivBackButton != null && ivShareButton != null && webView != null;
    }

    @OnClick(R.id.iv_back_button)
    void onBackClick() {
        // Goes back in page history when it can and otherwise hands the press to the activity.
        // After half a second, the button is hidden again if it was not requested and no history
        // is left.
        if (webView.canGoBack()) {
            webView.goBack();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!getArguments().getBoolean(SHOW_BACK_BUTTON) && !webView.canGoBack()
                        )
                    ivBackButton.setVisibility(View.GONE);
            }, HALF_SECOND);
        } else
            getActivity().onBackPressed();
    }

    @OnClick(R.id.iv_share_button)
    void share() {
        String urlToShare = url.replace("&Webview=1", "").replace("?Webview=1", "");
        if (urlToShare.contains("quests")) {
            // When the URL does not end with the quest id, its last path segment is dropped, so
            // .../quests/7/info becomes .../quests/7 before the suffix is added.
            if(!urlToShare.endsWith(questId.toString())){
                urlToShare = urlToShare.substring(0, urlToShare.lastIndexOf('/'));
            }
            urlToShare = urlToShare.concat("/").concat(createShareUrlSuffix());
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sharing URL");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, urlToShare);

        startActivity(Intent.createChooser(shareIntent, "Share URL"));
    }

    /**
     * Returns an empty string when no user is logged in, which leaves the shared link ending in a
     * slash. For quest 7 and user 42 it encodes {"activity": 7,"participant": 42} as single-line
     * Base64.
     */
    private String createShareUrlSuffix() {

        if (AppUser.getInstance().getLoggedUser() == null) {
            return "";
        } else {
            String shareText = String.format(CLEAR_TEXT_SHARE_SUFFIX_PLACEHOLDER, questId,
                    AppUser.getInstance().getLoggedUser().getId());
            String encodedText = Base64.encodeToString(shareText.getBytes(StandardCharsets.UTF_8),
                    Base64.NO_WRAP);
            return encodedText;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the listener that the web view was left, so the caller can reload its lists.
        if (reloadListsListener != null) {
            reloadListsListener.onBackFromWebView();
        }
    }

    public void setReloadListsListener(ReloadListsListener reloadListsListener) {
        this.reloadListsListener = reloadListsListener;
    }

    public interface ReloadListsListener {
        void onBackFromWebView();
    }
}
