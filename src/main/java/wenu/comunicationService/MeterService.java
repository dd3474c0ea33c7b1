/*
 * Wraps the meter endpoints of the API. Each method builds a path under meter/ plus the meter id,
 * picks an HTTP verb, and passes the session token and an optional JSON body to the inherited
 * request. It returns that call's JSONObject unchanged. GET and DELETE calls pass a null body, and
 * the two training calls post an empty object.
 */
package wenu.comunicationService;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeterService extends ComunicationService {

    public JSONObject pollMeterData(String token, String meter) {
        return request("GET", "meter/" + meter + "/power", token, null);
    }

    /**
     * The dates are timestamps in microseconds; the answer has one entry per interval between them.
     */
    public JSONObject dailyStatsFromMeter(String token, String meter, JSONArray dates) {
        // The array is sent under the key dates. For example, five timestamps bound four
        // intervals, so the answer holds four entries.
        return request("POST", "meter/" + meter + "/dailyStats", token, body("dates", dates));
    }

    public JSONObject monthsStatsFromMeter(String token, String meter) {
        return request("GET", "meter/" + meter + "/monthStats", token, null);
    }

    /**
     * Unlike the stats calls, this one takes the meter before the token. Both are Strings, so
     * swapped arguments still compile but build the wrong path.
     */
    public JSONObject retrieveInventoryFromMeter(String meter, String token) {
        return request("GET", "meter/" + meter + "/inventory", token, null);
    }

    /**
     * Here token and meter come after the device fields, in that order.
     */
    public JSONObject addDeviceToMeter(String name, String category, String token, String meter) {
        return request("POST", "meter/" + meter + "/inventory", token, body("name", name, "category", category));
    }

    public JSONObject removeDeviceFromMeter(int id, String token, String meter) {
        // The device id goes into the path, so no body is sent.
        return request("DELETE", "meter/" + meter + "/inventory/" + id, token, null);
    }

    public JSONObject startTrainDeviceFromMeter(int id, String token, String meter) {
        return request("POST", "meter/" + meter + "/inventory/" + id + "/startTraining", token, new JSONObject());
    }

    public JSONObject endTrainDeviceFromMeter(int id, String token, String meter) {
        return request("POST", "meter/" + meter + "/inventory/" + id + "/endTraining", token, new JSONObject());
    }

    public JSONObject usersForMeter(String token, String meter) {
        return request("GET", "meter/" + meter + "/users", token, null);
    }

    public JSONObject addUserToMeter(String token, String meter, String email, String type) {
        return request("POST", "meter/" + meter + "/users", token, body("email", email, "type", type));
    }

    public JSONObject removeUserFromMeter(String token, String meter, String email, String type) {
        // Removal is a POST to a remove sub-path with the same email and type body as adding, not
        // a DELETE.
        return request("POST", "meter/" + meter + "/users/remove", token, body("email", email, "type", type));
    }

    /**
     * statsType is daily, weekly, monthly or annual.
     */
    public JSONObject statsForMeter(String token, String meter, String statsType) {
        // statsType is appended to the path as given.
        return request("GET", "meter/" + meter + "/stats/" + statsType, token, null);
    }
}
