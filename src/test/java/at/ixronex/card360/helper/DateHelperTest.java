/*
 * Checks DateHelper's reading and formatting of API time strings in a fixed zone: each test sets
 * the default time zone to Europe/Vienna and restores the previous default afterwards, so results
 * do not depend on the machine's zone.
 */
package at.ixronex.card360.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateHelperTest {

    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Vienna"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void apiTimesAreReadAsUtcAndShownInLocalTime() {
        // The string carries no zone and is read as UTC; Vienna is one hour ahead in winter, so
        // 10:00 shows as 11:00, and adding three days rolls past the end of the month.
        assertEquals(1706608800000L, DateHelper.getDateObjectFromString("2024-01-30T10:00:00").getTime());
        assertEquals("30.01.2024 11:00", DateHelper.getFormattedDate("2024-01-30T10:00:00", "dd.MM.yyyy HH:mm"));
        assertEquals("02.02.2024", DateHelper.getFormattedDatePlusDays("2024-01-30T10:00:00", DateHelper.FORMAT_DATE, 3));
    }

    @Test
    public void unreadableOrMissingDatesGiveNullOrEmptyText() {
        // Text without the expected pattern, or null, parses to null, and the formatting methods
        // turn that into an empty string instead of throwing.
        assertNull(DateHelper.getDateObjectFromString("30.01.2024"));
        assertNull(DateHelper.getDateObjectFromString(null));
        assertEquals("", DateHelper.getFormattedDate("", DateHelper.FORMAT_DATE));
        assertEquals("", DateHelper.getFormattedDatePlusDays(null, DateHelper.FORMAT_DATE, 1));
        // a date without its time part is unreadable too, and shows as no text
        assertEquals("", DateHelper.getFormattedDate("30.01.2024", DateHelper.FORMAT_DATE));
        assertEquals("", DateHelper.getFormattedDatePlusDays("30.01.2024", DateHelper.FORMAT_DATE, 1));
    }
}
