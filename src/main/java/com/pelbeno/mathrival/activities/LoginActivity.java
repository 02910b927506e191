/*
 * Signs the user in with Google or Facebook, turns the provider token into a Firebase credential,
 * and makes sure a record exists under users/<uid> in the Firebase database before closing the
 * screen. A button click sets loginInProgress and shows relProgress. The Google path runs from the
 * sign-in intent through onActivityResult and firebaseAuthWithGoogle to saveGoogleUser. The
 * Facebook path runs from the LoginButton through facebookCallback, handleFacebookAccessToken and
 * requestFacebookProfile to saveFacebookUser. A committed save posts an AuthStateEvent on the
 * EventBus and finishes the activity, while failures hide the progress view and clear the flag.
 */
package com.pelbeno.mathrival.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pelbeno.mathrival.R;
import com.pelbeno.mathrival.messages.AuthStateEvent;
import com.pelbeno.mathrival.util.Logger;
import com.pelbeno.mathrival.util.PreferenceHelper;
import com.pelbeno.mathrival.util.UiUtils;
import com.pelbeno.mathrival.models.User;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener because enableAutoManage(this, this) in setupGoogleSignIn
 * sends Google API connection failures to onConnectionFailed.
 */
public class LoginActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {
    @BindView(R.id.rippleGoogle)
    public MaterialRippleLayout rippleGoogle;
    @BindView(R.id.rippleFb)
    public MaterialRippleLayout rippleFb;
    @BindView(R.id.login_button)
    public LoginButton loginButton;
    @BindView(R.id.relProgress)
    public RelativeLayout relProgress;
    @BindView(R.id.xwalkWebView)
    public WebView xWalkWebView;
    /**
     * Set by either login button click and cleared when a flow succeeds or fails; onBackPressed
     * reads it to stop the user leaving mid-login.
     */
    public boolean loginInProgress;
    private GoogleApiClient googleApiClient;
    /**
     * Created in setupFacebookLogin and given every activity result in onActivityResult; that
     * forwarding is what delivers the Facebook login result to facebookCallback.
     */
    private CallbackManager callbackManager;
    /**
     * Receives the LoginButton result. Success moves on to Firebase sign-in with the access token,
     * while cancel and error only end the in-progress state without a message to the user.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Logger.log("facebook:onSuccess:" + loginResult);
            handleFacebookAccessToken(loginResult.getAccessToken());
        }

        @Override
        public void onCancel() {
            loginInProgress = false;
            relProgress.setVisibility(View.GONE);
        }

        @Override
        public void onError(FacebookException error) {
            Logger.log("facebook:onError:" + error.getMessage());
            loginInProgress = false;
            relProgress.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title and fullscreen options come before super.onCreate and setContentView, since
        // window features have to be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding must follow setContentView so the ids exist, and the three setup calls must
        // follow binding because they use the bound WebView and LoginButton.
        ButterKnife.bind(this);
        setupWebView();
        setupGoogleSignIn();
        setupFacebookLogin();
    }

    protected void setupWebView() {
        // An alpha of 1 out of 255 makes the WebView background almost fully transparent black.
        xWalkWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        WebSettings webSettings = xWalkWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // chromium, enable hardware acceleration
            xWalkWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
            xWalkWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Loads a page bundled in the app's assets rather than a remote address.
        xWalkWebView.loadUrl("file:///android_asset/html/index.html");
    }

    private void setupFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();
        // The email permission lets the later profile request include an email;
        // requestFacebookProfile still copes when the response has none.
        loginButton.setReadPermissions("email", "public_profile", "user_friends");
        loginButton.registerCallback(callbackManager, facebookCallback);
    }

    private void setupGoogleSignIn() {
        // The ID token is needed because firebaseAuthWithGoogle builds its Firebase credential
        // from acct.getIdToken(); without requestIdToken that value would be missing.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and routes unresolved connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.rippleGoogle)
    public void onGoogleLoginBtnClick() {
        loginInProgress = true;
        relProgress.setVisibility(View.VISIBLE);
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // Request code 6 is the value onActivityResult matches to recognise the Google result, so
        // the two must stay equal.
        startActivityForResult(signInIntent, 6);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.rippleFb)
    public void onFBLoginButtonClick() {
        loginInProgress = true;
        relProgress.setVisibility(View.VISIBLE);
        // The ripple layout only forwards the tap to the Facebook LoginButton, so the permissions
        // and callback registered in setupFacebookLogin apply.
        loginButton.performClick();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == 6) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {
                // Google Sign In failed, update UI appropriately
                loginInProgress = false;
                relProgress.setVisibility(View.GONE);
                Log.e("LoginActivity", "Google Sign-In failed." + result.getStatus().toString());
            }
        }

        // Every result, including the Google one, is passed on; the Facebook CallbackManager acts
        // only on its own request codes and dispatches them to facebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d("LoginActivity", "firebaseAuthWithGooogle:" + acct.getId());
        // Only the ID token is passed; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // The completion listener is registered against this activity, so it is removed if the
        // activity stops before sign-in completes.
        getAuth().signInWithCredential(credential)
                .addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d("LoginActivity", "signInWithCredential:onComplete:" + task.isSuccessful());

                        // If sign in fails, display a message to the user.
                        if (!task.isSuccessful()) {
                            Log.w("LoginActivity", "signInWithCredential", task.getException());
                            Toast.makeText(LoginActivity.this, "Authentication failed. " + task.getException(), Toast.LENGTH_SHORT).show();
                            loginInProgress = false;
                            relProgress.setVisibility(View.GONE);
                        } else {
                            // The argument becomes the method stored with a new user and the
                            // method carried in the AuthStateEvent.
                            saveGoogleUser("Google");
                        }
                    }
                });
    }

    private void saveGoogleUser(String method) {
        relProgress.setVisibility(View.VISIBLE);
        // getCurrentUser() is expected to be non-null because this only runs after Firebase
        // sign-in succeeded.
        FirebaseDatabase.getInstance().getReference().child("users").child(getAuth().getCurrentUser().getUid()).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData currentData) {
                // The transaction only creates a record: when users/<uid> already holds data it is
                // returned unchanged, so a later Google login never overwrites an existing
                // profile.
                if (currentData.getValue() == null) {
                    currentData.setValue(User.fromFirebaseAuth(getAuth(), method));
                }
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
                // When the write is not committed, the Firebase session is signed out so the user
                // is not left signed in without a stored record.
                if (committed) {
                    EventBus.getDefault().post(new AuthStateEvent(true, method));
                    relProgress.setVisibility(View.GONE);
                    loginInProgress = false;
                    finish();
                } else {
                    relProgress.setVisibility(View.GONE);
                    loginInProgress = false;
                    getAuth().signOut();
                    Toast.makeText(LoginActivity.this, "Failed to save user data!", Toast.LENGTH_LONG).show();
                }
            }
        }, false);
    }

    /**
     * Writes the Facebook user in one transaction. A missing record gets the whole facebookUser,
     * while an existing one keeps its data and only gains missing Facebook fields and a refreshed
     * picture address.
     */
    private void saveFacebookUser(final User facebookUser, final String method) {
        relProgress.setVisibility(View.VISIBLE);
        FirebaseDatabase.getInstance().getReference().child("users").child(getAuth().getCurrentUser().getUid()).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData currentData) {
                if (currentData.getValue() == null) {
                    // The picture address is the Graph picture path for FBId with a width of 720.
                    facebookUser.picUrl = "https://graph.facebook.com/" + facebookUser.FBId + "/picture?width=720";
                    currentData.setValue(facebookUser);
                    Answers.getInstance().logSignUp(new SignUpEvent().putMethod("Facebook").putSuccess(true));
                } else {
                    User latestUser = currentData.getValue(User.class);
                    // If the stored data maps to no User, the node is left as it was and the
                    // transaction still reports success.
                    if (latestUser != null) {
                        // The only caller passes "Facebook", so this branch runs on each Facebook
                        // login: FBEmail and FBId are filled only when absent, while picUrl is
                        // replaced every time.
                        if (method.equals("Facebook")) {
                            if (latestUser.FBEmail == null)
                                latestUser.FBEmail = facebookUser.FBEmail;
                            if (latestUser.FBId == null)
                                latestUser.FBId = facebookUser.FBId;
                            latestUser.picUrl = "https://graph.facebook.com/" + facebookUser.FBId + "/picture?width=720";
                        }
                        currentData.setValue(latestUser);
                        Answers.getInstance().logLogin(new LoginEvent().putMethod("Facebook").putSuccess(true));
                    }
                }
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
                if (committed) {
                    EventBus.getDefault().post(new AuthStateEvent(true, method));
                    relProgress.setVisibility(View.GONE);
                    loginInProgress = false;
                    // After a committed write, the device token is registered and a User built
                    // from the current Firebase session is stored in preferences under "me" before
                    // the screen closes.
                    UiUtils.registerFcmToken(
                            LoginActivity.this,
                            FirebaseInstanceId.getInstance().getToken());
                    User me = User.fromFirebaseAuth(FirebaseAuth.getInstance());
                    PreferenceHelper.putValue(LoginActivity.this, "me", me);
                    finish();
                } else {
                    relProgress.setVisibility(View.GONE);
                    loginInProgress = false;
                    logout();
                    Toast.makeText(LoginActivity.this, "Failed to save user data!", Toast.LENGTH_LONG).show();
                    // Unlike the Google path, a failed save here also posts an AuthStateEvent with
                    // false, so subscribers learn that the login did not complete.
                    EventBus.getDefault().post(new AuthStateEvent(false, method));
                }
            }
        }, false);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("LoginActivity", "onConnectionFailed:" + connectionResult);
        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }

    private void handleFacebookAccessToken(final AccessToken token) {
        Logger.log("handleFacebookAccessToken:" + token);
        // The Facebook token string becomes the Firebase credential, and the profile is fetched
        // only after Firebase accepts it, so a rejected token never reaches the database.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        getAuth().signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, load the Facebook profile
                            Log.d("LoginActivity", "signInWithCredential:success");
                            requestFacebookProfile(token);
                        } else {
                            // If sign in fails, display a message to the user.
                            loginInProgress = false;
                            relProgress.setVisibility(View.GONE);
                            Log.w("LoginActivity", "signInWithCredential:failure", task.getException());
                            Toast.makeText(LoginActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void requestFacebookProfile(AccessToken token) {
        // The request uses the current access token rather than the token parameter.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A failed request gives no profile: the sign-in is undone, as when saving fails.
                if (object == null) {
                    loginInProgress = false;
                    relProgress.setVisibility(View.GONE);
                    logout();
                    Toast.makeText(LoginActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // email stays null when the response lacks that field, and the null is stored
                    // in FBEmail; "id" is read without a check, so a response without it ends in
                    // the catch block.
                    String email = null;
                    if(object.has("email"))
                        email = object.getString("email");
                    // The base user comes from the Firebase session with method "Facebook", and
                    // the Graph id and email are added before saving.
                    User facebookUser = User.fromFirebaseAuth(getAuth(),"Facebook");
                    String id = object.getString("id");
                    facebookUser.FBId = id;
                    facebookUser.FBEmail = email;
                    saveFacebookUser(facebookUser, "Facebook");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        Bundle parameters = new Bundle();
        // Limits the me request to id, name and email, of which the callback reads only id and
        // email.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onBackPressed() {
        // While a login is running, the back key is ignored so the user cannot leave before the
        // flow ends.
        if (!loginInProgress)
            super.onBackPressed();
    }
}
