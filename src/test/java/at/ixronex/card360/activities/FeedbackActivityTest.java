/*
 * Starts the feedback screen on its own with a card id extra, types a message and presses send. It
 * then checks that a chooser wraps a mailto SENDTO intent with the fixed recipient, the card id in
 * the subject and the message at the start of the body, and that the screen finishes.
 */
package at.ixronex.card360.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import at.ixronex.card360.R;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void sendOffersMailAppsWithTheMessageAndCardAndCloses() {
        // As CardActivity.navigateToFeedbackFragment starts it.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)
                .putExtra("card_id", "4711");
        // setup runs create, start and resume, so the views exist before the clicks.
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, start).setup().get();

        ((EditText) activity.findViewById(R.id.et_feedback_message)).setText("The scanner did not read the code.");
        activity.findViewById(R.id.btn_feedback_send).performClick();

        // The first activity started after send must be the chooser itself, not the mail intent
        // directly.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertArrayEquals(new String[]{"feedback@card360.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("4711"));
        // The body only has to begin with the message, so any text added after it still passes.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The scanner did not read the code."));
        assertTrue(activity.isFinishing());
    }
}
