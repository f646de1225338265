/*
 * Opens HomeActivity on its profile tab for a user who is logged in before the activity starts,
 * then edits the profile through its views. logInAndOpenTheProfileTab must run first: it registers
 * Picasso's provider, logs in, builds the activity and moves the pager to the profile. Each test
 * acts on the views of the shared home field. It waits with TestSession.await for the asynchronous
 * answers before it checks the profile that the server returns.
 */
package at.ixronex.card360.fragments;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import at.ixronex.card360.AppTest;
import at.ixronex.card360.R;
import at.ixronex.card360.TestSession;
import at.ixronex.card360.activities.HomeActivity;
import at.ixronex.card360.util.AppUser;

/**
 * The profile tab of HomeActivity against the stand-in server, for a user logged in the way
 * AGBsWebFragment does it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

    private HomeActivity home;

    @Before
    public void logInAndOpenTheProfileTab() throws Exception {
        // Picasso's provider comes with the library's manifest, which the build does not merge.
        Robolectric.setupContentProvider(PicassoProvider.class);
        TestSession.logIn("dev-lena-0001", "lena.berger", "lena-2008");

        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(3);
        TestSession.idle();
    }

    @Test
    public void aContactFieldIsSavedWhenConfirmed() throws Exception {
        EditText email = home.findViewById(R.id.et_user_email);
        assertEquals("lena.berger@mail.example", email.getText().toString());

        email.setText("lena@mail.example");
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Waits until the app's cached user holds the new mail, that is until the save has been
        // answered, before reading the server's profile.
        TestSession.await(() -> "lena@mail.example".equals(AppUser.getInstance().getLoggedUser().getEmail()));

        assertEquals("lena@mail.example", TestSession.profile().getEmail());
        // Saving one field leaves the others, such as the address, unchanged on the server.
        assertEquals("4020 Lindenau", TestSession.profile().getAddress());
    }

    @Test
    public void anOrganisationIsJoinedFromTheListAndLeftByLongPress() throws Exception {
        LinearLayout organisations = home.findViewById(R.id.ll_profile_organisations);
        assertEquals(1, organisations.getChildCount());

        home.findViewById(R.id.tv_profile_add_organisation).performClick();
        TestSession.idle();
        RecyclerView list = home.findViewById(R.id.rv_organizations_list);
        // The organisation list fills asynchronously; four rows must be there before one is
        // chosen.
        TestSession.await(() -> list.getChildCount() == 4);
        // Joining row 1 appends it as the second organisation of the profile.
        list.getChildAt(1).performClick();
        TestSession.await(() -> organisations.getChildCount() == 2);
        assertEquals("Climbing Club Riverside", ((TextView) organisations.getChildAt(1).findViewById(R.id.tv_organisation_name)).getText());

        // A long press on the first organisation asks to leave it, and the positive button
        // confirms.
        organisations.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSession.await(() -> organisations.getChildCount() == 1);

        // Only the organisation joined above remains on the server.
        assertEquals(1, TestSession.profile().getOrganizations().size());
        assertEquals("Climbing Club Riverside", TestSession.profile().getOrganizations().get(0).getTitle());
    }
}
