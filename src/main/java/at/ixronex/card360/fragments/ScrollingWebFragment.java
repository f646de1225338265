/*
 * Shows one web page inside a ScrollView and reports each scroll change, with its position, to the
 * fragment's scroll holder. The container can also be moved to follow a header position through
 * adjustScroll. newInstance stores the URL, position and share flag; onCreate reads them back and
 * onViewCreated loads the page, configuring the WebView only when online and showing the offline
 * view otherwise. Link taps are routed by URL: mailto links open a send intent, portal links open
 * in WebActivity with app-layout parameters added, and all others go to a browser.
 * originalPosition and topPosition are static, so one setOriginalAndTopPosition call sets them for
 * every instance.
 */
package at.ixronex.card360.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import at.ixronex.card360.R;
import at.ixronex.card360.activities.WebActivity;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.cache.DataCache;
import at.ixronex.card360.enums.DownloadCardMessage;
import at.ixronex.card360.enums.TitleMessage;
import at.ixronex.card360.helper.ConnectivityHelper;
import at.ixronex.card360.helper.IntentHelper;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.parallax.ScrollTabHolderFragment;
import at.ixronex.card360.util.MyWebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

public class ScrollingWebFragment extends ScrollTabHolderFragment {

    private static final String TAG = ScrollingWebFragment.class.getSimpleName();
    private static final String KEY_BUNDLE_URL = "URL";
    public static final String KEY_OPEN_ACTIVITY_ON_CLICK = "open_on_click";
    private static final String KEY_POSITION = "position";
    private static final String KEY_SHARING = "share";
    /**
     * Shared by all instances; adjustScroll maps header positions between these two values onto
     * the container's scroll offset.
     */
    private static int originalPosition;
    private static int topPosition;

    @BindView(R.id.web_view)
    protected MyWebView mWebView;

    @BindView(R.id.progress_bar)
    protected View mProgress;

    @BindView(R.id.offline_view)
    protected View mOfflineView;

    @BindView(R.id.web_container)
    protected View mWebContainer;

    @BindView(R.id.scroll_container)
    protected ScrollView mScrollContainer;

    private String mUrl;
    private int mPosition;
    private boolean mShowShareIcon;
    private int oldScrollH;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    /**
     * Kept so the scroll listener is attached once and can be removed from the same observer in
     * onDestroyView.
     */
    private ViewTreeObserver observer;

    /**
     * Arguments go into a Bundle so they survive fragment recreation, which constructor parameters
     * would not.
     */
    public static ScrollingWebFragment newInstance(String url, int position, boolean shareIcon) {
        ScrollingWebFragment fragment = new ScrollingWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BUNDLE_URL, url);
        bundle.putInt(KEY_POSITION, position);
        bundle.putBoolean(KEY_SHARING, shareIcon);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static void setOriginalAndTopPosition(int originalP, int topP) {
        originalPosition = originalP;
        topPosition = topP;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrl = getArguments().getString(KEY_BUNDLE_URL);
            mPosition = getArguments().getInt(KEY_POSITION);
            mShowShareIcon = getArguments().getBoolean(KEY_SHARING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_scrolling, container, false);
        ButterKnife.bind(this, view);
        // Passes the container and this fragment's position to the holder on every scroll change,
        // only when a holder is set.
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (mScrollTabHolder != null) {
                    mScrollTabHolder.onScroll(mScrollContainer, mPosition);
                }
            }
        };

        mScrollContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The scroll listener is attached on the first touch and re-attached to the
                // container's current observer once the stored one is no longer alive. Returning
                // false lets the ScrollView still handle the touch.
                if (observer == null) {
                    observer = mScrollContainer.getViewTreeObserver();
                    observer.addOnScrollChangedListener(scrollListener);
                } else if (!observer.isAlive()) {
                    observer = mScrollContainer.getViewTreeObserver();
                    observer.removeOnScrollChangedListener(scrollListener);
                    observer.addOnScrollChangedListener(scrollListener);
                }

                return false;
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // loadUrl runs before the connectivity check, so the settings and client from setUpWebView
        // are applied after the load has started.
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
            Log.i("", mUrl);
        } else {
            Log.w(TAG, getString(R.string.error_web_not_url));
        }

        if (ConnectivityHelper.isConnected()) {
            setUpWebView();
        } else {
            showOfflineView();
        }
    }

    /**
     * For a URL containing "gewinnbox" but no "mid=", appends the first card id from the cached
     * sorted cards and reloads. Any exception, including one from a null mUrl, is printed and
     * ignored. Example: ".../gewinnbox?x=1" with first sorted id 7 becomes
     * ".../gewinnbox?x=1&mid=7".
     */
    public final void getItemPositionCalled() {
        try {
            if (mUrl.contains("gewinnbox")) {
                if (!mUrl.contains("mid=")) {
                    List<String> sortCardIds = null;
                    List<String> sortedCardIds = SharedPreferencesHelper.getSortedCardIds();
                    List<String> sortedCardTypes = SharedPreferencesHelper.getSortedCardTypes();
                    if (sortedCardIds != null && !sortedCardIds.isEmpty()) {
                        sortCardIds = DataCache.getInstance().getSortedCards(sortedCardTypes, sortedCardIds).cardIds;
                    }
                    // With no stored sort order or an empty result, the URL stays as it is but is
                    // still reloaded.
                    if (sortCardIds != null && !sortCardIds.isEmpty())
                        mUrl += "&mid=" + sortCardIds.get(0);
                }
                mWebView.loadUrl(mUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The observer the listener was added to: the view is already out of the window here.
        if (observer != null && observer.isAlive()) {
            observer.removeOnScrollChangedListener(scrollListener);
        }
        observer = null;
        super.onDestroyView();
    }

    private void showOfflineView() {
        mOfflineView.setVisibility(View.VISIBLE);
        mWebContainer.setVisibility(View.GONE);
    }

    private void hideOfflineView() {
        mOfflineView.setVisibility(View.GONE);
        mWebContainer.setVisibility(View.VISIBLE);
    }

    private void setUpWebView() {
        // Overview mode and wide viewport make the page fit the screen width.
        mWebView.getSettings().setJavaScriptEnabled(true);
        setWebViewClient();
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
    }

    private void setWebViewClient() {
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgress.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgress.setVisibility(View.GONE);
                // if phone is not connected to internet show offline view
                if (!ConnectivityHelper.isConnected()) {
                    showOfflineView();
                } else {
                    hideOfflineView();
                    super.onPageFinished(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(
                    WebView view, String url) {

                // Every branch but one returns true, so the WebView does not load the URL itself.
                // When offline, a dialog is shown and nothing is loaded.
                if (!ConnectivityHelper.isConnected()) {
                    Card360Application.getInstance().getNotifier().showCustomDialogFragment(
                            TitleMessage.NO_INTERNET_CONNECTION, DownloadCardMessage.NO_INTERNET
                    );
                    return true;
                } else if (url.startsWith("mailto:")) {
                    // Send Email
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("application/octet-stream");

                    // Drops the seven characters of "mailto:", so "mailto:user@host" yields
                    // "user@host" as the single recipient.
                    String sendToMail = url.substring(7, url.length());

                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{sendToMail});
                    startActivity(intent);
                    return true;
                } else if (url.contains("webportal.example")) {
                    // Open in App

                    String redirectUrl = "";
                    if (url.contains("gewinn")) {
                        redirectUrl = appendAppParamGewinn(url);
                        view.clearCache(true);
                    } else if (!url.contains("vorteile")) {
                        redirectUrl = appendAppPAram(url);
                    } else {
                        redirectUrl = appendAppPAramVorteile(url);
                    }
                    Log.i(TAG, "[shouldOverrideUrlLoading]" + redirectUrl);

                    // Without an attached activity, returning false lets this WebView load the URL
                    // itself.
                    if (getActivity() == null) return false;
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", redirectUrl);
                    intent.putExtra(KEY_OPEN_ACTIVITY_ON_CLICK, false);

                    startActivity(intent);

                    return true;
                } else {
                    // Open with standard app
                    /**
                     * Sometimes URL contains a part that will be removed before using this URL.
                     * */
                    String url1 = url.contains("?view=app&layout=mobile") ?
                            remove(url, "?view=app&layout=mobile") : url;
                    // The app-layout parameter is stripped before the URL goes to a browser, so
                    // the browser gets the plain page.
                    startActivity(
                            IntentHelper.openBrowser(url1));
                    return true;
                }
            }
        });
    }

    private String appendAppPAram(String url) {
        if (url != null && !url.contains("?view=app&layout=mobile")) {
            return url + "?view=app&layout=mobile";
        }
        return url;
    }

    /**
     * Returns the tail of mUrl from "mid=", prefixed with "&", or "" when mUrl has no such part;
     * it returns null only when url is null. Example: mUrl ".../gewinnbox?a=1&mid=42" gives
     * "&mid=42".
     */
    private String appendId(String mUrl, String url) {
        if (url == null) return null;
        if (mUrl != null && mUrl.contains("mid=")) {
            return "&" + mUrl.substring(mUrl.indexOf("mid="), mUrl.length());
        }
        return "";
    }

    private String appendAppPAramVorteile(String url) {
        if (!url.contains("&view=app&layout=mobile")) {
            return url + "&view=app&layout=mobile";
        }

        return url;
    }

    private String appendAppParamGewinn(String url) {
        // The check leaves out the leading separator, so either "?view=" or "&view=" counts as
        // present.
        if (!url.contains("view=app&layout=mobile")) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(url);
            if (url.contains("?")) {
                stringBuilder.append("&");
            } else {
                stringBuilder.append("?");
            }
            stringBuilder.append("view=app&layout=mobile");
            stringBuilder.append(appendId(mUrl, url));
            url = stringBuilder.toString();
        }

        return url;
    }

    private String remove(String url, String toRemove) {
        // replace removes every occurrence, not only the first.
        if (url.contains(toRemove)) {
            return url.replace(toRemove, "");
        } else {
            return url;
        }
    }

    @Override
    public void onScroll(View view, int position) {
        super.onScroll(view, position);
    }

    /**
     * Scrolls the container so it follows the given header scroll position
     * between the original and the top position.
     *
     * @param newScrollY the new header scroll position
     */
    @Override
    public void adjustScroll(int newScrollY) {

        if (mScrollContainer == null) {
            return;
        }

        // A value exactly one below the previous one is raised to the previous value, so a
        // one-step move back is treated as no movement.
        if (newScrollY == (oldScrollH - 1)) {
            newScrollY++;
        }

        // With originalPosition 300 and topPosition 100: 300 scrolls to 0, 100 to 200 and 180 to
        // 120. Values outside 100..300 leave the scroll unchanged but are still stored in
        // oldScrollH.
        if (newScrollY == originalPosition) {
            mScrollContainer.scrollTo(0, 0);
        } else if (newScrollY == topPosition) {
            mScrollContainer.scrollTo(0, originalPosition - topPosition);
        } else if ((newScrollY < originalPosition) && (newScrollY > topPosition)) {
            mScrollContainer.scrollTo(0, originalPosition - newScrollY);
        }
        oldScrollH = newScrollY;
    }
}
