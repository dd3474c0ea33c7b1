/*
 * Fetches the per-appliance energy breakdown for the current meter and a date range from the API,
 * and holds the result for one observer. The constructor reads the token and meter id from default
 * SharedPreferences, registers with ModelUpdaterSingleton and starts the first request; setDates
 * and meterChanged start new ones. Each reply passes through connectionCallback, which sets ready
 * and success, fills the totals and the EnergyElementModel list, then calls observer.update(0). A
 * failed request leaves earlier values in place, so the observer should check isReady and
 * isSuccess before reading data.
 */
package wenu.com.meter.disaggregated;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wenu.com.meter.ModelUpdateListener;
import wenu.com.meter.ModelUpdaterSingleton;
import wenu.com.meter.Observer;
import wenu.com.meter.utilities.VolleyRequestQueueSingleton;

public class DisaggregatedModel implements Serializable, ModelUpdateListener{

    /**
     * setObserver reattaches an observer, and updateObserverOnReady replays a finished result to
     * it.
     */
    private transient Observer observer = null;
    private Calendar startDate, endDate;
    private float totalEnergy, totalMoney, totalCO2;
    private ArrayList<EnergyElementModel> energyElements;
    private final transient Context context;
    /**
     * ready means the latest request has finished, whether or not it succeeded; success tells
     * which.
     */
    private boolean ready, success;
    private final String token;
    private String meter;

    public DisaggregatedModel(Calendar startDate, Calendar endDate, Context context, Observer observer){
        success = false;
        totalEnergy = 0;
        totalMoney = 0;
        totalCO2 = 0;
        this.startDate = startDate;
        this.endDate = endDate;
        this.context = context;
        this.observer = observer;
        this.ready = false;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        token = sharedPreferences.getString("token", null);
        meter = sharedPreferences.getString("currentMeter", null);

        ModelUpdaterSingleton.getInstance(context).registerListener(this);
        retrieveData();
    }

    public void setObserver(Observer observer){
        this.observer = observer;
    }

    /**
     * Lets a newly attached observer get the current result without a new request. Does nothing
     * while a request is in flight or when no observer is set.
     */
    public void updateObserverOnReady() {
        if (ready && observer != null) {
            observer.update(0);
        }
    }

    public boolean isReady(){
        return ready;
    }

    private void retrieveData(){
        String url = "https://api.energy-meter.example/api/v1/meter/" + meter + "/disaggregated/";
        RequestQueue queue = VolleyRequestQueueSingleton.getVolleyRequestQueueSingleton(context);

        // Cloning keeps the stored dates unchanged, so setDates still compares against the values
        // the caller passed.
        Calendar sendStart = (Calendar) startDate.clone();
        Calendar sendEnd = (Calendar) endDate.clone();

        // For example, a start on the 3rd at 14:22 and an end on the 5th at 09:10 become the 3rd
        // at 00:00:00 and the 6th at 00:00:00, covering three whole days.
        sendStart.set(Calendar.HOUR_OF_DAY, 0);
        sendStart.set(Calendar.MINUTE, 0);
        sendStart.set(Calendar.SECOND, 0);

        // The end of the range is midnight after the selected end day
        sendEnd.add(Calendar.DAY_OF_YEAR, 1);
        sendEnd.set(Calendar.HOUR_OF_DAY, 0);
        sendEnd.set(Calendar.MINUTE, 0);
        sendEnd.set(Calendar.SECOND, 0);

        // Both bounds go into the path as epoch milliseconds. The token is sent both in the query
        // string and as a header.
        url += sendStart.getTimeInMillis() + "/" + sendEnd.getTimeInMillis() + "?token=" + token;

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        connectionCallback(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("DisaggregatedModel", "VolleyError: " + error);
                        // A network error still marks the model ready, with success false, so the
                        // observer stops waiting.
                        ready = true;
                        success = false;
                        observer.update(0);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                return params;
            }
        };
        // A request still running for older dates is dropped, so its reply can't replace this one.
        queue.cancelAll(this);
        jsObjRequest.setTag(this);
        queue.add(jsObjRequest);
    }

    @SuppressWarnings("UnusedReturnValue")
    public boolean setDates(Calendar startDate, Calendar endDate){
        boolean haveChanged;
        // compareTo compares instants, so two calendars pointing at the same moment count as
        // unchanged.
        if(startDate.compareTo(this.startDate) == 0 && endDate.compareTo(this.endDate) == 0){
            haveChanged = false;
        }
        else {
            haveChanged = true;
        }
        // The new dates are stored even when unchanged, but a request is sent only when they
        // differ.
        this.startDate = startDate;
        this.endDate = endDate;
        if(haveChanged) {
            ready = false;
            retrieveData();
        }
        return haveChanged;
    }

    private void setEnergyElements(JSONObject energyElementsJSON) throws JSONException {
        // A new list replaces the old one before parsing. If a field is missing partway, the
        // exception reaches connectionCallback and the list keeps only the entries parsed before
        // it.
        energyElements = new ArrayList<>();

        Iterator<String> keys = energyElementsJSON.keys();
        while(keys.hasNext()) {
            // Each key of the disaggregated object is an appliance type such as "refrigerator",
            // and its value holds that type's figures and hints.
            String type = keys.next();
            JSONObject row = energyElementsJSON.getJSONObject(type);
            float percentage = (float) row.getDouble("percentage");
            float costMoney = (float) row.getDouble("costMoney");
            float costEnergy = (float) row.getDouble("costEnergy");

            ArrayList<String> hints = new ArrayList<>();
            ArrayList<String> hintsDescription = new ArrayList<>();

            JSONObject subRow;
            JSONArray hintsList = row.getJSONArray("hints");
            for(int j=0; j<hintsList.length(); j++){
                subRow = hintsList.getJSONObject(j);
                hints.add(subRow.getString("hint"));
                hintsDescription.add(subRow.getString("hintDescription"));
            }

            // Types with zero energy are left out, so the list can be shorter than the number of
            // keys in the reply.
            if(costEnergy != 0) {
                energyElements.add(new EnergyElementModel(type, percentage, costMoney, costEnergy, hints, hintsDescription));
            }
        }
    }

    public ArrayList<EnergyElementModel> getEnergyElements(){
        return energyElements;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public float getConsumptionEnergy() {
        return totalEnergy;
    }

    public float getConsumptionMoney() {
        return totalMoney;
    }

    /**
     * This is an inner, non-static class, so each instance also holds a reference to its
     * DisaggregatedModel. The hint lists are raw ArrayLists filled with strings, and the getters
     * return them as ArrayList<String>, parallel by index.
     */
    public class EnergyElementModel implements Serializable{

        private final String type;
        private final float percentage;
        private final float moneyCost;
        private final float energyCost;
        private final ArrayList hints;
        private final ArrayList hintsDescription;

        public EnergyElementModel(String type, float percentage, float moneyCost, float energyCost,
                                  ArrayList hints, ArrayList hintsDescription){
            this.type = type;
            this.percentage = percentage;
            this.moneyCost = moneyCost;
            this.energyCost = energyCost;
            this.hints = hints;
            this.hintsDescription = hintsDescription;
        }

        public String getType(){ return type; }

        public float getPercentage(){ return percentage; }

        public float getMoneyCost(){ return moneyCost; }

        public float getEnergyCost(){ return energyCost; }

        public ArrayList<String> getHints() {
            return hints;
        }

        public ArrayList<String> getHintsDescription() {
            return hintsDescription;

        }
    }

    private void connectionCallback(JSONObject data) {
        Log.e("DisaggregatedModel", "Connection Callback");
        try {
            // A reply whose success is false marks the model ready but not successful and leaves
            // earlier totals and elements untouched.
            if (data.getBoolean("success")) {
                ready = true;
                success = true;
                totalEnergy = (float) data.getDouble("totalEnergy");
                totalMoney = (float) data.getDouble("totalMoney");

                // The totals are already stored at this point, so a JSON error below keeps the new
                // totals beside a partial element list.
                JSONObject json = (JSONObject) data.get("disaggregated");
                setEnergyElements(json);
                observer.update(0);
            } else {
                ready = true;
                success = false;
                observer.update(0);
            }
        } catch (JSONException e1) {
            ready = true;
            success = false;
            observer.update(0);
            e1.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public boolean isSuccess(){
        return success;
    }

    @Override
    public void timeout(int informationType) {}

    @Override
    public void meterChanged(String meter) {
        // Without an observer the model only clears ready and keeps its old meter, so no request
        // goes out for the new one. With an observer, update is called right after the request
        // starts, while ready is still false.
        ready = false;
        if(this.observer != null) {
            this.meter = meter;
            ready = false;
            retrieveData();
            observer.update(0);
        }
    }
}
