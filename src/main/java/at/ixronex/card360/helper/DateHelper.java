/*
 * Parses timestamps as UTC and formats them for display. Parsing returns null instead of throwing.
 * The formatting methods turn that null, and a null or empty input, into an empty string. Output
 * uses the default time zone and locale, since only the parser is set to UTC.
 */
package at.ixronex.card360.helper;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {

	private static final String UTC_TIMEZONE = "UTC";
	public static final String FORMAT_DATE = "dd.MM.yyyy";
	public static final String FORMAT_DATE_AND_TIME = "yyyy-MM-dd'T'HH:mm:ss";
	public static final String FORMAT_TIME = "HH:mm";

	/**
	 * Returns the api supplied date as a java Date object
	 */
	public static Date getDateObjectFromString(final String date) {
		return getDateObjectFromString(date, FORMAT_DATE_AND_TIME);
	}

	public static Date getDateObjectFromString(final String date, final String format) {
		Date dateObject = null;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
			dateFormat.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE));
			// A null date throws NullPointerException here, which is caught below along with parse
			// errors, so both give null. Parsing reads only the leading text that matches the
			// pattern.
			dateObject = dateFormat.parse(date);
		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
		}
		return dateObject;
	}

	public static String getFormattedDatePlusDays(final String dateInUtc, final String format, final int daysToAdd) {

		if (dateInUtc == null) {
			return "";
		}

		Date date = getDateObjectFromString(dateInUtc);
		if (date == null) {
			return "";
		}
		// Adds calendar days in the default time zone, so across a daylight saving change the
		// clock time stays the same rather than moving by exactly 24 hours.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DATE, daysToAdd);

		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		String output = sdf.format(c.getTime());

		return output;

	}

	public static String getFormattedDate(String dateInUtc, String format) {

		final String showDate;

		// TextUtils.isEmpty covers both null and empty input.
		if (!TextUtils.isEmpty(dateInUtc)) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
			Date date = DateHelper.getDateObjectFromString(dateInUtc);
			showDate = date != null ? simpleDateFormat.format(date) : "";
		} else {
			showDate = "";
		}

		return showDate;
	}

	/**
	 * Returns the current date and time as a formatted String
	 * 
	 * @param format
	 *            SimpleDateFormat pattern
	 * @return current date and time in the given format
	 */
	public static String currentTimeAndDate(String format) {

		// Uses the default locale and time zone, unlike the parser above, which reads UTC.
		SimpleDateFormat df = new SimpleDateFormat(format); // ex:
															// yyyyMMddHHmmss
		Date date = new Date();

		return df.format(date);
	}

}
