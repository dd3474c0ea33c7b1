/*
 * Drives UserActivity under Robolectric through one signed-in session. It reads the watcher and
 * admin lists from the screen, adds two users through the add form, and removes one through its
 * row's cross and the confirmation dialog. After the changes it checks both the visible rows and
 * the meter's user lists fetched again from MeterService. The helpers find rows by the text of
 * their userEmail label, so every check goes by email rather than by position.
 */
package wenu.com.meter.user;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wenu.com.meter.AppTestBase;
import wenu.com.meter.R;
import wenu.comunicationService.MeterService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UserActivityTest extends AppTestBase {

    @Test
    public void usersAreListedAddedAsWatcherOrAdminAndRemoved() throws Exception {
        signIn(EMAIL, PASSWORD);
        UserActivity users = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals(Arrays.asList("carla@wenu.example", "diego@wenu.example"), emails(users, R.id.watchersList));
        assertEquals(Arrays.asList("bruno@wenu.example"), emails(users, R.id.adminsList));

        add(users, "elena@wenu.example", false);
        // carla is already a watcher, so adding her with the role switched takes her out of the
        // watcher list, as the next assertions expect.
        add(users, "carla@wenu.example", true);
        assertEquals(Arrays.asList("diego@wenu.example", "elena@wenu.example"), emails(users, R.id.watchersList));
        assertEquals(Arrays.asList("bruno@wenu.example", "carla@wenu.example"), emails(users, R.id.adminsList));
        // The server's admin list also holds ana, who appears in neither on-screen list.
        assertEquals("[\"ana@wenu.example\",\"bruno@wenu.example\",\"carla@wenu.example\"]",
                serverUsers().getJSONArray("meter_admins").toString());

        row(users, R.id.watchersList, "diego@wenu.example").findViewById(R.id.userListCross).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the dialog's button before the lists are
        // read.
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("elena@wenu.example"), emails(users, R.id.watchersList));
        // After diego's removal, the server's watcher list also holds the admins ana, bruno and
        // carla, while the screen shows only elena as a watcher.
        assertEquals("[\"ana@wenu.example\",\"bruno@wenu.example\",\"carla@wenu.example\",\"elena@wenu.example\"]",
                serverUsers().getJSONArray("meter_watchers").toString());
    }

    private static void add(UserActivity users, String email, boolean admin) {
        // btnAddUser is clicked once before the form is filled and once after, and the toast is
        // checked after the second click, so a failed add stops the test here.
        users.findViewById(R.id.btnAddUser).performClick();
        type(users, R.id.edtxtUserEmail, email);
        if (admin) {
            // Toggled only for admins, so a watcher add leaves the switch as the activity set it.
            users.findViewById(R.id.swtRole).performClick();
        }
        users.findViewById(R.id.btnAddUser).performClick();
        assertEquals("Usuario Agregado Correctamente", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the first child whose userEmail label matches exactly, visible or not, and skips
     * children without that label.
     */
    private static View row(UserActivity users, int listId, String email) {
        ViewGroup list = (ViewGroup) users.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(R.id.userEmail);
            if (label != null && email.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + email);
    }

    /**
     * Only visible rows count, in child order, so a row that is hidden instead of removed drops
     * out of the result.
     */
    private static List<String> emails(UserActivity users, int listId) {
        List<String> emails = new ArrayList<>();
        ViewGroup list = (ViewGroup) users.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView email = (TextView) row.findViewById(R.id.userEmail);
            if (email != null && row.getVisibility() == View.VISIBLE) {
                emails.add(email.getText().toString());
            }
        }
        return emails;
    }

    /**
     * Asks MeterService for meter "12" with the token saved in preferences, so the check reads the
     * server's lists rather than the screen.
     */
    private static JSONObject serverUsers() {
        String token = preferences().getString("token", null);
        return new MeterService().usersForMeter(token, "12");
    }
}
