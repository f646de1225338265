/*
 * Hosts the card-order screen. It reads the card number, the birthday and two flags from the
 * launching intent, and places an OrderAhaCardFragment built from them into R.id.container. The
 * flags say whether phone and mail still have to be entered.
 */
package at.ixronex.card360.orderahacard;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import at.ixronex.card360.R;

public class OrderAhaCardActivity extends AppCompatActivity {

    /**
     * These are the intent extra keys that callers must use when they build the launching intent.
     */
    public final static String NEEDS_PHONE = "needsPhone";
    public final static String NEEDS_MAIL = "needsMail";
    public final static String CARD_NUMBER = "cardNumber";
    public final static String BIRTHDAY = "birthday";
    public final static String NEEDS_ORDER_INPUT = "needsInput";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_aha_card);

        if (getIntent() == null) {
            // TODO: error output
            return;
        }

        // get data from intent
        String cardNumber = getIntent().getStringExtra(CARD_NUMBER);
        String birthday = getIntent().getStringExtra(BIRTHDAY);
        // Both flags default to true when absent, so an intent that sets neither shows both input
        // fields.
        boolean needsPhone = getIntent().getBooleanExtra(NEEDS_PHONE, true);
        boolean needsMail = getIntent().getBooleanExtra(NEEDS_MAIL, true);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, OrderAhaCardFragment.newInstance(cardNumber, birthday, needsPhone, needsMail))
                .commit();
    }

}
