/*
 * Drives Home straight to the manual activation page through the wallet's teaser, then reports
 * success on that page as the activation presenter would. It then checks that the activation
 * closes by popping its back-stack entry while Home stays open with its first tab resumed. As a
 * subclass of AppTest, it gets the server reset and the app's singletons cleared before it runs.
 */
package at.ixronex.card360.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import at.ixronex.card360.AppTest;
import at.ixronex.card360.R;
import at.ixronex.card360.activation.manual.ManualActivationFragment;
import at.ixronex.card360.activities.HomeActivity;
import at.ixronex.card360.fragments.Tab1Fragment;

@RunWith(RobolectricTestRunner.class)
public class ActivationFragmentTest extends AppTest {

    @Test
    public void aTicketActivatedOnAPageClosesTheActivationAndKeepsHome() {
        // Picasso's provider comes with the library's manifest, which the build does not merge.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached before they are searched.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Tab1Fragment tab1 = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Tab1Fragment) {
                tab1 = (Tab1Fragment) fragment;
            }
        }

        // The wallet's "add ticket" teaser.
        tab1.onProceedToLogin(2);
        idle();
        // One back-stack entry means the teaser pushed the activation as a single transaction,
        // which the final check expects popped again.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        home.findViewById(R.id.btn_activation_manual).performClick();
        idle();
        ((EditText) home.findViewById(R.id.input_birthday)).setText("01.01.1990");

        // What the presenter reports once the ticket is stored and active.
        ManualActivationFragment page = (ManualActivationFragment) home.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof ActivationFragment).findFirst().get()
                .getChildFragmentManager().findFragmentById(R.id.fl_activation_container);
        page.showActivationSuccess(null, false);
        idle();

        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(home.isFinishing());
        assertTrue(tab1.isResumed());
    }

    /**
     * Fragment transactions committed on the main thread run only once its looper is idled here,
     * so each step calls this before checking.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
