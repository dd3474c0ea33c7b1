/*
 * Wraps the account endpoints. Login and sign-up post email and password with a null token, while
 * listing meters and logging out send the session token through the inherited request.
 */
package wenu.comunicationService;

import org.json.JSONObject;

public class UserService extends ComunicationService {

    public JSONObject loginIntent(String email, String password) {
        return request("POST", "login", null, body("email", email, "password", password));
    }

    public JSONObject signUp(String email, String password) {
        return request("POST", "signUp", null, body("email", email, "password", password));
    }

    public JSONObject metersForUser(String token) {
        return request("GET", "user/meters", token, null);
    }

    public JSONObject logoutUser(String token) {
        return request("POST", "logout", token, new JSONObject());
    }
}
