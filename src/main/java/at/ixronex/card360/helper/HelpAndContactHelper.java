/*
 * Builds a new list of five localized labels for the help and contact page, always in the same
 * order, read from string resources through the given context.
 */
package at.ixronex.card360.helper;

import android.content.Context;

import at.ixronex.card360.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This helper provides the list of entries for the help and contact page.
 */
public final class HelpAndContactHelper {

	public static List<String> getHelpAndContactItems(final Context context) {
		final List<String> items = new ArrayList<String>();

		items.add(context.getString(R.string.help_and_contact_faqs));
		items.add(context.getString(R.string.help_and_contact_haftung));
		items.add(context.getString(R.string.help_and_contact_imprint));
		items.add(context.getString(R.string.help_and_contact_contact));
		items.add(context.getString(R.string.help_and_contact_feedback));

		return items;
	}
}
