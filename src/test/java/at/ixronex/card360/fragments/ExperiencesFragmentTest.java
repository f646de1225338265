/*
 * Hosts ExperiencesFragment alone in a bare activity and checks its list and its hand-off to
 * ExperienceDetailsFragment. The host activity implements the fragment's Listener, so the Bundle
 * of a clicked row is captured in clickedItem. That Bundle then becomes the arguments of a new
 * details fragment, whose views must show the same experience.
 */
package at.ixronex.card360.fragments;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import at.ixronex.card360.AppTest;
import at.ixronex.card360.R;
import at.ixronex.card360.TestSession;

@RunWith(RobolectricTestRunner.class)
public class ExperiencesFragmentTest extends AppTest {

    @Test
    public void listsTheUsersPointsPerExperienceAndOpensOneInDetail() throws Exception {
        TestSession.logIn("dev-lena-0001", "lena.berger", "lena-2008");

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ExperiencesFragment fragment = new ExperiencesFragment();
        show(activity, fragment);
        ListView list = fragment.requireView().findViewById(R.id.lv_experiences);
        // Waits until the fragment has set an adapter before any row is counted or built.
        TestSession.await(() -> list.getAdapter() != null);

        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is built straight from the adapter; its points label joins the number and the word
        // Punkte.
        View volunteering = list.getAdapter().getView(1, null, list);
        assertEquals("Volunteering", text(volunteering, R.id.tv_experience_name));
        assertEquals("50 Punkte", text(volunteering, R.id.tv_experience_points));

        // The click is expected to reach HostActivity.onExperienceItemClick, which stores the
        // row's Bundle for the details fragment below.
        list.performItemClick(volunteering, 1, 1);
        ExperienceDetailsFragment details = new ExperienceDetailsFragment();
        details.setArguments(activity.clickedItem);
        show(activity, details);
        assertEquals("Volunteering", text(details.requireView(), R.id.tv_experience_name));
        assertEquals("Helping others in the community", text(details.requireView(), R.id.tv_experience_description));
    }

    /**
     * commitNow adds the fragment synchronously, so its view exists as soon as this returns.
     */
    private static void show(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Only the item click is recorded; the other Listener callback does nothing.
     */
    public static class HostActivity extends FragmentActivity implements ExperiencesFragment.Listener {
        Bundle clickedItem;

        @Override
        public void onExperienceItemClick(Bundle itemBundle) {
            clickedItem = itemBundle;
        }

        @Override
        public void onProceedToUserExperiences() {
        }
    }
}
