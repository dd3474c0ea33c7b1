/*
 * Screen that sends an entered code to VerifyCodeModel and reacts when the model calls back
 * through update. A click disables the input and the button until the reply arrives. A confirmed
 * code marks the stored session verified and moves on to MainActivity.
 */
package wenu.com.meter.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import wenu.com.meter.MainActivity;
import wenu.com.meter.Observer;
import wenu.com.meter.R;

public class VerifyCodeActivity extends AppCompatActivity implements Observer{
    private VerifyCodeModel verifyCodeModel;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);
        verifyCodeModel = new VerifyCodeModel(this, this);

        findViewById(R.id.verify_code_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                TextView textView =  findViewById(R.id.text_code);
                verifyCodeModel.tryVerify(textView.getText().toString());
                // Both views stay disabled until update runs, so a second request can't be sent
                // while one is pending.
                textView.setEnabled(false);
                findViewById(R.id.verify_code_button).setEnabled(false);
            }
        });
    }

    @Override
    public void update(int what){
        findViewById(R.id.text_code).setEnabled(true);
        findViewById(R.id.verify_code_button).setEnabled(true);
        // Connection is checked first because the model leaves verifySuccess unchanged when the
        // request itself fails.
        if(verifyCodeModel.isConnectionSuccess()){
            if(verifyCodeModel.isVerifySuccess()){
                SessionManager sessionManager = new SessionManager(this);
                sessionManager.setVerified();
                Intent mainActivity = new Intent(this, MainActivity.class);
                startActivity(mainActivity);
                // finish removes this screen from the back stack, so Back from MainActivity does
                // not return here.
                finish();
            } else {
                Toast.makeText(this, "Error seteando el codigo. Espere diez segundos y reintente", Toast.LENGTH_LONG).show();
            }
        } else{
            Toast.makeText(this, "No se logro conectar al servidor. Verificat conexion y reintentar", Toast.LENGTH_LONG).show();
        }
    }
}
