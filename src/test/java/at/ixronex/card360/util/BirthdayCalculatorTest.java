/*
 * Checks BirthdayCalculator.isUserBetween14And24 at both ends of the range, using birthdays worked
 * out from today's date, plus one date in another format that gives false.
 */
package at.ixronex.card360.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class BirthdayCalculatorTest {

    @Test
    public void onlyUsersAged14To24CountAsBetween14And24() {
        List<Boolean> results = Arrays.asList(
                BirthdayCalculator.isUserBetween14And24(birthday(14, 0)),
                BirthdayCalculator.isUserBetween14And24(birthday(14, 1)),
                BirthdayCalculator.isUserBetween14And24(birthday(25, 1)),
                BirthdayCalculator.isUserBetween14And24(birthday(25, 0)),
                BirthdayCalculator.isUserBetween14And24("2008-05-20"));

        // Turning 14 today counts, while a day short of 14 does not. A day short of 25 (still 24)
        // counts, while turning 25 today does not. The yyyy-MM-dd string gives false.
        assertEquals(Arrays.asList(true, false, true, false, false), results);
    }

    /** The birthday of someone who turns that age in that many days (0: today), as dd.MM.yyyy. */
    private static String birthday(int age, int daysUntil) {
        Calendar date = Calendar.getInstance();
        // Going back age years and then forward daysUntil days: age 14 with daysUntil 1 gives the
        // date 14 years ago plus one day, so the 14th birthday is tomorrow.
        date.add(Calendar.YEAR, -age);
        date.add(Calendar.DAY_OF_MONTH, daysUntil);
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(date.getTime());
    }
}
