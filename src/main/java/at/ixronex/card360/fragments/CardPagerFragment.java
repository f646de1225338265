/*
 * Hosts the card screen: it adds one CardFragment for the card named in its arguments, shows a
 * clock that refreshes every second while started, and answers the close button and the control
 * screen's result. The card list comes from the sorted cards in DataCache in onCreate and is
 * searched in onViewCreated to find the matching card id. The clock loop is started in onStart and
 * stopped in onStop.
 */
package at.ixronex.card360.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.activities.CardActivity;
import at.ixronex.card360.cache.DataCache;
import at.ixronex.card360.helper.CardId;
import at.ixronex.card360.util.AppPreferences;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CardPagerFragment extends Fragment {

    private static final String TAG = CardPagerFragment.class.getSimpleName();

    public static final String KEY_CARD_TYPE = "cardtype";
    public static final String KEY_CARD_ID = "card_id";

    @BindView(R.id.time_task) protected TextView mTime;

    private String mCardId;
    private String mCardType;

    /**
     * Filled once in onCreate from the sorted cards; an empty or null list leaves it empty, so no
     * card is shown.
     */
    private final List<CardId> data= new ArrayList<>();

    public Handler mHandler = new Handler();

    /**
     * In Android's DateFormat, kk is the hour of day from 1 to 24, giving text such as
     * hours:minutes:seconds.
     */
    private String time = "kk:mm:ss";
    private String date = "dd MMM yyyy";
    /**
     * Reused on every tick and emptied first, so each update holds only the current date and time.
     */
    private StringBuilder builder = new StringBuilder();
    private boolean isTimerRunning = false;

    /**
     * Reposts itself one second later while the timer flag is set; clearing the flag ends the loop
     * after the current run.
     */
    private Runnable updateUiRunnable = new Runnable() {
        public void run() {
            updateTextView();
            if (isTimerRunning) {
                mHandler.postDelayed(updateUiRunnable, 1000);
            }
        }
    };


    public static CardPagerFragment newInstance(final CardId cardId) {
        CardPagerFragment fragment = new CardPagerFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CARD_ID, cardId.id());
        args.putString(KEY_CARD_TYPE, cardId.type());
        fragment.setArguments(args);
        return fragment;
    }

    private void updateTextView() {

        builder.setLength(0);

        Date timeDate = new Date();

        //format date
        CharSequence time_text = DateFormat.format(time, timeDate);
        CharSequence date_text = DateFormat.format(date, timeDate);

        //update the text of the textview
        builder.append(date_text);
        builder.append(" - ");
        builder.append(time_text);


        mTime.setText(builder.toString());
    }

    /**
     * Posts the first run right away so the clock shows text as soon as the fragment starts.
     */
    protected void startTimer() {
        isTimerRunning = true;
        mHandler.post(updateUiRunnable);
    }

    @Override
    public void onStart() {
        super.onStart();
        startTimer();
    }


    @Override
    public void onStop() {
        // Pending runs are removed before the flag is cleared, so no tick touches the text after
        // the fragment stops.
        if (mHandler != null) {
            mHandler.removeCallbacks(updateUiRunnable);
        }
        isTimerRunning = false;
        super.onStop();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mCardId = getArguments().getString(KEY_CARD_ID);
            mCardType = getArguments().getString(KEY_CARD_TYPE);
        }
        updateCardsList();

    }

    private void updateCardsList() {
        List<CardId> list = DataCache.getInstance().getSortedCards();
        if (list != null && list.size() != 0)
            data.addAll(list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_pager, container, false);
        ButterKnife.bind(this,view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The check stops a second CardFragment being added when the child manager already holds
        // one in the card slot; the card is matched on both id and type, and if none matches
        // nothing is added.
        if (mCardId != null && getChildFragmentManager().findFragmentById(R.id.card) == null){
            for (int i =0; i <data.size();i++) {
                if (data.get(i).id().equals(mCardId) && data.get(i).type().equals(mCardType)) {
                    getChildFragmentManager().beginTransaction().add(R.id.card, CardFragment.newInstance(data.get(i))).commit();
                    break;
                }
            }

        }
    }


    @OnClick(R.id.btn_close)
    protected void onClickedClose() {
        // Stores a flag in preferences before finishing the activity.
        AppPreferences.getInstance().setBoolean("back_from_landscape_mode", true);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only when the result code equals 123 and the returned intent is present; other
        // results are ignored.
        if (resultCode == 123 && data != null) {

            boolean showedQRCode = data.getBooleanExtra("showedQrCode", false);
            if (showedQRCode) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                // Yes simply dismisses the dialog; No opens the feedback screen with the returned
                // card id, which requires the host activity to be a CardActivity.
                builder.setTitle(getString(R.string.qr_code_feedback_title))
                        .setMessage(getString(R.string.qr_code_feedback_message))
                        .setPositiveButton(getString(R.string.qr_code_feedback_yes), null)
                        .setNegativeButton(getString(R.string.qr_code_feedback_no), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((CardActivity) getActivity()).navigateToFeedbackFragment(data.getStringExtra("cardId"));
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        }
    }
}
