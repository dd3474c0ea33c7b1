/*
 * Exercises each way into the app against the API server replacement, each with its refused cases:
 * e-mail login, sign-up, the e-mailed code, and Facebook and Google entry. It also checks which
 * meter becomes current. Screens are driven as a user would drive them, by typing into fields and
 * clicking buttons. The activity started next is checked through Robolectric's shadows instead of
 * being run by the system. Results the system would deliver to SessionActivity are fed back by
 * hand with receiveResult. Facebook is logged out after each test, so an access token set in one
 * test does not reach the next.
 */
package wenu.com.meter.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import wenu.apiserver.ApiServer;
import wenu.com.meter.AppTestBase;
import wenu.com.meter.MainActivity;
import wenu.com.meter.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AuthTest extends AppTestBase {
    private static final String NEW_EMAIL = "nuevo@wenu.example";

    @After
    public void forgetFacebook() {
        LoginManager.getInstance().logOut();
    }

    @Test
    public void logInWithEmailOpensTheMainScreen() throws Exception {
        SessionActivity session = Robolectric.buildActivity(SessionActivity.class).setup().get();
        session.findViewById(R.id.login_sign_in).performClick();
        // startedForResult also drops the intent from the plain started list, so later follow
        // calls only see starts that come after it.
        ShadowActivity.IntentForResult request = startedForResult(session);
        // Saved and recreated as on a rotation while the app was in the background.
        Bundle state = new Bundle();
        // This first instance only produces saved state. The login screen actually used is a
        // second one, restored from that state after a parcel round trip, which checks that the
        // state survives parcelling.
        Robolectric.buildActivity(LoginActivity.class, request.intent).setup().saveInstanceState(state);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup(throughParcel(state)).get();
        type(login, R.id.email, EMAIL);
        type(login, R.id.password, PASSWORD);
        login.findViewById(R.id.login_button).performClick();

        // The answer comes back later: the screen is not held while the server is asked.
        assertFalse(login.isFinishing());
        waitFor(new Condition() {
            public boolean met() {
                return login.isFinishing();
            }
        });
        assertTrue(login.isFinishing());
        // RESULT_OK from the login screen is what SessionActivity needs before opening
        // MainActivity, so the result is handed back to it by hand.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(session).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertFalse(follow(session, MainActivity.class).isFinishing());
    }

    @Test
    public void signUpOpensTheMainScreenThatAsksForTheCode() {
        SessionActivity session = Robolectric.buildActivity(SessionActivity.class).setup().get();
        session.findViewById(R.id.login_register).performClick();
        ShadowActivity.IntentForResult request = startedForResult(session);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, request.intent).setup().get();
        type(signUp, R.id.email, NEW_EMAIL);
        type(signUp, R.id.password, "clave123");
        signUp.findViewById(R.id.sign_up_button).performClick();

        // Unlike login, no wait comes before this check, so the test requires sign-up to be
        // complete by the time the click returns.
        assertTrue(signUp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        shadowOf(session).receiveResult(request.intent, Activity.RESULT_OK, null);
        MainActivity main = follow(session, MainActivity.class);
        // The main screen it opens forwards at once to the code screen, because a fresh account is
        // not yet verified.
        follow(main, VerifyCodeActivity.class);
    }

    @Test
    public void theEmailedCodeVerifiesTheSession() throws Exception {
        signUp(NEW_EMAIL);
        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class).setup().get();
        // The correct pin is read from the server replacement for the new address.
        type(verify, R.id.text_code, server.getSignUpPin(NEW_EMAIL));
        verify.findViewById(R.id.verify_code_button).performClick();

        // Verification answers later, so the test waits until some activity has been started
        // before following it.
        waitForStart(verify);
        assertFalse(follow(verify, MainActivity.class).isFinishing());
    }

    @Test
    public void facebookEntryOpensTheMainScreen() throws Exception {
        SessionActivity session = Robolectric.buildActivity(SessionActivity.class).setup().get();
        // The current Facebook access token is set before the click. The test relies on the
        // default seed accepting this token.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-diego-7731"));
        session.findViewById(R.id.login_button).performClick();

        waitForStart(session);
        assertFalse(follow(session, MainActivity.class).isFinishing());
    }

    @Test
    public void googleEntryOpensTheMainScreen() throws Exception {
        SessionActivity session = enterWithGoogle("google-token-elena-5196");

        waitForStart(session);
        assertFalse(follow(session, MainActivity.class).isFinishing());
    }

    @Test
    public void loginRefusedUnreachableOrMalformedShowsItsToast() throws Exception {
        // Port 1 on the loopback address is expected to refuse connections, which gives the
        // connection-failure toast.
        System.setProperty("wenu.server", "http://127.0.0.1:1");
        signIn(EMAIL, PASSWORD);
        waitForToast(string(R.string.ConnectionFail));

        // Back on the real server replacement, a wrong password is a refused login with its own
        // message.
        System.setProperty("wenu.server", server.url());
        signIn(EMAIL, "otra-clave");
        waitForToast(string(R.string.loginFail));

        // A 200 answer holding only success counts as malformed. The test expects the
        // connection-failure toast and no stored session.
        serveFixed(200, "{\"success\":true}");
        signIn(EMAIL, PASSWORD);
        waitForToast(string(R.string.ConnectionFail));
        assertFalse(preferences().getBoolean("hasSession", false));
    }

    @Test
    public void signUpRefusedOrMalformedStaysOnTheScreen() throws Exception {
        // Signing up again with the seeded EMAIL is expected to be refused.
        SignUpActivity signUp = signUp(EMAIL);
        waitForToast(string(R.string.signUpFail));
        assertFalse(signUp.isFinishing());

        // For sign-up the same bare success answer gives the sign-up toast, not the connection
        // one. Exactly two toasts are shown over both attempts.
        serveFixed(200, "{\"success\":true}");
        signUp = signUp(NEW_EMAIL);
        waitForToast(string(R.string.signUpFail));
        assertFalse(signUp.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(preferences().getBoolean("hasSession", false));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        signUp(NEW_EMAIL);
        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class).setup().get();
        type(verify, R.id.text_code, "no-es-el-pin");
        verify.findViewById(R.id.verify_code_button).performClick();

        waitForToast("Error seteando el codigo. Espere diez segundos y reintente");
        // A wrong code starts no activity and leaves verified false. Reading it with a default of
        // true makes the check fail if the key is missing.
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertFalse(preferences().getBoolean("verified", true));
    }

    @Test
    public void refusedFacebookEntryLogsOutOfFacebook() throws Exception {
        SessionActivity session = Robolectric.buildActivity(SessionActivity.class).setup().get();
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-carla-4410"));
        session.findViewById(R.id.login_button).performClick();
        // This token is expected to belong to an account registered another way. The entry is
        // refused with this toast and the Facebook token is cleared.
        waitForToast("Favor ingresa por el medio en que te registraste");
        assertNull(AccessToken.getCurrentAccessToken());

        // An unknown token gets the generic failure toast, and no screen is started.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-nadie"));
        session.findViewById(R.id.login_button).performClick();
        waitForToast("No se pudo ingresar con facebook");
        assertNull(shadowOf(session).getNextStartedActivity());
    }

    @Test
    public void refusedGoogleEntryShowsItsToast() throws Exception {
        // The Google cases mirror Facebook's: an account registered another way gets the first
        // toast, and an unknown token gets the generic one.
        enterWithGoogle("google-token-diego-2208");
        waitForToast("Favor ingresa por el medio en que te registraste");

        SessionActivity session = enterWithGoogle("google-token-nadie");
        waitForToast("No se pudo ingresar con google");
        assertNull(shadowOf(session).getNextStartedActivity());
    }

    @Test
    public void theCurrentMeterIsAnAdminOneOrNone() throws Exception {
        // Ana administers meter 7 only and watches 12; the watcher list also holds 7.
        JSONObject seed = ApiServer.defaultSeed();
        JSONArray meters = seed.getJSONArray("meters");
        // The first meter's admins are replaced so Ana only watches it, and she is added to the
        // second meter's admins. The current meter must then be 7, the one she administers.
        meters.getJSONObject(0).put("admins", new JSONArray().put("bruno@wenu.example"))
                .getJSONArray("watchers").put(EMAIL);
        meters.getJSONObject(1).getJSONArray("admins").put(EMAIL);
        restartServer(seed);
        signIn(EMAIL, PASSWORD);
        assertEquals("7", preferences().getString("currentMeter", null));

        // A new account has no meters, so after sign-up the session exists but no current meter is
        // stored.
        signUp(NEW_EMAIL);
        assertTrue(preferences().getBoolean("hasSession", false));
        assertFalse(preferences().contains("currentMeter"));
    }

    /**
     * Builds a fresh sign-up screen and clicks without waiting for the answer; callers wait as
     * they need.
     */
    private SignUpActivity signUp(String email) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.email, email);
        type(signUp, R.id.password, "clave123");
        signUp.findViewById(R.id.sign_up_button).performClick();
        return signUp;
    }

    /** Signs in with Google on a new entry screen, as the sign-in screen answers with this id token. */
    private SessionActivity enterWithGoogle(String idToken) {
        SessionActivity session = Robolectric.buildActivity(SessionActivity.class).setup().get();
        session.findViewById(R.id.login_google_button).performClick();
        ShadowActivity.IntentForResult request = startedForResult(session);
        // The Google sign-in screen must be started with request code 0. Its result comes back as
        // RESULT_OK with the id token and an e-mail.
        assertEquals(0, request.requestCode);
        Intent data = new Intent().putExtra("idToken", idToken).putExtra("email", "elena@wenu.example");
        shadowOf(session).receiveResult(request.intent, Activity.RESULT_OK, data);
        return session;
    }

    /** The activity that this one started for result last; taken off the list of started ones too. */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The assertion also takes the intent off the plain started list, so a later follow or
        // waitForStart looks past it.
        assertEquals(request.intent, shadowOf(activity).getNextStartedActivity());
        return request;
    }

    private static void waitForStart(final Activity activity) throws InterruptedException {
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // peek leaves the intent in place, so follow can still take it afterwards.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
    }

    private static String string(int id) {
        // Reading the text from resources keeps the toast assertions matched to whatever the
        // string resources hold.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
