/*
 * Shows one web page, with its address and two switches passed in as fragment arguments by
 * newInstance. onCreate turns on the options menu only when sharing was asked for, and the share
 * item then offers the address of the page the WebView currently shows. onCreateView enables
 * JavaScript, shows the progress bar while a page loads, and decides for each followed link
 * whether it loads here or opens in a new WebActivity. goBack lets the host step back through the
 * WebView's history before closing.
 */
package at.ixronex.card360.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.activities.WebActivity;

/**
 * Shows a page full screen in WebActivity. With sharing on, the action bar offers to share the
 * page's address; with openActivityOnClick on, a followed link opens in a new WebActivity instead
 * of this view.
 */
public class DetailWebFragment extends Fragment {

    private static final String KEY_URL = "url";
    private static final String KEY_SHARING = "share";
    private static final String KEY_OPEN_ACTIVITY_ON_CLICK = "open_on_click";
    /**
     * The id given to the share item in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    private static final int MENU_ITEM_SHARE = 1;

    private WebView webView;
    private View progress;

    public static DetailWebFragment newInstance(String url, boolean showShareIcon, boolean openActivityOnClick) {
        DetailWebFragment fragment = new DetailWebFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_URL, url);
        arguments.putBoolean(KEY_SHARING, showShareIcon);
        arguments.putBoolean(KEY_OPEN_ACTIVITY_ON_CLICK, openActivityOnClick);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments or with sharing off, no options menu is requested and the share item
        // never appears.
        setHasOptionsMenu(getArguments() != null && getArguments().getBoolean(KEY_SHARING));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_web, container, false);
        progress = view.findViewById(R.id.progress_bar);
        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Called for every page that starts loading, including link targets and redirects,
                // so the bar comes back each time.
                progress.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops this WebView from loading the link, which then opens in a
                // new WebActivity; returning false lets the WebView load it here as usual.
                if (getArguments().getBoolean(KEY_OPEN_ACTIVITY_ON_CLICK) && getActivity() != null) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra(WebActivity.KEY_URL, url);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });

        String url = getArguments() != null ? getArguments().getString(KEY_URL) : null;
        // Without a url the WebView stays empty.
        if (url != null) {
            webView.loadUrl(url);
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // SHOW_AS_ACTION_ALWAYS keeps the share item in the action bar instead of the overflow
        // menu.
        menu.add(Menu.NONE, MENU_ITEM_SHARE, Menu.NONE, R.string.web_share)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ITEM_SHARE && webView != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Shares the address currently shown, which after followed links can differ from the
            // one passed to newInstance.
            shareIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
            startActivity(Intent.createChooser(shareIntent, getString(R.string.web_share)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Goes one page back in the view's history. False when there is none, so the caller closes.
     */
    public boolean goBack() {
        // False also before the view exists, when webView is still null.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
