/*
 * Checks SharedPreferencesHelper's static counters and its card order under Robolectric, expecting
 * empty preferences at the start of each test. The app-start and card-start counters must be
 * stored apart, and the order list must keep each card's id next to its type.
 */
package at.ixronex.card360.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesHelperTest {

    @Test
    public void cardAndAppStartCountersAreKeptApart() {
        // Adding one to the value just read gives the expected count of 1 only if no earlier start
        // was counted in this test's preferences.
        SharedPreferencesHelper.updateAppStartCounter(SharedPreferencesHelper.getAppStartCounter() + 1);
        SharedPreferencesHelper.updateCardStartCounter(100);

        assertEquals(1, SharedPreferencesHelper.getAppStartCounter());
        assertEquals(100, SharedPreferencesHelper.getCardStartCounter());
        // The first-start check is expected to be true even when given null and after one counted
        // start.
        assertTrue(SharedPreferencesHelper.isFisrtAppStart(null));
    }

    @Test
    public void cardOrderAddsEachIdOnceAndRemovesByIdAndType() {
        SharedPreferencesHelper.addCardToOrder("card360", "A");
        SharedPreferencesHelper.addCardToOrder("slf", "B");
        // Adding the id A a second time, now with another type, is ignored: the ids stay A then B.
        SharedPreferencesHelper.addCardToOrder("slf", "A");

        assertEquals(Arrays.asList("A", "B"), SharedPreferencesHelper.getSortedCardIds());
        // Removal has to match the id and its type. A was stored with card360, so the call with
        // slf fails and changes nothing.
        assertFalse(SharedPreferencesHelper.removeCardId("A", "slf"));
        assertTrue(SharedPreferencesHelper.removeCardId("A", "card360"));
        assertEquals(Arrays.asList("slf"), SharedPreferencesHelper.getSortedCardTypes());

        // resetUAID is expected to clear the order completely, leaving null rather than an empty
        // list.
        SharedPreferencesHelper.resetUAID();
        assertNull(SharedPreferencesHelper.getSortedCardIds());
    }
}
