/*
 * Robolectric tests of the device inventory screen against the test server's seeded meter 12. One
 * test walks a full session: the six seeded devices are listed, one is deleted after confirmation,
 * a microwave is added, and its training countdown is run with the main looper's virtual clock.
 * The other test stops the server and checks the toasts and the empty list shown when the add form
 * is incomplete or the server cannot be reached. Rows are found through their R.id.name labels,
 * and the server's copy is read back directly through MeterService to confirm that changes reached
 * it.
 */
package wenu.com.meter.inventory;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import wenu.com.meter.AppTestBase;
import wenu.com.meter.R;
import wenu.comunicationService.MeterService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InventoryActivityTest extends AppTestBase {

    @Test
    public void devicesAreListedDeletedAddedAndTrained() throws Exception {
        signIn(EMAIL, PASSWORD);
        InventoryActivity inventory = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        // The seed's devices, in the order the screen lays out their rows.
        assertEquals(Arrays.asList("Refrigerador cocina", "Luces living", "Microondas", "Lavadora",
                "Termo baño", "Tele y router"), names(inventory));

        row(inventory, "Luces living").findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion finishes on the main looper after the dialog's click, so the looper is drained
        // before the list and server are checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(names(inventory).contains("Luces living"));
        assertEquals(null, serverCategory("Luces living"));

        // Opens the add form. A category is chosen by clicking the button whose text matches the
        // type's label.
        inventory.findViewById(R.id.button).performClick();
        typeButton(inventory, "Microondas").performClick();
        type(inventory, R.id.edtxtDeviceName, "Micro oficina");
        inventory.findViewById(R.id.btnAddDevice).performClick();
        assertEquals("Prepara el dispositivo", text(inventory, R.id.dialogTrainTittle));
        // The label picked in the form, "Microondas", is stored on the server as the category
        // "microwave".
        assertEquals("microwave", serverCategory("Micro oficina"));

        // Starting the training disables the switch until the countdown ends.
        inventory.findViewById(R.id.btnSwitchTrain).performClick();
        View trainSwitch = inventory.findViewById(R.id.btnSwitchTrain);
        assertFalse(trainSwitch.isEnabled());
        // 10 of the 30 seconds of virtual time pass, so the screen must then show 20 seconds left.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The back arrow, like the back key, waits for the training to end.
        ArrayList<View> backArrow = new ArrayList<>();
        inventory.findViewById(R.id.toolbar).findViewsWithText(backArrow,
                inventory.getString(R.string.abc_action_bar_up_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        backArrow.get(0).performClick();
        assertEquals("Espere 30 Segundos", text(inventory, R.id.dialogTrainTittle));
        assertEquals("20", text(inventory, R.id.indication));
        assertFalse(trainSwitch.isEnabled());
        // 21 more seconds bring the total to 31, past the 30-second countdown, so the switch is
        // enabled again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(trainSwitch.isEnabled());

        trainSwitch.performClick();
        // The new row's icon must come from the microwave drawable, matching the stored category.
        ImageView icon = (ImageView) row(inventory, "Micro oficina").findViewById(R.id.icon);
        assertEquals(R.drawable.dissagregated_microwave, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anEmptyNameOrNoServerGiveTheirToastsAndAnEmptyList() throws Exception {
        signIn(EMAIL, PASSWORD);
        InventoryActivity inventory = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        // A category is picked but no name is typed, which gives the "name and category" toast.
        inventory.findViewById(R.id.button).performClick();
        typeButton(inventory, "Horno").performClick();
        inventory.findViewById(R.id.btnAddDevice).performClick();
        assertEquals("Favor insertar nombre y categoria", ShadowToast.getTextOfLatestToast());
        inventory.findViewById(R.id.btnCancel).performClick();

        // From here every request fails because the server is stopped. A failed delete gives its
        // own toast.
        server.stop();
        row(inventory, "Lavadora").findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("No se pudo eliminar el dispositivo", ShadowToast.getTextOfLatestToast());

        // A screen opened with no server must still open, with no rows, and not finish.
        InventoryActivity offline = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) offline.findViewById(R.id.inventoryList)).getChildCount());
        assertFalse(offline.isFinishing());

        // A named device that the server can't store: the same toast, no crash.
        offline.findViewById(R.id.button).performClick();
        typeButton(offline, "Horno").performClick();
        type(offline, R.id.edtxtDeviceName, "Horno cocina");
        offline.findViewById(R.id.btnAddDevice).performClick();
        assertEquals("Favor insertar nombre y categoria", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Rows without an R.id.name view are skipped, so only device rows give names, in screen order.
     */
    private static List<String> names(InventoryActivity inventory) {
        List<String> names = new ArrayList<>();
        ViewGroup list = (ViewGroup) inventory.findViewById(R.id.inventoryList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Returns the first row whose label equals the name exactly. A missing row fails the test with
     * the name in the message.
     */
    private static View row(InventoryActivity inventory, String name) {
        ViewGroup list = (ViewGroup) inventory.findViewById(R.id.inventoryList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(R.id.name);
            if (label != null && name.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Returns the first view inside the inventory container whose text matches the label, cast to
     * Button. It throws if nothing matches.
     */
    private static Button typeButton(InventoryActivity inventory, String label) {
        ArrayList<View> found = new ArrayList<>();
        inventory.findViewById(R.id.container_inventory).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    private static String text(InventoryActivity inventory, int id) {
        return ((TextView) inventory.findViewById(id)).getText().toString();
    }

    /** The category the server stores for the device of meter 12 with this name, or null. */
    private static String serverCategory(String name) throws Exception {
        String token = preferences().getString("token", null);
        JSONObject devices = new MeterService().retrieveInventoryFromMeter("12", token).getJSONObject("inventory");
        Iterator<String> ids = devices.keys();
        while (ids.hasNext()) {
            JSONObject device = devices.getJSONObject(ids.next());
            if (device.getString("name").equals(name)) {
                return device.getString("category");
            }
        }
        return null;
    }
}
