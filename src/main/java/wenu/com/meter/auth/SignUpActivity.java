package wenu.com.meter.auth;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import wenu.com.meter.Observer;
import wenu.com.meter.R;

/**
 * Sign-up screen; it returns RESULT_OK to the caller only when the account was created.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, Observer {

    private SignUpModel signUpModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        findViewById(R.id.sign_up_button).setOnClickListener(this);
        signUpModel = new SignUpModel(this, this);
    }

    @Override
    public void onClick(View v) {
        final EditText emailEditText = (EditText) findViewById(R.id.email);
        final EditText passwordEditText = (EditText) findViewById(R.id.password);
        // Disabled until update reports the result, as on the login screen.
        setInputsEnabled(false);
        // Fields are read at click time; the model reports back through update on this screen.
        signUpModel.trySignUp(emailEditText.getText().toString(), passwordEditText.getText().toString());
    }

    @Override
    public void update(int code) {
        // The connection is checked first, so the sign-up result is read only from an answer that
        // arrived.
        if (!signUpModel.isConnectionSuccess()) {
            Toast.makeText(this, R.string.ConnectionFail, Toast.LENGTH_LONG).show();
            setInputsEnabled(true);
        } else if (!signUpModel.isSignUpSuccess()) {
            Toast.makeText(this, R.string.signUpFail, Toast.LENGTH_LONG).show();
            setInputsEnabled(true);
        } else {
            // RESULT_OK tells SessionActivity to open the main screen, which asks for the code.
            setResult(RESULT_OK);
            finish();
        }
    }

    private void setInputsEnabled(boolean enabled) {
        findViewById(R.id.email).setEnabled(enabled);
        findViewById(R.id.password).setEnabled(enabled);
        findViewById(R.id.sign_up_button).setEnabled(enabled);
    }
}
