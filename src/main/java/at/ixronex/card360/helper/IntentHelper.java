/*
 * Builds Intents for email, SMS, sharing, a browser and the dialer without starting any activity.
 * Optional values are added as extras only when they are present.
 */
package at.ixronex.card360.helper;

import android.content.Intent;
import android.net.Uri;

/**
 * Provides methods to open apps for email, sms, etc.
 *
 */
public class IntentHelper {

	/**
	 * Open email app with params
	 */
	public static final Intent openEmailAppWithParams(final String[] recipientEmails, final String subject,
			final String content, String address) {
		final Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// Recipients are added only for a non-empty array; subject, text and address each only
		// when non-null.
		if (recipientEmails != null && recipientEmails.length > 0) {
			mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipientEmails);
		}

		if (subject != null) {
			mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		}

		if (content != null) {
			mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
		}

		// "address" is a custom extra key, not an Intent constant, so only apps that read that key
		// use it.
		if (address != null)
			mailIntent.putExtra("address", address);

		mailIntent.setType("text/plain");

		return mailIntent;
	}

	/**
	 * Open sms app with params
	 */
	public static final Intent sms(final String textMessage, final String phoneNumber) {
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.setData(Uri.parse("smsto: " + phoneNumber));
		// sms_body is the extra key that SMS apps read for the prefilled message text.
		if (textMessage != null)
			smsIntent.putExtra("sms_body", textMessage);
		return smsIntent;
	}

	/**
	 * Open share app
	 */
	public static final Intent share(final String textMessage, final String email, final String subject) {

		String sendMessage = "";
		// A null message is sent as empty text, so EXTRA_TEXT is always present.
		if (textMessage != null)
			sendMessage = textMessage;

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, sendMessage);
		// The single address is wrapped in an array because EXTRA_EMAIL takes a String array.
		if (email != null && email.length() > 0)
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		if (subject != null)
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.setType("text/plain");
		return sendIntent;
	}

	public static Intent openBrowser(String url) {
		Intent browseIntent = new Intent(android.content.Intent.ACTION_VIEW);
		browseIntent.setData(Uri.parse(url));
		return browseIntent;
	}

	public static Intent openDialer(String number) {
		Intent sendIntent = new Intent(Intent.ACTION_DIAL);
		// concat throws NullPointerException for a null number, so callers must pass one.
		sendIntent.setData(Uri.parse("tel:".concat(number)));
		return sendIntent;
	}
}
