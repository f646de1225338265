/*
 * Hosts a ControlFragment for the "card_id" and "card_type" extras, in a window marked
 * FLAG_SECURE. A QR code fragment can be layered over it in a second container. Back from the top
 * level returns result code 123, with whether the QR code was opened and the card id. updateView,
 * called by the base class once the card is active, replaces the control fragment with a fresh one
 * for the same card.
 */
package at.ixronex.card360.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.fragments.CardFragment;
import at.ixronex.card360.fragments.ControlFragment;
import at.ixronex.card360.fragments.QRCodeFragment;
import at.ixronex.card360.models.Card;

public class ControlActivity extends BaseCardActivity {

    private String cardId;
    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        cardId = getIntent().getStringExtra("card_id");
        type = getIntent().getStringExtra("card_type");
        // This screen reads "card_type", while CardActivity reads "cardtype". The value also goes
        // to the base class for the logged-out check.
        cardType = type;

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ControlFragment.newInstance(type, cardId))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The static scroll flag on CardFragment is reset on every back press, including one that
        // only closes the QR code.
        CardFragment.mScrolled = false;
        // The result is set only when the back stack is empty. While the QR code is showing, back
        // pops it and leaves the result untouched.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
            if (f instanceof ControlFragment) {
                boolean hasQrCode = ((ControlFragment) f).openedQrCode;
                Intent returnIntent = new Intent();
                returnIntent.putExtra("showedQrCode", hasQrCode);
                returnIntent.putExtra("cardId", cardId);
                setResult(123, returnIntent);
            }
        }
        // The fade animation is set before super.onBackPressed runs.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onBackPressed();
    }

    public void showQRCode(Card card) {
        // The QR code goes into its own container on a back stack named "qr code", so back slides
        // it out and the control fragment stays below.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
                .add(R.id.container_qr_code, QRCodeFragment.newInstance(card))
                .addToBackStack("qr code")
                .commit();
    }

    @Override
    public void updateView() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ControlFragment.newInstance(type, cardId))
                .commit();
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
