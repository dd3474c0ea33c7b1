/*
 * Offers four ways in: Facebook, Google, the email login screen and the sign-up screen. The
 * Facebook LoginButton's callback hands the access token to a FacebookEnterModel. The Google
 * button starts Google's sign-in activity, whose result, like those of the login and sign-up
 * screens, comes back through onActivityResult keyed by request code. Login and sign-up returning
 * RESULT_OK lead straight to MainActivity. The two enter models instead report to update, which
 * opens MainActivity on success or signs out of the provider and shows a toast on failure.
 */
package wenu.com.meter.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import wenu.com.meter.MainActivity;
import wenu.com.meter.Observer;
import wenu.com.meter.R;

public class SessionActivity extends AppCompatActivity implements View.OnClickListener, Observer,
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so each value
     * must stay distinct.
     */
    private final int GOOGLE_SIGN_IN = 0, FACEBOOK_SIGN_IN = 1,
            CUSTOM_SIGN_IN = 2, CUSTOM_SIGN_UP = 3, GUEST_SIGN_IN = 4;

    /**
     * Receives every activity result so the Facebook SDK can complete its login and call the
     * registered FacebookCallback.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Auto-managed by this activity through enableAutoManage; it builds the Google sign-in intent
     * and signs the account out after a rejected token.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Created fresh for each Facebook attempt and left set afterwards; update checks it for null
     * to know a Facebook attempt has happened.
     */
    private FacebookEnterModel facebookEnterModel;
    /**
     * Same role as facebookEnterModel for Google attempts, created in onActivityResult.
     */
    private GoogleEnterModel googleEnterModel;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // facebook init
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The SDK is initialized on the line above before its logger and callback manager are
        // used.
        AppEventsLogger.activateApp(this);
        facebookCallbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.activity_session);

        findViewById(R.id.login_sign_in).setOnClickListener(this);
        findViewById(R.id.login_register).setOnClickListener(this);

        final LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
        loginButton.setReadPermissions("email");


        // Callback registration
        Log.e("SessionActivity", "CAllback");
        // On success only the access token string is passed on, and FacebookEnterModel asks the
        // server whether the user may enter; cancel and error only log, so the user stays on this
        // screen.
        loginButton.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // App code
                Log.e("SessionActivity", "Facebook success");
                // A new model per attempt, so its flag and error start clean.
                facebookEnterModel = new FacebookEnterModel(SessionActivity.this, SessionActivity.this);
                facebookEnterModel.enterWithFacebook(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                // App code
                Log.e("SessionActivity", "Facebook cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
                Log.e("SessionActivity", "Facebook error");
                Log.e("SessionActivity", exception.toString());
            }
        });
        Log.e("SessionActivity", "Test2");

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .build();
// Build a GoogleApiClient with access to the Google Sign-In API and the
// options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // Opens Google's account picker; its result comes back to onActivityResult under
        // GOOGLE_SIGN_IN.
        findViewById(R.id.login_google_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
            }
        });

        // Session manager
        sessionManager = new SessionManager(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pass the activity result back to the Facebook SDK
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        Log.e("SessionActivity", "ReqC" + requestCode);
        Log.e("SessionActivity", "ResC" + resultCode);
        // Only RESULT_OK results are handled; a cancelled Google, login or sign-up screen leaves
        // the user here with nothing shown.
        if(resultCode == RESULT_OK){
            Intent mainActivity = new Intent(this, MainActivity.class);
            switch (requestCode){
                case GOOGLE_SIGN_IN: // Return from Google sign in
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    Log.e("SessionActivity", "Google success "+result.isSuccess());
                    Log.e("SessionActivity", "GoogleRC" + result.getStatus().getStatusMessage());
                    // A failed result gives no account, so no server request is made.
                    if (result.isSuccess()){
                        // Get google user data
                        GoogleSignInAccount acct = result.getSignInAccount();
                        // The ID token is present because the sign-in options asked for one with
                        // requestIdToken; it is the value sent to the server.
                        final String idToken = acct.getIdToken();
                        Log.i("SessionActivity","Google success");
                        Log.i("SessionActivity",acct.toString());
                        Log.i("Email","E: "+acct.getEmail());
                        // Try login
                        googleEnterModel = new GoogleEnterModel(this, this);
                        // The server's verdict arrives later through update, not here.
                        googleEnterModel.enterWithGoogle(idToken);
                    }
                    break;
                case CUSTOM_SIGN_IN: // Return from Log in
                    // LoginModel has already stored the session before LoginActivity returns
                    // RESULT_OK, so MainActivity can start directly; finish removes this screen
                    // from the back stack.
                    startActivity(mainActivity);
                    finish();
                    // Start Main activity
                    break;
                case CUSTOM_SIGN_UP: // Return from Sign up
                    // Sign-up is handled the same way as login once its screen returns RESULT_OK.
                    startActivity(mainActivity);
                    finish();
                    // Start Main activity
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the login and register buttons use this listener; the Google and Facebook buttons
        // have their own.
        switch (v.getId()){
            // Start "normal" sign in activity
            case R.id.login_sign_in:
                Intent customSignInIntent = new Intent(this, LoginActivity.class);
                startActivityForResult(customSignInIntent, CUSTOM_SIGN_IN);
                break;
            case R.id.login_register:
                Intent customSignUpIntent = new Intent(this, SignUpActivity.class);
                startActivityForResult(customSignUpIntent, CUSTOM_SIGN_UP);
                break;
            default:
                break;
        }
    }

    /**
     * The code value is only logged; which enter models exist decides what is shown, and when both
     * exist both are evaluated.
     */
    @Override
    public void update(int code) {
        // called by the enter models and on connection failure
        Log.d("UPDATING", String.valueOf(code));
        if (facebookEnterModel != null) {
            Log.e("Update", "FBE"+facebookEnterModel.isEnterWithFacebookSuccess());
            if (facebookEnterModel.isEnterWithFacebookSuccess()){
                Intent mainActivity = new Intent(this, MainActivity.class);
                startActivity(mainActivity);
                finish();
            } else {
                // Ends the Facebook SDK login for the account the server did not accept.
                LoginManager.getInstance().logOut();
                // Preparar mensajes de Error
                if (facebookEnterModel.getError() != null
                            && facebookEnterModel.getError().contains("WrongLogin")){
                    // A server error containing WrongLogin gets a message pointing the user to the
                    // sign-in method used at registration; the null check covers failures that
                    // carried no error text.
                    Toast.makeText(this, "Favor ingresa por el medio en que te registraste",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "No se pudo ingresar con facebook", Toast.LENGTH_LONG).show();
                }

            }

        }
        // Checked independently of the Facebook branch, so a Google result is handled even when a
        // Facebook model also exists.
        if (googleEnterModel != null) {
            Log.e("Update", "GG"+ googleEnterModel.isEnterWithGoogleSuccess());
            if (googleEnterModel.isEnterWithGoogleSuccess()) {
                Intent mainActivity = new Intent(this, MainActivity.class);
                startActivity(mainActivity);
                finish();
            } else {
                // Signs the Google account out of this client; the empty callback ignores the
                // outcome.
                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {

                        }
                        }
                );

                // Same WrongLogin test as for Facebook, with a Google-specific fallback message.
                if (googleEnterModel.getError() != null
                        && googleEnterModel.getError().contains("WrongLogin")){
                    Toast.makeText(this, "Favor ingresa por el medio en que te registraste",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "No se pudo ingresar con google", Toast.LENGTH_LONG).show();
                }

            }
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // GoogleApiClient connection failures reuse update's messages, which come only from enter
        // models created so far.
        update(0); // se usa el mismo menú de error
    }
}
