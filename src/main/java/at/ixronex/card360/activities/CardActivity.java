/*
 * Shows a CardPagerFragment for the card named by the "cardtype" and "card_id" extras, in a window
 * marked FLAG_SECURE. The pager is rebuilt when the base class reports the card as active. On
 * creation a pager is added only if the container is empty and there is no saved state. updateView
 * swaps in a fresh pager with replace, on the UI thread and only while the window has focus.
 */
package at.ixronex.card360.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import at.ixronex.card360.R;
import at.ixronex.card360.fragments.CardPagerFragment;
import at.ixronex.card360.helper.CardId;

public class CardActivity extends BaseCardActivity {

    private static final String TAG = CardActivity.class.getSimpleName();

    CardPagerFragment cardPagerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        // FLAG_SECURE keeps the card out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        Log.i(TAG, "on Create CardActivity");
        initFragment(savedInstanceState);
    }

    private void initFragment(Bundle savedInstanceState) {
        // Pending transactions are run first, so findFragmentById sees any fragment already added
        // or restored.
        getSupportFragmentManager().executePendingTransactions();
        String cardTypeParam = getIntent().getStringExtra("cardtype");
        String cardIdParam = getIntent().getStringExtra("card_id");
        // The type stored here lets the base onResume decide whether a logged-out user must leave.
        cardType = cardTypeParam;
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            CardId cardId = CardId.get(cardTypeParam, cardIdParam);
            cardPagerFragment = CardPagerFragment.newInstance(cardId);
            // With saved state and an empty container, a pager is built but never added.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, cardPagerFragment)
                        .commit();
            }
        }
    }

    /**
     * Reads the same extras again and uses replace, so the previous pager is dropped and the card
     * is shown from fresh data.
     */
    private void updateCardPager() {
        String cardTypeParam = getIntent().getStringExtra("cardtype");
        String cardIdParam = getIntent().getStringExtra("card_id");
        cardType = cardTypeParam;
        CardId cardId = CardId.get(cardTypeParam, cardIdParam);
        cardPagerFragment = CardPagerFragment.newInstance(cardId);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, cardPagerFragment)
                .commit();
    }

    public void navigateToFeedbackFragment(String cardId) {
        // The feedback screen gets the card id under the same "card_id" key this activity reads.
        Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
        feedbackIntent.putExtra("card_id", cardId);
        startActivity(feedbackIntent);
    }

    @Override
    public void updateView() {
        if (hasWindowFocus()) {
            // Posted with runOnUiThread, so the replace runs on the UI thread whatever thread the
            // callback came on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCardPager();
                }
            });
        }
    }

    @Override
    public void onCardAssignedToOtherDevice() {
        // Method not used
    }

    @Override
    public void onConnectionError() {
        // Method not used
    }
}
