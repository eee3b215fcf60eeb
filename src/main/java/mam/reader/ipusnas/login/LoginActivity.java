/*
 * Drives the sign-in screen: email/password login, Facebook login, Twitter login, password reset
 * and resending verification mail, each as a Volley JSON request whose listener decides the next
 * screen or dialog. Dialogs created here call back into the listener methods this activity
 * implements, so control often leaves through a dialog and returns through one of those callbacks.
 * Facebook flows run connectFb, then a Graph "me" lookup, then checkHasMocoAccount, then either
 * syncAccount and signIn or a sign-up dialog. Twitter flows run connectTwitter, which opens a
 * browser, and resume in onNewIntent and twitterConnect. A successful login saves the access token
 * in the application object and replaces the task with LandingPageActivity.
 */
package mam.reader.ipusnas.login;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.fragment.AlertDialogFragment;
import mam.reader.ipusnas.fragment.SucceedDialogFragment;
import mam.reader.ipusnas.fragment.UnverificationDialogFragment;
import mam.reader.ipusnas.landingpage.LandingPageActivity;
import mam.reader.ipusnas.landingpage.NoConnectionDialog;
import mam.reader.ipusnas.misc.TwitterActivity;
import mam.reader.ipusnas.model.user.Profile;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interface of every dialog it shows, so each dialog's buttons lead back
 * into a method of this activity.
 */
public class LoginActivity extends FragmentActivity implements ForgotPasswordDialog.ForgotPasswordDialogListener,
        AlertDialogFragment.AlertDialogFragmentListener, ConnectWithEmailDialog.ConnectEmailDialogListener,
        ErrorDialog.SignInErrorDialogListener, UnverificationDialogFragment.UnverificationDialogFragmentListener,
        LoginOptionDialog.LoginOptionDialogListener, NoConnectionDialog.NoConnectionDialogListener {

    /**
     * These ints serve several roles: as the "mode" extra for SignUpActivity and the sign-up
     * dialogs, as the signInType argument of signIn, and, for FORGOT_PASSWORD, as the
     * startActivityForResult request code. They are static but not final, so any class can
     * reassign them.
     */
    public static int SIGN_IN = 1;
    public static int SIGN_UP = 2;
    public static int FORGOT_PASSWORD = 3;
    public static int SIGN_IN_WITH_FACEBOOK = 4;
    public static int SIGN_UP_WITH_FACEBOOK = 5;
    public static int SIGN_IN_WITH_TWITTER = 6;
    public static int SIGN_UP_WITH_TWITTER = 7;
    FragmentActivity mContext;
    AksaramayaApp app;
    CallbackManager callbackManager;
    ImageView ivLogo;
    MocoButton btnLoginNow, btnShowRegisterOption;
    /**
     * Username from the last sign-in the server rejected with a code other than 2.
     * onAlertDialogAction reads it to prefill the email dialog when the user taps "try again".
     */
    String failedLoginEmail;

    /**
     * Request code passed by loginToTwitter when it starts TwitterActivity; onActivityResult
     * checks for it.
     */
    int LOGIN_TWITTER = 434;
    boolean flagLoginFacebook;
    /**
     * Set only by checkConnection, after the user picks "try again" in the no-connection dialog.
     */
    boolean connected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_new);

        // app must be assigned before initViews, because initViews calls app.isConnReachable and
        // would throw on a null app.
        app = (AksaramayaApp) getApplication();
        mContext = this;
        initViews();

    }

    void initVariabels() {
    }

    /**
     * Looks up the views and shows the no-connection dialog when the app reports no reachable
     * connection. It also picks the logo, and checkConnection runs it again when the network is
     * still down.
     */
    void initViews() {

        ivLogo = (ImageView) findViewById(R.id.login_activity_new_ivLogo);
        btnLoginNow = (MocoButton)findViewById(R.id.login_activity_new_btnLoginNow);
        btnShowRegisterOption = (MocoButton)findViewById(R.id.login_activity_new_btnShowRegisterOption);

        if (!app.isConnReachable()) {
            noConnection();
        }


        // The "language_param" resource decides the logo: "en", in any letter case, gives the
        // English logo, and any other value gives the default one.
        if (getResources().getString(R.string.language_param).equalsIgnoreCase("en")) {
            ivLogo.setImageResource(R.drawable.logo_on_signin_en);
        } else {
            ivLogo.setImageResource(R.drawable.logo_on_signin);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen reports "Login.Main" again.
        app.reportScreen("Login.Main");
    }

    public void goSignUp (View v) {
        Intent intent = new Intent(this, SignUpActivity.class);
        // SIGN_UP (2) tells SignUpActivity to run a plain sign-up, as opposed to the Facebook or
        // Twitter modes started elsewhere in this class.
        intent.putExtra("mode", SIGN_UP);
        startActivity(intent);
    }

    public void goForgotPassword (View v) {
        // FORGOT_PASSWORD (3) is the request code, so onActivityResult can tell this result apart
        // and show its "message" extra.
        startActivityForResult(new Intent(this, ForgotPasswordAct.class), FORGOT_PASSWORD);
    }

    public void connectFb (View v) {
        ArrayList<String> permissionNeeds = new ArrayList<>();
        permissionNeeds.add("email");
        LoginManager loginManager = LoginManager.getInstance();
        app.log(this, "LOGIN FB");
        // Each tap creates a new CallbackManager and stores it in the field. onActivityResult
        // forwards results to whichever manager was stored last, and the Facebook SDK needs that
        // forwarding to deliver onSuccess, onCancel or onError.
        loginManager.registerCallback(callbackManager = CallbackManager.Factory.create(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                app.log(this, "LOGIN FB SUCCEED");
                // After the SDK login succeeds, a Graph "me" request with the new access token
                // fetches the user's id, name and email. The sign-in continues only inside its
                // completion callback.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (response.getError() != null) {
                                    System.out.println("ERROR");
                                } else {
                                    System.out.println("Success");
                                    try {
                                        String jsonResult = String.valueOf(object);
                                        System.out.println("JSON Result"+jsonResult);

                                        // org.json getString throws JSONException when a key is
                                        // absent. If the profile has no "email", the catch below
                                        // prints the trace and checkHasMocoAccount is never
                                        // called.
                                        String str_email = object.getString("email");
                                        String str_id = object.getString("id");
                                        String str_name=object.getString("name");
                                        checkHasMocoAccount(str_name, str_id, str_email);
                                    }catch(JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Limits the Graph response to the three fields read in onCompleted.
                parameters.putString("fields", "id,name, email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                app.log(this, "LOGIN FB CANCELED");
            }

            @Override
            public void onError(FacebookException e) {
                app.log(this, "LOGIN FB ERROR ");
                e.printStackTrace();
            }
        });
        // Asks for the "email" read permission. The result comes back through onActivityResult and
        // the CallbackManager registered above.
        loginManager.logInWithReadPermissions(this, permissionNeeds);
    }

    void showLandingPage () {
        Intent intent = new Intent(mContext, LandingPageActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK works only together with FLAG_ACTIVITY_NEW_TASK. Together they
        // empty the task so Back from the landing page does not return to the login screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Fetches the user profile with the stored token as a query parameter. On a success meta code
     * it saves the parsed Profile and opens the landing page; a non-success code or malformed JSON
     * does nothing visible.
     */
    void getProfile () {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject metaObj = response.getJSONObject(API.RESPONSE.META);
                    int code = metaObj.getInt(API.RESPONSE.CODE);
                    if (code == API.RESPONSE.SUCCESS) {
                        JSONObject dataObj = response.getJSONObject(API.RESPONSE.DATA);
                        Profile profile = Profile.parse(dataObj);
                        app.saveUserData(profile);
                        showLandingPage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                app.longToast("Problem getting profile, " + app.getVolleyError(error));
                setEnable(true);
            }
        };

        // With a null body, this Volley JsonObjectRequest constructor sends GET.
        JsonObjectRequest request = new JsonObjectRequest(
                app.getBaseUrl() + API.USER_PROFILE_GET + "?access_token=" + app.getToken(),
                null,
                listener,
                errorListener
        );

        request.setTag("get-profile");
        app.getRequestQueue().add(request);
    }

    void loggingIn () {
        // Swaps the login button label to the waiting text. doneLoggingIn restores it, and both
        // the success and error listeners of signIn call it first.
        btnLoginNow.setText(getString(R.string.please_waiting2));
    }

    void doneLoggingIn () {
        btnLoginNow.setText(getString(R.string.login_now));
    }

    /**
     * Posts credentials to the email or the Facebook login endpoint depending on signInType. For
     * SIGN_IN_WITH_FACEBOOK, the password argument carries the Facebook id. On success the
     * returned data object becomes the saved access token and the landing page opens; on failure a
     * dialog explains why.
     */
    void signIn (final int signInType, final String username, String password) {
        loggingIn();

        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            // Only SIGN_IN and SIGN_IN_WITH_FACEBOOK add a credential. Any other type sends just
            // the username and client fields.
            if (signInType == SIGN_IN) {
                json.put("password", password);
            } else if (signInType == SIGN_IN_WITH_FACEBOOK) {
                json.put("facebook_id", password);
            }
            json.put("client_id", app.getClientId());
            json.put("client_secret", app.getClientSecret());
            json.put("language", getResources().getString(R.string.language_param));
            json.put("device_id", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Runs before parsing, so the button label is restored even if the response JSON
                // is malformed.
                doneLoggingIn();
                JSONObject metaObj = null, dataObj = null;
                try {
                    metaObj = response.getJSONObject(API.RESPONSE.META);
                    int code = metaObj.getInt(API.RESPONSE.CODE);
                    if (code == API.RESPONSE.SUCCESS) {
                        dataObj = response.getJSONObject(API.RESPONSE.DATA);
                        // The "data" object is handed to the app as a whole; the app decides which
                        // token fields to keep.
                        app.saveAccessToken(dataObj);

                        showLandingPage();

                    } else {
                        if (signInType == SIGN_IN_WITH_FACEBOOK) {
                            setEnable(true);
                        }
                        // A meta code of 2 marks an account that is registered but not yet
                        // verified. It gets the unverification dialog, which can resend the mail
                        // through onUnverificationResentEmail. Every other failure shows the
                        // server's "error_message" in an alert.
                        if (metaObj.getInt("code") != 2) {
                            failedLoginEmail = username;

                            AlertDialogFragment alertDialog = new AlertDialogFragment();
                            Bundle bundle = new Bundle();
                            // Action 1 is what onAlertDialogAction checks to reopen
                            // ConnectWithEmailDialog with failedLoginEmail filled in.
                            bundle.putInt(AlertDialogFragment.ACTION, 1);
                            bundle.putString(AlertDialogFragment.TITLE, getResources().getString(R.string.failed));
                            bundle.putString(AlertDialogFragment.MESSAGE, metaObj.getString("error_message"));
                            bundle.putString(AlertDialogFragment.BTN_TEXT, getResources().getString(R.string.try_again));
                            alertDialog.setArguments(bundle);
                            alertDialog.setListener(LoginActivity.this);
                            alertDialog.show(getSupportFragmentManager(), "alert");

                        } else {
                            //registrasi belum verification
                            UnverificationDialogFragment fragment = new UnverificationDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("email", username);
                            fragment.setArguments(bundle);
                            fragment.show(getSupportFragmentManager(), "unverified");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures land here rather than in the listener. The toast joins
                // the "failed" text with the app's description of the Volley error.
                doneLoggingIn();
                app.longToast(getResources().getString(R.string.failed)+", " + app.getVolleyError(error));
                setEnable(true);
            }
        };

        String path;
        // Only SIGN_IN uses the email endpoint. Every other signInType, including
        // SIGN_IN_WITH_FACEBOOK from syncAccount, posts to the Facebook endpoint.
        if (signInType == SIGN_IN) {
            path = app.getBaseUrl() + API.USER_LOGIN_BY_EMAIL_POST;
        } else {
            path = app.getBaseUrl() + API.USER_LOGIN_BY_FACEBOOK;
        }

        // With a non-null JSON body, Volley sends this request as POST.
        JsonObjectRequest request = new JsonObjectRequest(
                path,
                json,
                listener,
                errorListener
        );

        request.setTag("login");
        setEnable(false);
        app.log(this, request.getUrl ());
        app.getRequestQueue().add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, except for FORGOT_PASSWORD, where a cancel carrying a
        // "message" extra still shows a failure alert. Cancelled results from any other request,
        // the Facebook login included, never reach the CallbackManager.
        if (resultCode != RESULT_CANCELED || requestCode == FORGOT_PASSWORD) {
            if (callbackManager != null) {
                // Null until connectFb has run at least once.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }

            if (requestCode == FORGOT_PASSWORD) {
                // RESULT_OK shows the success dialog and RESULT_CANCELED shows the failure alert.
                // Both use the "message" extra and are skipped when no Intent came back.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        app.showSucceedDialog(mContext, getResources().getString(R.string.succes), data.getStringExtra("message"));
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    if (data != null) {
                        app.showAlertDialog(mContext, this, 1, getResources().getString(R.string.failed), data.getStringExtra("message"), getResources().getString(R.string.try_again));
                    }
                }
            } else if (requestCode == LOGIN_TWITTER) {

            }
        }

    }

    /**
     * Asks the server whether the Facebook email already has an account, sending it URL-encoded.
     * "true" leads to syncAccount; any other data value on a success code opens
     * HaveNoAccountDialog in SIGN_UP_WITH_FACEBOOK mode with the name, id and email. A non-success
     * code does nothing.
     */
    void checkHasMocoAccount (final String str_name, final String str_id, final String str_email) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                app.log(this, response.toString());
                try {
                    JSONObject metaObj = response.getJSONObject(API.RESPONSE.META);
                    int code = metaObj.getInt(API.RESPONSE.CODE);
                    if (code == API.RESPONSE.SUCCESS) {
                        // Android's org.json getString turns a JSON boolean into its text, so data
                        // sent as true or as "true" both match here.
                        if (response.getString(API.RESPONSE.DATA).equalsIgnoreCase("true")) {
                            //sync account
                            app.log(this, "SYNC " + str_email + " / " + str_id);
                            syncAccount (str_email, str_id);
                        } else {
                            //have facebook account, goto sign up
                            HaveNoAccountDialog dialog = new HaveNoAccountDialog();
                            // These bundle keys match the extras that goSignUpWithFacebook puts on
                            // the SignUpActivity intent.
                            Bundle bundle = new Bundle();
                            bundle.putString("email", str_email);
                            bundle.putInt("mode", SIGN_UP_WITH_FACEBOOK);
                            bundle.putString("name" , str_name);
                            bundle.putString("facebookId" , str_id);
                            dialog.setArguments(bundle);
                            dialog.show(getSupportFragmentManager(), "no-account");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                app.shortToast(app.getVolleyError(error));
            }
        };

        // request has moco account
        JsonObjectRequest request = new JsonObjectRequest(
                app.getBaseUrl() + API.USER_HAS_MOCO_ACCOUNT_GET + "?client_id="+app.getClientId()+"&username=" + Uri.encode(str_email),
                null,
                listener,
                errorListener
        );

        app.getRequestQueue().add(request);
        app.log(this, request.getUrl ());
    }

    /**
     * Opens SignUpActivity in SIGN_UP_WITH_FACEBOOK mode with the Facebook name, email and id as
     * extras.
     */
    void goSignUpWithFacebook (String name, String email, String facebookId) {
        Intent intent = new Intent(mContext, SignUpActivity.class);
        intent.putExtra("mode", SIGN_UP_WITH_FACEBOOK);
        intent.putExtra("name", name);
        intent.putExtra("email", email);
        intent.putExtra("facebookId", facebookId);
        startActivity(intent);
    }

    /**
     * Posts the email and Facebook id to the synchronize endpoint. On success it saves the
     * returned token and then runs signIn with SIGN_IN_WITH_FACEBOOK, which saves the token again
     * from the login response before opening the landing page.
     */
    void syncAccount (final String email, final String facebookId) {
        JSONObject json = new JSONObject();
        try {
            json.put("client_id", app.getClientId());
            json.put("username", email);
            json.put("facebook_id", facebookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject metaObj = response.getJSONObject("meta");
                    int code = metaObj.getInt("code");
                    if (code == API.RESPONSE.SUCCESS) {
                        JSONObject dataObj = response.getJSONObject("data");
                        app.saveAccessToken(dataObj);
                        // facebookId goes in as the password argument, which signIn sends as
                        // "facebook_id".
                        signIn(SIGN_IN_WITH_FACEBOOK, email, facebookId);
                    } else {
                        // Here the error message is read as a JSON array, and only its first entry
                        // is shown.
                        app.shortToast(metaObj.getJSONArray(API.RESPONSE.ERROR_MESSAGE).getString(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                app.shortToast(app.getVolleyError(error));
            }
        };

        JsonObjectRequest request = new JsonObjectRequest(
                app.getBaseUrl() + API.USER_SYNCHRONIZE_ACCOUNT_POST,
                json,
                listener,
                errorListener
        );

        app.log(this, request.getUrl ());
        app.getRequestQueue().add(request);
    }

    @Override
    public void onAlertDialogAction(int action) {
        // Only action 1, the one signIn's failure alert sets, reopens the email dialog, prefilled
        // with failedLoginEmail and with the password field shown.
        if (action == 1) {
            ConnectWithEmailDialog dialog = new ConnectWithEmailDialog();
            Bundle bundle = new Bundle();
            bundle.putString("email", failedLoginEmail);
            bundle.putBoolean("showPassword", true);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "connect-email");
        }
    }

    /**
     * Requests a Twitter authorization URL for this client id. Meta code 302 carries the URL in
     * "twitter_oauth_request_auth_url", which opens in a browser; any other code, or a failed
     * request, produces no visible message.
     */
    public void connectTwitter(View view) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                app.log (this, response.toString());
                ResponseParser rp = new ResponseParser(LoginActivity.this, response);

                try {
                    if (rp.getMeta().getInt("code") == 302) {

                        String twitterOauthRequestToken = rp.getDataObject().getString("twitter_oauth_request_auth_url");

                        // Same as Intent.ACTION_VIEW with an http(s) Uri, so the system hands the
                        // URL to a browser.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(twitterOauthRequestToken));
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        };

        JsonObjectRequest request = new JsonObjectRequest(
                app.getBaseUrl() + API.TWITTER_LOGIN + "?client_id=" + app.getClientId(),
                null,
                listener,
                errorListener
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return super.getParams();
            }
        };

        app.log(this, request.getUrl ());
        app.getRequestQueue().add(request);
    }

    /**
     * Finishes a Twitter login. The first argument becomes the "sessionstwmoco" cookie and the
     * second becomes the "code" query parameter. Success saves the token and opens the landing
     * page. Meta code 302 opens SignUpActivity in SIGN_UP_WITH_TWITTER mode with the same session
     * value.
     */
    void twitterConnect(String isiSessiontwMoco, final String code) {
        final String authAfterSign_isiSessiontwMoco = isiSessiontwMoco;
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                app.log (this, response.toString());
                ResponseParser rp = new ResponseParser(LoginActivity.this, response);
                try {
                    // Any exception while handling the response, including JSON errors, is caught
                    // by the empty handler below, so no message is shown.
                    if (rp.getMeta().getInt("code") == API.RESPONSE.SUCCESS) {
                        app.saveAccessToken (rp.getDataObject());
                        showLandingPage();
                    } else if (rp.getMeta().getInt("code") == 302) {
                        // no account linked yet, continue with Twitter sign up
                        Intent signupTwitterIntent = new Intent(LoginActivity.this.mContext, SignUpActivity.class);
                        // The session value travels as the "sessiontwmoco" extra so SignUpActivity
                        // can continue the same Twitter session.
                        signupTwitterIntent.putExtra("mode", SIGN_UP_WITH_TWITTER);
                        signupTwitterIntent.putExtra("sessiontwmoco", authAfterSign_isiSessiontwMoco);
                        startActivity(signupTwitterIntent);

                    }
                }catch (Exception e) {

                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        };

        JsonObjectRequest request = new JsonObjectRequest(
                app.getBaseUrl() + API.TWITTER_CONNECT + "?client_id=" + app.getClientId() + "&code=" + code,
                null,
                listener,
                errorListener
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns a new map holding only the cookie, so this request sends no other
                // headers from Volley's default getHeaders.
                Map<String, String> params = new HashMap<String, String>();
                params.put("cookie", "sessionstwmoco=" + authAfterSign_isiSessiontwMoco);
                app.log(this, "cookie / sessionstwmoco=" + authAfterSign_isiSessiontwMoco);

                return params;
            }


        };

        app.log(this, request.getUrl ());
        app.getRequestQueue().add(request);
    }

    public void connectEmail (View v) {
        // Opened without arguments, unlike onAlertDialogAction, so the dialog starts with no
        // prefilled email.
        ConnectWithEmailDialog dialog = new ConnectWithEmailDialog();
        dialog.show(getSupportFragmentManager(), "connect-email");
    }

    void loginToTwitter () {
        // Starts TwitterActivity with request code LOGIN_TWITTER (434).
        startActivityForResult(new Intent(mContext, TwitterActivity.class), LOGIN_TWITTER);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String dataString = intent.getDataString();
        if (dataString != null && dataString.indexOf("oauth_token") != -1
                && dataString.indexOf("oauth_token") + 12 <= dataString.indexOf("&oauth_verifier")) {
            // callback data carries oauth_token and oauth_verifier as query parameters
            twitterConnect(dataString.substring(dataString.indexOf("oauth_token") + 12, dataString.indexOf("&oauth_verifier")),
                    dataString.substring(dataString.indexOf("oauth_verifier") + 15));
        } else {
            // Any new intent without both parameters in that order ends here.
            Toast.makeText(LoginActivity.this, "Something wrong happened, try to connect with email ...", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDoneConnectEmailDialog(String email, String password) {
        // The email dialog's "done" path goes through the same signIn as the Facebook flow, using
        // the email endpoint.
        signIn(SIGN_IN, email, password);
    }

    @Override
    public void onHaveNoAccount(String email) {
        // Shows the sign-up prompt in plain SIGN_UP mode, without the Facebook name or id that
        // checkHasMocoAccount adds.
        HaveNoAccountDialog dialog = new HaveNoAccountDialog();
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putInt("mode", SIGN_UP);
        dialog.setArguments(bundle);
        // The dialog is skipped while the activity is finishing, because the callback can arrive
        // as the screen is closing.
        if (!isFinishing()) {
            dialog.show(getSupportFragmentManager(), "no-account");
        }
    }

    @Override
    public void onTrySignAgain() {
        ConnectWithEmailDialog dialog = new ConnectWithEmailDialog();
        // Reopens an empty email dialog for another attempt.
        dialog.show(getSupportFragmentManager(), "connect-email");
    }

    @Override
    public void onForgotPassword() {
        ForgotPasswordDialog fragment = new ForgotPasswordDialog();
        fragment.show(getSupportFragmentManager(), "forgot-password");
    }

    @Override
    public void onForgotPassword(final String email) {
        // Posts the entered username to the forgot-password endpoint. Success shows
        // ForgotPasswordSucceed. A non-success code toasts the server's error text and reopens the
        // email-entry dialog through the no-argument overload, so the user can try again.
        JSONObject json = new JSONObject();
        try {
            json.put("client_id", app.getClientId());
            json.put("username", email);
        } catch (JSONException e) {

        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                app.log (this, response.toString());
                JSONObject metaObj = null;
                try {
                    metaObj = response.getJSONObject(API.RESPONSE.META);
                    if (metaObj.getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS) {
                        ForgotPasswordSucceed fragment = new ForgotPasswordSucceed();
                        fragment.show(getSupportFragmentManager(), "null");
                    } else {
                        app.shortToast(metaObj.getString(API.RESPONSE.ERROR_MESSAGE));
                        // Calls the no-argument overload, not this one, so it shows the input
                        // dialog again instead of sending another request.
                        onForgotPassword();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                app.shortToast(app.getVolleyError(error));
            }
        };

        JsonObjectRequest request = new JsonObjectRequest(
                app.getBaseUrl() + API.USER_FORGOT_PASSWORD_POST,
                json,
                listener,
                errorListener
        );

        app.log(this, request.getUrl ());
        app.log(this, json.toString());
        app.getRequestQueue().add(request);
    }

    public void back (View v) {
        finish();
    }

    void setEnable (boolean enable) {
    }

    @Override
    public void onUnverificationCancel() {

    }

    @Override
    public void onUnverificationResentEmail(String email) {
        // Posts the email with the client id and secret. On any response that parses, the
        // "message" field of the data object is shown in a success dialog. Errors are only logged.
        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
            json.put("client_id", app.getClientId());
            json.put("client_secret", app.getClientSecret());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                app.log (this, response.toString());
                try {
                    ResponseParser responseParser = new ResponseParser(LoginActivity.this, response);
                    SucceedDialogFragment fragment = new SucceedDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(SucceedDialogFragment.TITLE, getResources().getString(R.string.succes));
                    bundle.putString(SucceedDialogFragment.MESSAGE, responseParser.getDataObject().getString("message"));
                    fragment.setArguments(bundle);
                    fragment.show(getSupportFragmentManager(), "succeed");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                app.log(this, error.toString());
            }
        };

        // The method is set explicitly here, while the other requests in this class let Volley
        // choose it from whether a body is present.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                app.getBaseUrl() + API.USER_RESEND_VERIFICATION,
                json,
                listener,
                errorListener
        );

        app.getRequestQueue().add(request);
        app.log(this, request.getUrl());
    }

    public void showLoginOption (View view) {
        LoginOptionDialog fragment = new LoginOptionDialog();
        fragment.show(getSupportFragmentManager(), "register-option");
    }

    public void goConnectWithFacebook (View view) {

    }

    public void showTOC (View v) {
        Intent intent = new Intent(this, LicenseActivity.class);
        intent.putExtra("showWhat", LicenseActivity.SHOW_TOC);
        intent.putExtra("hideButtons", true);
        startActivity(intent);
    }

    public void showPolicy (View v) {
        Intent intent = new Intent(this, LicenseActivity.class);
        intent.putExtra("showWhat", LicenseActivity.SHOW_PRIVACY_POLICY);
        intent.putExtra("hideButtons", true);
        startActivity(intent);

    }


    private void noConnection() {
        // The dialog gets an empty argument bundle.
        Bundle bundle = new Bundle();

        NoConnectionDialog dialog = new NoConnectionDialog();
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "noConnection-dialog");

    }

    @Override
    public void onLoginWithFB() {
        // connectFb and connectEmail do not read their View parameter, so passing null from dialog
        // callbacks works.
        connectFb(null);
    }

    @Override
    public void onLoginWithEmail() {
        connectEmail(null);
    }

    @Override
    public void onChooseCancel() {
        // Opens the landing page without clearing the task, then closes this activity so Back does
        // not return to it.
        Intent intent = new Intent(getBaseContext(), LandingPageActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onChooseTryAgain() {
        checkConnection();
    }


    private void checkConnection() {
        // Called from the no-connection dialog's "try again" button. If mobile or Wi-Fi is
        // CONNECTED, it shows the login and register buttons; otherwise it runs initViews again.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Indices 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI. Either may return
        // null on a device without that network type, so both are checked for null.
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            connected = true;

            btnLoginNow.setVisibility(View.VISIBLE);
            btnShowRegisterOption.setVisibility(View.VISIBLE);

        } else {
            connected = false;
            // initViews asks the app again whether a connection is reachable and can show the
            // no-connection dialog once more, giving the user another chance to retry.
            initViews();
        }
    }
}
