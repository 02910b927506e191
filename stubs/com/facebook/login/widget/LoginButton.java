// Stand-in for the Facebook SDK's LoginButton (kept hidden by the app). A click logs in with FacebookStandIn's account and reports
// onSuccess on the main looper; with no account set it reports onError.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookStandIn;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    private String[] readPermissions = new String[0];
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setReadPermissions(String... permissions) {
        this.readPermissions = permissions != null ? permissions.clone() : new String[0];
    }

    /**
     * The callbackManager is ignored, unlike the SDK, which routes login results through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        final FacebookCallback<LoginResult> target = callback;
        final String[] permissions = readPermissions;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Logs in without any login screen, where the SDK opens a Facebook login activity
                // or dialog.
                AccessToken token = FacebookStandIn.logIn(permissions);
                if (target == null) {
                    return;
                }
                if (token != null) {
                    target.onSuccess(new LoginResult(token));
                } else {
                    target.onError(new FacebookException("no Facebook account set on the stand-in"));
                }
            }
        });
        return handled;
    }
}
