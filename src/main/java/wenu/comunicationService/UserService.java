package wenu.comunicationService;

import org.json.JSONException;
import org.json.JSONObject;

public class UserService extends ComunicationService {

    public JSONObject loginIntent(String email, String password) {
        return request("POST", "login", null, credentials(email, password));
    }

    public JSONObject signUp(String email, String password) {
        return request("POST", "signUp", null, credentials(email, password));
    }

    public JSONObject metersForUser(String token) {
        return request("GET", "user/meters", token, null);
    }

    public JSONObject logoutUser(String token) {
        return request("POST", "logout", token, new JSONObject());
    }

    private JSONObject credentials(String email, String password) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("password", password);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return body;
    }
}
