// Stand-in for the Facebook SDK's login button (not served by any registry here): only what the app calls.
package com.facebook.login.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

/**
 * A click answers the registered callback: onSuccess with the current access token when one was
 * set, else onCancel. It never makes a token itself.
 */
public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (TextUtils.isEmpty(getText())) {
            setText("Ingresar con Facebook");
        }
    }

    /** The stand-in asks for no permission. */
    public void setReadPermissions(String... permissions) {
    }

    /**
     * The manager is ignored; in the SDK the callback is answered through it from
     * onActivityResult, not on click.
     */
    public void registerCallback(CallbackManager callbackManager,
                                 FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (callback != null) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token != null) {
                callback.onSuccess(new LoginResult(token));
            } else {
                callback.onCancel();
            }
        }
        return true;
    }
}
