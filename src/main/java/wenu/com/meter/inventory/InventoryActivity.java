/*
 * Shows the current meter's device inventory and lets the user add, delete and train devices, all
 * inside one activity. Screens are swapped by clearing the container_inventory layout and
 * inflating a new one into it, and each screen rebinds the toolbar arrow for its own "back" step.
 * InventoryModel gets this activity as its Observer and reports results to update through integer
 * codes, and a retrieval result redraws the list through showInventory. Training moves from a
 * preparation screen to a 30-second countdown, and isInTrainingFragment blocks the back key and
 * the toolbar arrow until the countdown ends.
 */
package wenu.com.meter.inventory;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import wenu.com.meter.Observer;
import wenu.com.meter.R;
import wenu.com.meter.realtime.RealTimeModel;

/**
 * Implements Observer so that InventoryModel can push its result codes into update.
 */
public class InventoryActivity extends AppCompatActivity implements Observer {
    private LayoutInflater inflater;
    private Context context;
    private InventoryModel inventoryModel;
    /**
     * Set to true by showInTrainingLayout and back to false only in the countdown's onFinish;
     * while it is true, onBackPressed and the training toolbar arrow do nothing.
     */
    private boolean isInTrainingFragment = false;
    /**
     * Created only when a list item's train button is clicked, and kept in this field so that
     * onDestroy can stop it.
     */
    private RealTimeModel realTimeModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model reads the token and meter id from shared preferences in its constructor, so it
        // is ready before retrieveInventory is called below.
        inventoryModel = new InventoryModel(this,this);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = this;
        // Must come before retrieveInventory, because retrieval calls update and then
        // showInventory within the same call, and showInventory needs the inventoryList view to
        // exist.
        setLayout();
        inventoryModel.retrieveInventory();
    }

    /**
     * Calling setContentView again throws away whatever screen was swapped into the container and
     * restores the list screen. The arrow then closes the activity and the main button opens type
     * selection.
     */
    private void setLayout(){
        setContentView(R.layout.activity_inventory);
        Toolbar toolbar = setToolbar();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.button).setOnClickListener(btnListenerAddDevice);
    }

    /**
     * Installs the toolbar as the action bar again with the logo, no title and an up arrow. Each
     * caller then sets its own navigation listener, which replaces the one bound before.
     */
    private Toolbar setToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setIcon(R.mipmap.logobarra);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        return toolbar;
    }

    /**
     * Invoked from layout XML, so it must stay public and take a single View; the button's visible
     * label goes to addDevice, which maps it to its API category.
     */
    public void selectThisDeviceType(View v){
        Button b = (Button) v;
        final String type = b.getText().toString();
        showInputDeviceLayout(type);
    }

    private final View.OnClickListener btnListenerAddDevice = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSelectDeviceLayout();
        }
    };

    /**
     * Bound to the training button during the countdown, but the button is enabled only after
     * onFinish. It rebuilds the list screen, refetches the inventory and draws it.
     */
    private final View.OnClickListener endTraining = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LinearLayout myRoot = (LinearLayout) findViewById(R.id.container_inventory);
            myRoot.removeAllViews();
            setLayout();
            inventoryModel.retrieveInventory();
            showInventory();
        }
    };

    /**
     * The type passed in is the label of the button the user picked, and it is forwarded unchanged
     * to addDevice, which translates it.
     */
    private void showInputDeviceLayout(final String type){
        View inputDeviceLayout =
                inflater.inflate(R.layout.input_device, null);

        // The form is given the full display height in pixels: on a display 1920 pixels tall, the
        // layout becomes MATCH_PARENT wide and 1920 tall.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);

        LinearLayout myRoot = (LinearLayout) findViewById(R.id.container_inventory);
        inputDeviceLayout.setLayoutParams(params);
        myRoot.removeAllViews();
        myRoot.addView(inputDeviceLayout);

        // The activity-level lookup finds this button only because the input layout was just added
        // to the container.
        Button btnAddDevice = (Button) findViewById(R.id.btnAddDevice);

        btnAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deviceName = ((EditText) findViewById(R.id.edtxtDeviceName)).getText().toString();
                // addDevice returns null when the name is empty, and otherwise the server
                // response. A response that is not null must carry an int deviceId, which opens
                // the preparation screen for the new device.
                JSONObject success = inventoryModel.addDevice(deviceName, type);
                try {
                    if (success != null) {
                        int idNewDevice = success.getInt("deviceId");
                        showStartTrainingLayout(idNewDevice);
                    }
                    else
                        Toast.makeText(context, "Favor insertar nombre y categoria", Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    // Reached when the response lacks an int deviceId: the stack trace is printed
                    // and the form stays on screen.
                    e.printStackTrace();
                }

            }
        });

        // Cancel restores the list screen and refetches the inventory.
        Button btnCancelAction = (Button) findViewById(R.id.btnCancel);
        btnCancelAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout myRoot = (LinearLayout) findViewById(R.id.container_inventory);
                myRoot.removeAllViews();
                setLayout();
                inventoryModel.retrieveInventory();
                showInventory();
            }
        });

        // On this screen the arrow steps back to type selection instead of closing the activity.
        Toolbar toolbar = setToolbar();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDeviceLayout();
            }
        });

    }

    /**
     * The type buttons in select_device_type lead to selectThisDeviceType.
     */
    private void showSelectDeviceLayout(){

        View deviceTypeLayout =
                inflater.inflate(R.layout.select_device_type, null);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);

        LinearLayout myRoot = (LinearLayout) findViewById(R.id.container_inventory);
        myRoot.removeAllViews();
        myRoot.addView(deviceTypeLayout);

        Toolbar toolbar = setToolbar();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the list without refetching, so the items already cached in the model
                // are drawn.
                LinearLayout myRoot = (LinearLayout) findViewById(R.id.container_inventory);
                myRoot.removeAllViews();
                setLayout();
                showInventory();
            }
        });
    }

    private void showWait(){
        findViewById(R.id.button).setVisibility(View.GONE);
        findViewById(R.id.inventoryList).setVisibility(View.GONE);
        findViewById(R.id.wait).setVisibility(View.VISIBLE);
    }

    private void endWait(){
        findViewById(R.id.button).setVisibility(View.VISIBLE);
        findViewById(R.id.inventoryList).setVisibility(View.VISIBLE);
        findViewById(R.id.wait).setVisibility(View.GONE);
    }

    /**
     * Rebuilds the list from the model's cached items. A divider is inflated before the first item
     * and after each item, so 2 items give 3 dividers and an empty list gives none.
     */
    private void showInventory(){
        LinearLayout inventoryList = (LinearLayout) findViewById(R.id.inventoryList);
        inventoryList.removeAllViews();
        ArrayList<InventoryItem> inventoryItems = inventoryModel.getInventoryItems();
        if(!inventoryItems.isEmpty())
            inflater.inflate(R.layout.divider_line, inventoryList);
        for (final InventoryItem inventoryItem : inventoryItems) {
            // Each row shows the name and a category icon from iconSelector, and its buttons
            // capture this loop's item through the final variable.
            View v = inflater.inflate(R.layout.inventory_item, null);
            ((TextView) v.findViewById(R.id.name)).setText(inventoryItem.getName());
            ((ImageView) v.findViewById(R.id.icon)).setImageResource(iconSelector(inventoryItem.getCategory()));
            v.findViewById(R.id.train).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the preparation screen for this item's id.
                    showStartTrainingLayout(inventoryItem.getId());
                    realTimeModel = new RealTimeModel(InventoryActivity.this, context);
                }
            });
            v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation first. On "Si", removeDevice reports through update,
                    // whose success branch refetches and redraws the list, while "No" only closes
                    // the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Eliminar dispositivo");
                    builder.setMessage("Deseas eliminar el dispositivo \"" + inventoryItem.getName() + "\"");
                    builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            inventoryModel.removeDevice(inventoryItem.getId());
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            });
            inventoryList.addView(v);
            inflater.inflate(R.layout.divider_line, inventoryList);
        }
    }

    /**
     * Dispatches the model's codes. A successful add or remove triggers a refetch, and the
     * refetch's own code then redraws the list. The training codes 3 to 6 have no case here and
     * are ignored.
     */
    @Override
    public void update(int what) {
        switch (what){
            case InventoryModel.ADD_DEVICE_SUCCESS:
                inventoryModel.retrieveInventory();
                break;
            case InventoryModel.ADD_DEVICE_FAILURE:
                Toast.makeText(context, "No se pudo agregar el dispositivo", Toast.LENGTH_LONG).show();
                break;
            case InventoryModel.INVENTORY_RETRIEVAL_SUCCESS:
                System.out.println("INVENTORY_RETRIEVAL_SUCCESS!!!");
                showInventory();
                break;
            case InventoryModel.INVENTORY_RETRIEVAL_FAILURE:
                System.out.println("INVENTORY_RETRIEVAL_FAILURE!!!");
                // A failed refetch still redraws, so the list shows whatever the model holds,
                // which may be empty or partial.
                showInventory();
                break;
            case InventoryModel.REMOVE_DEVICE_SUCCESS:
                inventoryModel.retrieveInventory();
                break;
            case InventoryModel.REMOVE_DEVICE_FAILURE:
                Toast.makeText(context, "No se pudo eliminar el dispositivo", Toast.LENGTH_LONG).show();
                break;
        }

    }

    /**
     * Uses the same layout as the countdown screen but fills it with preparation text. Clicking
     * btnSwitchTrain starts the training.
     */
    private void showStartTrainingLayout(final int id){
        final View startTrainingDeviceLayout =
                inflater.inflate(R.layout.dialog_train_monitor_device, null);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);

        LinearLayout myRoot = (LinearLayout) findViewById(R.id.container_inventory);
        startTrainingDeviceLayout.setLayoutParams(params);
        myRoot.removeAllViews();
        myRoot.addView(startTrainingDeviceLayout);

        Toolbar toolbar = setToolbar();
        // showInTrainingLayout does not rebind the toolbar, so this listener stays active through
        // the countdown; that is why it checks isInTrainingFragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // During the training wait the arrow does nothing, like the back key.
                if(isInTrainingFragment)
                    return;
                LinearLayout myRoot = (LinearLayout) findViewById(R.id.container_inventory);
                myRoot.removeAllViews();
                setLayout();
                showInventory();
            }
        });

        ((TextView) startTrainingDeviceLayout.findViewById(R.id.indication)).setText("Enciende tu dispositivo y luego haz click en Encendido!");
        ((TextView) startTrainingDeviceLayout.findViewById(R.id.dialogTrainTittle)).setText("Prepara el dispositivo");
        // The activity-level lookup works because the preparation layout was just added to the
        // container.
        findViewById(R.id.btnSwitchTrain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInTrainingLayout(id);
            }
        });
    }

    /**
     * Inflates a fresh copy of the training layout and asks the model to start training the device
     * id. It points btnSwitchTrain at endTraining but keeps the button disabled until a 30,000 ms
     * timer that ticks every 1,000 ms finishes.
     */
    public void showInTrainingLayout(final int id){
        isInTrainingFragment = true;
        final View endTrainingDeviceLayout =
                inflater.inflate(R.layout.dialog_train_monitor_device, null);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);

        LinearLayout myRoot = (LinearLayout) findViewById(R.id.container_inventory);
        myRoot.removeAllViews();
        endTrainingDeviceLayout.setLayoutParams(params);
        myRoot.addView(endTrainingDeviceLayout);

        final ImageButton btnSwitchTrain = (ImageButton) findViewById(R.id.btnSwitchTrain);
        btnSwitchTrain.setOnClickListener(endTraining);
        btnSwitchTrain.setEnabled(false);

        ((TextView) endTrainingDeviceLayout.findViewById(R.id.dialogTrainTittle)).setText("Espere 30 Segundos");
        // The model stores this id, and the endTrainDevice call in onFinish reuses it.
        inventoryModel.startTrainDevice(id);

        new CountDownTimer(30000, 1000) {

            // The remaining milliseconds are shown as whole seconds by integer division, so 29,500
            // ms shows "29".
            public void onTick(long millisUntilFinished) {
                ((TextView) endTrainingDeviceLayout.findViewById(R.id.indication)).setText("" + millisUntilFinished / 1000);
            }

            // Ends the training on the server, re-enables the button and clears the flag, so back
            // and the arrow work again.
            public void onFinish() {
                ((TextView) endTrainingDeviceLayout.findViewById(R.id.indication)).setText("¡Finalizado! Puedes volver atrás presionando el reloj");
                inventoryModel.endTrainDevice();
                btnSwitchTrain.setEnabled(true);
                isInTrainingFragment = false;
            }
        }.start();
    }

    /**
     * Icon selector
     * <p/>
     * This method returns the resource Id of an icon from a particular category
     * of device
     *
     * @param type category of device
     */
    private int iconSelector(String type){
        // Keys are the API category strings stored in each InventoryItem. Any string without a
        // case, including "termo_electrico", "heating" and "unknown" from
        // InventoryModel.getCategory, gets the plug icon.
        switch(type){
            case "lightning":
                return R.drawable.dissagregated_light;
            case "microwave":
                return R.drawable.dissagregated_microwave;
            case "washing_machine":
                return R.drawable.dissagregated_washing_machine;
            case "oven":
                return R.drawable.dissagregated_oven;
            case "refrigerator":
                return R.drawable.dissagregated_fridge;
            case "water_heater":
                return R.drawable.dissagregated_water_heater;
            case "stand_by":
                return R.drawable.disaggregated_standby;
            default:
                return R.drawable.dissagregated_plug;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static run switch on RealTimeModel is true only while this activity is in the
        // foreground, because onPause sets it back to false.
        RealTimeModel.setRun(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RealTimeModel.setRun(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check is needed because realTimeModel exists only after a train button was
        // clicked.
        if (realTimeModel != null)
            realTimeModel.stop();
    }

    @Override
    public void onBackPressed() {
        // Outside the countdown, back closes the activity from any screen instead of returning to
        // the list.
        if(!isInTrainingFragment)
            this.finish();
    }
}
