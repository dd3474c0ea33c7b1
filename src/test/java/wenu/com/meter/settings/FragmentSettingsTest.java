/*
 * Robolectric tests of the settings fragment inside MainActivity. The session test lists the
 * user's meters and opens the inventory and users screens from their preferences. It then switches
 * to meter 7 through the list dialog, waits for the gauge to show that meter's power, and confirms
 * a logout. The model test checks SettingsModel's meter ordering on its own, with an observer that
 * ignores updates.
 */
package wenu.com.meter.settings;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import wenu.com.meter.AppTestBase;
import wenu.com.meter.MainActivity;
import wenu.com.meter.Observer;
import wenu.com.meter.R;
import wenu.com.meter.inventory.InventoryActivity;
import wenu.com.meter.user.UserActivity;
import wenu.comunicationService.MeterService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FragmentSettingsTest extends AppTestBase {

    @Test
    public void settingsListMetersSwitchMeterOpenScreensAndLogOut() throws Exception {
        signIn(EMAIL, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentSettings settings = settingsOf(main);
        ListPreference meters = (ListPreference) settings.findPreference("currentMeter");
        final Preference users = settings.findPreference("allowedUsers");
        assertTrue(meters.isVisible());
        // The signed-in user's meters, in the preference's display order.
        assertArrayEquals(new CharSequence[]{"7", "12"}, meters.getEntries());
        assertTrue(users.isVisible());

        settings.findPreference("inventory").performClick();
        // Each check takes the next recorded activity start off Robolectric's queue, so the checks
        // must follow the order of the clicks.
        assertStarted(main, InventoryActivity.class);
        users.performClick();
        assertStarted(main, UserActivity.class);

        // Meter 7 (Ana only watches it) chosen in the preference's list dialog.
        meters.performClick();
        // The looper is drained so the list dialog is showing before it is read.
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The expected gauge text is meter 7's live power, rounded to whole watts.
        final String power = Math.round(new MeterService()
                .pollMeterData(preferences().getString("token", null), "7").getDouble("power")) + "W";
        final TextView gauge = (TextView) main.findViewById(R.id.volts_value);
        waitFor(new Condition() {
            public boolean met() {
                // After the switch, the gauge must show meter 7's power and the allowed-users
                // preference must be hidden.
                return power.equals(gauge.getText().toString()) && !users.isVisible();
            }
        });
        assertEquals("7", preferences().getString("currentMeter", null));
        assertEquals(power, gauge.getText().toString());
        assertFalse(users.isVisible());

        settings.findPreference("logout").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(preferences().getBoolean("hasSession", true));
        assertStarted(main, MainActivity.class);
    }

    @Test
    public void meterNamesGoShortestFirstThenAlphabeticallyWithoutEmptyOnes() {
        SettingsModel model = new SettingsModel(new Observer() {
            public void update(int flag) {
            }
        }, RuntimeEnvironment.getApplication());
        // Shorter names come first and names of equal length are sorted alphabetically, so "10"
        // comes before "12" and "100" comes last. The empty name is dropped.
        assertArrayEquals(new String[]{"7", "9", "10", "12", "100"},
                model.GetOrderedArray(new String[]{"12", "100", "", "9", "10", "7"}));
    }

    /**
     * Returns the first FragmentSettings the activity's fragment manager holds, and fails the test
     * if there is none.
     */
    private static FragmentSettings settingsOf(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentSettings) {
                return (FragmentSettings) fragment;
            }
        }
        throw new AssertionError("no settings screen");
    }

    private static void assertStarted(MainActivity main, Class<?> expected) {
        assertEquals(expected.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
