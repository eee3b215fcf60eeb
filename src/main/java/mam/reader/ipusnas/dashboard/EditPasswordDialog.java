/*
 * Shows a modal dialog where the signed-in user changes their password. It has fields for the
 * current, new and confirmation passwords, a live mismatch warning under the confirmation field,
 * and an eye button that reveals the new password. The host activity is cast to
 * EditPasswordDialogListener in onAttach, and the application object is kept for preferences,
 * toasts and the Volley queue. Pressing save sends the three values with the stored access token
 * as a JSON request. A success code in the reply notifies the listener and closes the dialog; any
 * other code toasts the server's error message.
 */
package mam.reader.ipusnas.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beardedhen.androidbootstrap.BootstrapEditText;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPasswordDialog extends DialogFragment implements View.OnClickListener{
    AksaramayaApp app;
    EditPasswordDialogListener listener;

    BootstrapEditText etPassword;
    BootstrapEditText etNewPassword;
    BootstrapEditText etConfirmNewPassword;
    MocoTextView tvPasswordNotMatch;
    MocoButton btnSave;
    ImageButton btnClose;
    ImageButton ibShowPassword;

    /**
     * Flipped on each press of the eye button; it starts false, so the first press reveals the new
     * password.
     */
    boolean showPassword;

    public interface EditPasswordDialogListener{
        public void onNewPasswordSaved();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.edit_password_btnClose:
                dismiss();
                break;
            case R.id.edit_password_btnSave:
                String oldPassword = etPassword.getText().toString();
                String password = etNewPassword.getText().toString();
                String confirmPassword = etConfirmNewPassword.getText().toString();
                // A press with any field empty does nothing and shows no message; whether new and
                // confirmation match is left to the server's reply code.
                if(oldPassword.length() > 0 && password.length() > 0 && confirmPassword.length() > 0){
                    save();
                }

                break;
            case R.id.edit_password_ibShowPassword:
                // The flag is flipped first because showPassword() reads it to choose the input
                // type and icon.
                showPassword = !showPassword;
                showPassword();
                break;
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement the listener interface, otherwise this cast throws
        // ClassCastException when the dialog attaches.
        listener  = (EditPasswordDialogListener) activity;
        app = (AksaramayaApp) activity.getApplication();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with a null root because the AlertDialog supplies the container once setView is
        // called below.
        View view = inflater.inflate(R.layout.edit_password, null);
        etPassword = (BootstrapEditText) view.findViewById(R.id.edit_password_etPassword);
        etNewPassword = (BootstrapEditText) view.findViewById(R.id.edit_password_etNewPassword);
        tvPasswordNotMatch = (MocoTextView) view.findViewById(R.id.edit_password_tvPasswordNoMatch);
        etConfirmNewPassword = (BootstrapEditText) view.findViewById(R.id.edit_password_etConfirmPassword);
        btnClose = (ImageButton) view.findViewById(R.id.edit_password_btnClose);
        btnClose.setOnClickListener(this);

        // Only edits to the confirmation field rerun this check. For example, new "abc" and
        // confirmation "ab" show the red cross; typing "c" makes them equal and clears it.
        // Changing the new-password field afterwards does not refresh the warning.
        etConfirmNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = etNewPassword.getText().toString();
                String confirmPassword = s.toString();
                if(!confirmPassword.equals(password)){
                    etConfirmNewPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.close_red) ,null);
                    tvPasswordNotMatch.setVisibility(View.VISIBLE);
                }
                else{
                    etConfirmNewPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, null ,null);
                    // INVISIBLE rather than GONE keeps the warning's space, so the layout does not
                    // shift while typing.
                    tvPasswordNotMatch.setVisibility(View.INVISIBLE);
                }
            }
        });

        btnSave = (MocoButton) view.findViewById(R.id.edit_password_btnSave);
        ibShowPassword = (ImageButton) view.findViewById(R.id.edit_password_ibShowPassword);
        ibShowPassword.setOnClickListener(this);

        builder.setView(view);

        btnSave.setOnClickListener(this);

        return builder.create();
    }

    public void save(){
        // The label acts as the progress cue; both the response and error listeners set it back to
        // the save text.
        btnSave.setText(getResources().getString(R.string.saving));
        JSONObject params = new JSONObject();
        try {
            // With no stored token the empty-string default is sent, and the server's meta code
            // decides the outcome.
            params.put("access_token", app.getSharedPreferences().getString("access_token", ""));
            params.put("old_password", etPassword.getText().toString());
            params.put("password", etNewPassword.getText().toString());
            params.put("confirm_password", etConfirmNewPassword.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
            // If the body cannot be built, nothing is sent and the button keeps its saving label.
            return;
        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                app.log(this, response.toString());

                // Resources come from the application rather than the fragment, because the reply
                // may arrive after the dialog has been detached.
                btnSave.setText(app.getResources().getString(R.string.save));

                try {
                    JSONObject meta = response.getJSONObject("meta");
                    int code = meta.getInt("code");
                    // Only the meta code counts as success; a reply without a meta object lands in
                    // the catch, with no toast and no dismissal.
                    if(code == API.RESPONSE.SUCCESS){
                        app.longToast(app.getResources().getString(R.string.success_please_login_again));
                        listener.onNewPasswordSaved();
                        dismiss();
                    }
                    else{
                        app.shortToast(meta.getString("error_message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btnSave.setText(app.getResources().getString(R.string.save));
                app.longToast(app.getVolleyError(error));
            }
        };

        // Volley's JsonObjectRequest sends a POST when it is given a non-null body, as here.
        JsonObjectRequest myReq = new JsonObjectRequest(
                app.getBaseUrl() + API.USER_EDIT_PASSWORD_POST,
                params,
                responseListener,
                errorListener);

        app.getRequestQueue().add(myReq);
    }

    void showPassword(){
        if(showPassword){
            etNewPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ibShowPassword.setImageResource(R.drawable.ic_show_active);
        }
        else{
            etNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ibShowPassword.setImageResource(R.drawable.ic_show_inactive);
        }
        // Changing the input type can move the cursor, so it is put back at the end of the text to
        // let typing continue where it left off.
        etNewPassword.setSelection(etNewPassword.getText().length());
    }
}
