/*
 * Shows an email and password form and signs in through LoginModel. A click locks the form and
 * runs tryLogin on a new thread. The model then calls update, which moves itself onto the UI
 * thread and either re-enables the form with a failure toast or returns RESULT_OK and finishes.
 * The model survives recreation by being stored as a Serializable in the saved-state Bundle and
 * rebound in onCreate.
 */
package wenu.com.meter.auth;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import wenu.com.meter.Observer;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, Observer{


    private LoginModel loginModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(wenu.com.meter.R.layout.activity_login);

        // Set listeners
        findViewById(wenu.com.meter.R.id.login_button).setOnClickListener(this);

        if (savedInstanceState != null){
           // Restores the model saved in onSaveInstanceState. Its context and observer are
           // transient, so they are set back to this activity.
           loginModel = (LoginModel) savedInstanceState.getSerializable("loginModel");
           loginModel.bind(this, this);
        } else {
            loginModel = new LoginModel(this, this);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("loginModel", loginModel);
    }

    @Override
    public void onClick(View v) {
        final EditText emailEditText = (EditText) findViewById(wenu.com.meter.R.id.email);
        final EditText passwordEditText = (EditText) findViewById(wenu.com.meter.R.id.password);
        // Disabling the inputs and the button blocks a second attempt while one is running; each
        // failure outcome turns them back on.
        emailEditText.setEnabled(false);
        passwordEditText.setEnabled(false);
        findViewById(wenu.com.meter.R.id.login_button).setEnabled(false);
        // tryLogin waits for the server, so it runs on its own thread; update comes back to the UI
        // thread.
        final String email = emailEditText.getText().toString();
        final String password = passwordEditText.getText().toString();
        // The text was read above on the UI thread, so the worker thread never touches views.
        new Thread() {
            @Override
            public void run() {
                loginModel.tryLogin(email, password);
            }
        }.start();
    }

    @Override
    public void update(final int code) {
        // tryLogin calls update from the worker thread; this reposts the call to the main thread,
        // where views may be changed, and returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    update(code);
                }
            });
            return;
        }
        final EditText emailEditText = (EditText) findViewById(wenu.com.meter.R.id.email);
        final EditText passwordEditText = (EditText) findViewById(wenu.com.meter.R.id.password);
        // Connection is checked first because a connection failure also leaves loginSuccess false;
        // e.g. a null reply from UserService shows ConnectionFail, not loginFail.
        if (!loginModel.isConnectionSuccess()){
            Toast.makeText(this, wenu.com.meter.R.string.ConnectionFail, Toast.LENGTH_LONG).show();
            emailEditText.setEnabled(true);
            passwordEditText.setEnabled(true);
            findViewById(wenu.com.meter.R.id.login_button).setEnabled(true);
        } else if (!loginModel.isLoginSuccess()){
            Toast.makeText(this, wenu.com.meter.R.string.loginFail, Toast.LENGTH_LONG).show();
            emailEditText.setEnabled(true);
            passwordEditText.setEnabled(true);
            findViewById(wenu.com.meter.R.id.login_button).setEnabled(true);
        } else {
            // RESULT_OK is what SessionActivity's onActivityResult waits for before opening
            // MainActivity.
            setResult(RESULT_OK);
            findViewById(wenu.com.meter.R.id.login_button).setEnabled(true);
            finish();
        }
    }
}
