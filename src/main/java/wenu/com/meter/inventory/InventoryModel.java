/*
 * Holds the device inventory of one meter and sends add, remove, list and training requests to
 * MeterService, using the token and meter id read from default SharedPreferences at construction.
 * Each service call returns a JSONObject, and null counts as failure. Most operations report their
 * outcome by calling update on the Observer with one of the code constants, but addDevice hands
 * the response straight back to its caller. retrieveInventory refills the same list that
 * getInventoryItems returns. startTrainDevice stores the device id that endTrainDevice later
 * sends, so the two must be called in that order.
 */
package wenu.com.meter.inventory;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import wenu.com.meter.ModelUpdateListener;
import wenu.com.meter.Observer;
import wenu.comunicationService.MeterService;

public class InventoryModel implements ModelUpdateListener {
    private MeterService apiComunication;
    private final ArrayList<InventoryItem> inventoryItems;
    private transient Observer observer = null;
    private transient Context context = null;
    /**
     * Read from "currentMeter" at construction and replaced by meterChanged; unlike the token, it
     * can change during the model's life.
     */
    private String meter;
    private final String token;

    /**
     * Each operation has a success and failure pair, and these values are what Observer.update
     * receives.
     */
    public static final int ADD_DEVICE_SUCCESS = 1;
    public static final int ADD_DEVICE_FAILURE = 2;
    public static final int START_TRAIN_DEVICE_SUCCESS = 3;
    public static final int START_TRAIN_DEVICE_FAILURE = 4;
    public static final int END_TRAIN_DEVICE_SUCCESS = 5;
    public static final int END_TRAIN_DEVICE_FAILURE = 6;
    public static final int INVENTORY_RETRIEVAL_SUCCESS = 7;
    public static final int INVENTORY_RETRIEVAL_FAILURE = 8;
    public static final int REMOVE_DEVICE_SUCCESS = 9;
    public static final int REMOVE_DEVICE_FAILURE = 10;

    /**
     * Written by startTrainDevice and read by endTrainDevice; it is 0 until a training starts.
     */
    private int trainDevice;


    public InventoryModel(Observer observer, Context context){
        apiComunication = new MeterService();
        this.observer = observer;
        this.context = context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.token = preferences.getString("token" , null);
        this.meter = preferences.getString("currentMeter", null);
        inventoryItems = new ArrayList<>();
    }

    /**
     * Returns the live list rather than a copy, so callers see later refreshes.
     */
    public ArrayList<InventoryItem> getInventoryItems() {
        return inventoryItems;
    }

    /**
     * Expects an "inventory" object whose values each hold string fields id, name and category,
     * and the keys themselves are ignored. Under that key,
     * {"a":{"id":"12","name":"Lamp","category":"lightning"}} yields one item with id 12.
     */
    public void retrieveInventory(){
        JSONObject response = apiComunication.retrieveInventoryFromMeter(meter, token);
        if(response != null){
            try {
                Iterator<String> keys = response.getJSONObject("inventory").keys();
                // The list is cleared only once "inventory" has been found. If a later item fails,
                // the items added earlier stay in the list, so the list can be partial.
                inventoryItems.clear();
                while( keys.hasNext() ){
                    String key = keys.next();
                    JSONObject keyJSON = response.getJSONObject("inventory").getJSONObject(key);
                    System.out.println("Item: " + keyJSON.toString());
                    System.out.println("Id: "+ keyJSON.getString("id"));
                    System.out.println("Nombre: " + keyJSON.getString("name"));
                    System.out.println("Category: "+ keyJSON.getString("category"));
                    // A non-numeric id makes Integer.parseInt throw, and the catch below reports a
                    // retrieval failure.
                    inventoryItems.add(new InventoryItem(Integer.parseInt(keyJSON.getString("id")),
                            keyJSON.getString("name"),
                            keyJSON.getString("category")));
                }
            } catch (Exception e) {
               observer.update(INVENTORY_RETRIEVAL_FAILURE);
               return;
            }
            observer.update(INVENTORY_RETRIEVAL_SUCCESS);
        }
        else{
            observer.update(INVENTORY_RETRIEVAL_FAILURE);
            System.out.println("ERROR");
        }
    }

    /**
     * Returns null without calling the service when the name is null or empty or the category is
     * null. It calls no observer, so the caller must check the returned object.
     */
    public JSONObject addDevice(String name, String category){
        JSONObject response = null;
        if(name != null  && category != null && !name.equals("")) {
            response = apiComunication.addDeviceToMeter(name, getCategory(category), token , meter);
            System.out.println(String.valueOf(response));
        }
        return response;
    }

    /**
     * The outcome goes to the observer; the returned value is true in both cases.
     */
    public boolean removeDevice(int id){
        JSONObject response = apiComunication.removeDeviceFromMeter(id, token, meter);
        if(response != null){
            observer.update(REMOVE_DEVICE_SUCCESS);
        }else{
            observer.update(REMOVE_DEVICE_FAILURE);
        }
        return true;
    }

    public void startTrainDevice(int id){
        trainDevice = id;
        JSONObject response = apiComunication.startTrainDeviceFromMeter(id, token, meter);
        if(response != null){
            observer.update(START_TRAIN_DEVICE_SUCCESS);
        }else{
            observer.update(START_TRAIN_DEVICE_FAILURE);
        }
    }

    public void endTrainDevice(){
        // Uses the id saved by the last startTrainDevice.
        JSONObject response = apiComunication.endTrainDeviceFromMeter(trainDevice, token, meter);
        if(response != null){
            observer.update(END_TRAIN_DEVICE_SUCCESS);
        }else{
            observer.update(END_TRAIN_DEVICE_FAILURE);
        }
    }

    @Override
    public void timeout(int informationType) {

    }

    @Override
    public void meterChanged(String newMeter) {
        // Later requests go to the new meter, but the cached list is not refetched here.
        this.meter = newMeter;
    }

    // Maps a displayed category label to its API category key
    private String getCategory(String category){
        // Labels must match the button text exactly, including case and accents, or the result is
        // "unknown".
        switch(category){
            case "Iluminacion":
                return "lightning";
            case "Microondas":
                return "microwave";
            case "Lavadora":
                return "washing_machine";
            case "Horno":
                return "oven";
            case "Refrigeracion":
                return "refrigerator";
            case "Calentador de Agua":
                return "termo_electrico";
            case "Estufa Eléctrica":
                return "heating";
            case "Stand By":
                return "stand_by";
            case "Hervidor":
                return "water_heater";
            default:
                return "unknown";
        }
    }
}
