package at.ixronex.card360.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import at.ixronex.card360.R;

/**
 * Feedback on a card control. The user's text goes into an e-mail together with the card id
 * (extra "card_id"), the app version and the device; the mail app is picked through a chooser,
 * and the screen closes.
 */
public class FeedbackActivity extends AppCompatActivity {

    private static final String KEY_CARD_ID = "card_id";

    private EditText messageInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle(R.string.feedback_title);

        messageInput = findViewById(R.id.et_feedback_message);
        findViewById(R.id.btn_feedback_send).setOnClickListener(v -> sendFeedback());
    }

    private void sendFeedback() {
        String cardId = getIntent().getStringExtra(KEY_CARD_ID);

        String version = null;
        // If the own package cannot be found, the version part is left out of the body.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        StringBuilder body = new StringBuilder(messageInput.getText().toString());
        body.append("\n\n\n").append(getString(getApplicationInfo().labelRes)).append(" App");
        if (version != null) {
            body.append(", Version ").append(version);
        }
        body.append("\nKarte: ").append(cardId);
        body.append("\nAndroid: ").append(Build.VERSION.RELEASE);
        body.append("\nGerät: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL);

        // ACTION_SENDTO with a bare mailto: URI offers only mail apps; the recipient comes from
        // EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO)
                .setData(Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_mail_address)})
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_mail_subject, cardId))
                .putExtra(Intent.EXTRA_TEXT, body.toString());
        startActivity(Intent.createChooser(intent, getString(R.string.send_feedback)));
        finish();
    }
}
