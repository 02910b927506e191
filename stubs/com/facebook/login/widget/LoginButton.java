// Stand-in for the Facebook SDK's LoginButton (kept hidden by the app): registerCallback is written
// `a(CallbackManager, FacebookCallback)`. A click logs in with FacebookStandIn's account and reports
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
import com.facebook.d_2;
import com.facebook.f;
import com.facebook.login.e;

public class LoginButton extends Button {
    private String[] readPermissions = new String[0];
    private f<e> callback;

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

    /** registerCallback(CallbackManager, FacebookCallback). */
    public void a(d_2 callbackManager, f<e> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        final f<e> target = callback;
        final String[] permissions = readPermissions;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = FacebookStandIn.logIn(permissions);
                if (target == null) {
                    return;
                }
                if (token != null) {
                    target.a(new e(token));
                } else {
                    target.a(new FacebookException("no Facebook account set on the stand-in"));
                }
            }
        });
        return handled;
    }
}
