package com.pelbeno.mathrival;

import android.content.DialogInterface;
import com.facebook.FacebookStandIn;
import com.google.android.gms.auth.api.signin.GoogleSignInStandIn;
import com.google.firebase.auth.FirebaseAuth;
import com.pelbeno.mathrival.activities.LoginActivity;
import com.pelbeno.mathrival.activities.MainActivity;
import com.pelbeno.mathrival.models.User;
import com.pelbeno.mathrival.util.PreferenceHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import static org.robolectric.Shadows.shadowOf;

public class T5ScratchTest extends AppTestBase {
    @Test
    public void scratch() {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = launch(mc);
        mc.pause().stop();
        FacebookStandIn.setAccount("f1", "Fay", "fay@mail.example", "https://pics.example/fay.png");
        LoginActivity login = launch(LoginActivity.class);
        login.rippleFb.getChildView().performClick();
        idle();
        System.out.println("T5 fb finishing=" + login.isFinishing() + " relMe=" + main.relMe.getVisibility() + " name=" + main.tvMyName.getText() + " me=" + PreferenceHelper.getString2(main, "me"));
        mc.restart().resume(); idle();
        System.out.println("T5 after resume relMe=" + main.relMe.getVisibility() + " speed=" + main.tvMySpeed.getText());
        // logout, then google login as another player with stats
        main.cardLogout.performClick(); idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle();
        System.out.println("T5 after logout relMe=" + main.relMe.getVisibility());
        User g = new User(); g.id = "g9"; g.name = "Gus"; g.speed = 55; g.accuracy = 66;
        write("users/g9", g);
        mc.pause().stop();
        GoogleSignInStandIn.setAccount("g9", "Gus", "g9@mail.example", "https://pics.example/g9.png");
        LoginActivity login2 = launch(LoginActivity.class);
        login2.rippleGoogle.getChildView().performClick(); idle();
        ShadowActivity.IntentForResult r = shadowOf(login2).getNextStartedActivityForResult();
        shadowOf(login2).receiveResult(r.intent, GoogleSignInStandIn.resultCode(), GoogleSignInStandIn.resultData()); idle();
        mc.restart().resume(); idle();
        System.out.println("T5 relogin relMe=" + main.relMe.getVisibility() + " name=" + main.tvMyName.getText() + " speed=" + main.tvMySpeed.getText() + " acc=" + main.tvMyAccuracy.getText() + " me=" + PreferenceHelper.getString2(main, "me") + " tokens=" + read("users/g9/notificationTokens").getValue());
    }
}
