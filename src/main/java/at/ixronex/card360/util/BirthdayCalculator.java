package at.ixronex.card360.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Age rules of the cards: under 14 gets no card, 14 to 24 gets the youth card, over 24 the
 * benefits only.
 */
public final class BirthdayCalculator {

    private static final String BIRTHDAY_FORMAT = "dd.MM.yyyy";

    private BirthdayCalculator() {
    }

    /**
     * @param birthday as the activation screens give it, e.g. "05.03.2001"
     * @return true if the user is 14 to 24 years old today; false for other ages and for text that
     * is no such date
     */
    public static boolean isUserBetween14And24(String birthday) {
        SimpleDateFormat format = new SimpleDateFormat(BIRTHDAY_FORMAT, Locale.getDefault());
        format.setLenient(false);
        Date date;
        try {
            date = format.parse(birthday);
        } catch (ParseException | NullPointerException e) {
            return false;
        }
        int age = getAge(date, Calendar.getInstance());
        return age >= 14 && age <= 24;
    }

    /**
     * Full years from the birthday to today; the birthday itself counts as passed.
     */
    private static int getAge(Date birthday, Calendar today) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
