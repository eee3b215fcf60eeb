/*
 * Screen for setting a new password after a reset request. It takes the username and reset token
 * from the launching intent. When savePassword runs, it posts them with both password fields to
 * the reset-password endpoint on the app's shared Volley queue. Server rejections and network
 * failures are shown as long toasts.
 */
package mam.reader.ipusnas.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPasswordAct extends Activity {
    Context mContext;
    AksaramayaApp app;
    String username, resetToken;

    MocoEditText etPassword, etConfirmPassword;
    MocoButton btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_password);

        // Without a "username" extra the screen closes at once. The return stops the rest of
        // onCreate, so app and the views stay unset.
        if (!getIntent().hasExtra("username")) {
            finish();
            return;
        }
        app = (AksaramayaApp) getApplication();
        mContext = this;

        Bundle extras = getIntent().getExtras();
        username = extras.getString("username");
        // resetToken is null when the extra is absent. JSONObject.put with a null value removes
        // the key, so the request is then sent without request_reset_token.
        resetToken = extras.getString("resetToken");

        initView();
    }

    void initView() {
        etPassword = (MocoEditText) findViewById(R.id.new_password_etPassword);
        etConfirmPassword = (MocoEditText) findViewById(R.id.new_password_etConfirmPassword);
        btnSave = (MocoButton) findViewById(R.id.new_password_btnSave);
    }

    void setEditTextEnabled(boolean enabled) {
        etPassword.setEnabled(enabled);
        etConfirmPassword.setEnabled(enabled);
        if (enabled) {
            btnSave.setText(getResources().getString(R.string.save));
        } else {
            btnSave.setText(getResources().getString(R.string.saving));
        }
    }

    public void cancel(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void savePassword(View v) {
        JSONObject body = new JSONObject();
        try {
            body.put("client_id", app.getClientId());
            body.put("request_reset_token", resetToken);
            body.put("username", username);
            body.put("password", etPassword.getText().toString());
            // Both fields are sent exactly as typed, and they are not compared with each other
            // before sending.
            body.put("confirm_password", etConfirmPassword.getText().toString());
        } catch (JSONException e) {
        }

        Response.Listener listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply counts as failed when meta's code differs from API.RESPONSE.SUCCESS,
                    // and then meta's error message is toasted. Volley delivers this callback on
                    // the main thread, so showing a toast here is allowed.
                    JSONObject meta = response.getJSONObject(API.RESPONSE.META);
                    if (meta.getInt(API.RESPONSE.CODE) != API.RESPONSE.SUCCESS)
                        app.longToast(meta.getString(API.RESPONSE.ERROR_MESSAGE));
                } catch (JSONException e) {
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                app.longToast(app.getVolleyError(error));
            }
        };
        // Passing a non-null body makes this JsonObjectRequest a POST. The URL is the app's base
        // URL joined with the reset-password path.
        JsonObjectRequest jsonReq = new JsonObjectRequest(
                app.getBaseUrl() + API.USER_RESET_PASSWORD_POST,
                body, listener, errorListener);

        app.getRequestQueue().add(jsonReq);
    }
}
