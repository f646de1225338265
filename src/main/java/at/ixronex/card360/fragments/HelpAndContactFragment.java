/*
 * Shows a fixed list of help and contact entries and turns a tap into either an in-app web page or
 * a feedback email. onCreate loads the entry titles, and onCreateView binds the list view and
 * attaches the adapter. The item-click handler then maps the tapped position to an action. Web
 * entries go through startWebActivity, which checks connectivity first. The feedback entry builds
 * an email intent through IntentHelper and shows a chooser.
 */
package at.ixronex.card360.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.activities.WebActivity;
import at.ixronex.card360.adapter.HelpAndContactAdapter;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.enums.DownloadCardMessage;
import at.ixronex.card360.enums.TitleMessage;
import at.ixronex.card360.helper.ConnectivityHelper;
import at.ixronex.card360.helper.HelpAndContactHelper;
import at.ixronex.card360.helper.IntentHelper;
import at.ixronex.card360.notification.Notifier;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import java.util.ArrayList;
import java.util.List;

public class HelpAndContactFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = HelpAndContactFragment.class.getSimpleName();
    @BindView(R.id.list)
    protected ListView mListView;
    /**
     * Entry titles from HelpAndContactHelper. Their order must match the fixed positions handled
     * in onItemClick.
     */
    private List<String> mListItems;
    /**
     * Created once per fragment instance and reused when the view is recreated.
     */
    private HelpAndContactAdapter mAdapter;

    /**
     * Builds the fragment with an empty arguments bundle; nothing is read from it.
     */
    public static HelpAndContactFragment newInstance() {
        HelpAndContactFragment fragment = new HelpAndContactFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Without an activity there is no context for the helper, so mListItems stays null until
        // onCreateView replaces it.
        if (getActivity() == null) {
            return;
        }

        mListItems = HelpAndContactHelper.getHelpAndContactItems(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_help_and_contact, container, false);

        ButterKnife.bind(this, rootView);

        // Guards against onCreate having returned early, so the adapter never gets a null list.
        if (mListItems == null) {
            mListItems = new ArrayList<>();
        }

        // If no activity is attached here, mAdapter stays null and the list view gets a null
        // adapter, which shows no rows.
        if (mAdapter == null) {
            if (getActivity() != null) {
                mAdapter = new HelpAndContactAdapter(getActivity(), mListItems);
            }
        }

        mListView.setAdapter(mAdapter);

        return rootView;
    }

    @OnItemClick(R.id.list)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i(TAG, "item clicked");

        // Position is the row index: rows 0 to 3 open web pages and row 4 starts feedback. Any
        // other index, such as a sixth row, does nothing.
        switch (position) {
            case 0:
                startWebActivity("https://www.youth-info.example/faq");
                break;

            case 1:
                startWebActivity("http://www.cardportal.example/haftungsausschluss-card");
                break;

            case 2:
                startWebActivity("http://www.cardportal.example/appimpressum-card");
                break;

            case 3:

                startWebActivity("http://www.cardportal.example/kontakt-card");
                break;

            case 4:
                feedback();
                break;

            default:
                break;
        }
    }

    /**
     * Opens an email chooser addressed to the fixed recipient, with a fixed subject and a body
     * naming the app and, if known, its version.
     */
    private void feedback() {
        final String[] recipients = {"feedback@youth-info.example"};

        // The app name comes from the label resource in the application info, not from a
        // hard-coded string.
        final String name = Card360Application.getInstance().getString(Card360Application.getInstance().getApplicationInfo().labelRes);
        // Stays null if the package lookup fails, and the version part of the body is then left
        // out.
        String version = null;
        try {
            version = Card360Application.getInstance().getPackageManager()
                    .getPackageInfo(Card360Application.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();

        // For an app label "X" and versionName "2.1", the body is a newline followed by "Gesendet
        // von der X App, Version 2.1".
        sb.append("\nGesendet von der ");
        sb.append(name + " App");

        if (version != null) {
            sb.append(", Version " + version);
        }

        final Intent intent = IntentHelper.openEmailAppWithParams(recipients, "Feedback aha card App",
                sb.toString(), null);

        // Wrapping in a chooser lets the user pick the mail app, titled with the send_feedback
        // string.
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_feedback)));
    }

    /**
     * Start WebActivity, send an URI/URL with the Intent when the client is connected to the internet
     */
    private void startWebActivity(final String uri) {
        // When offline, no activity starts and a no-internet dialog is shown through Notifier
        // instead.
        if (!ConnectivityHelper.isConnected()) {
            Notifier.getInstance().showCustomDialogFragment(TitleMessage.NO_INTERNET_CONNECTION, DownloadCardMessage.NO_INTERNET);
        } else {

            // When the fragment is detached, the tap is silently ignored.
            if (getActivity() != null) {
                final Intent intent = new Intent(getActivity(), WebActivity.class);
                // WebActivity reads the page address from the "url" extra.
                intent.putExtra("url", uri);
                startActivity(intent);
            }
        }
    }


    protected Card360Application getApp() {
        return Card360Application.getInstance();
    }
}
