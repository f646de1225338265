/*
 * Runs IntroActivity, moves it to the notification page and taps its decline button. It then
 * checks that the refusal is stored as an answer and that the intro starts HomeActivity and
 * finishes itself.
 */
package at.ixronex.card360.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import at.ixronex.card360.R;
import at.ixronex.card360.activities.HomeActivity;
import at.ixronex.card360.helper.SharedPreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class IntroNotificationFragmentTest {

    @Test
    public void decliningStoresTheRefusalAndLeavesTheIntroForHome() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ((ViewPager) intro.findViewById(R.id.pager)).setCurrentItem(1);
        // Idling the main looper lets the pager build the second page's fragment before its button
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        intro.findViewById(R.id.action_no).performClick();

        // The consent is recorded as answered, while the stored answer itself is false.
        assertTrue(SharedPreferencesHelper.isStoredPushNotificationConsent());
        assertFalse(SharedPreferencesHelper.getStoredPushNotificationConsent());
        assertTrue(SharedPreferencesHelper.getNotificationAsked());
        assertEquals(HomeActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
