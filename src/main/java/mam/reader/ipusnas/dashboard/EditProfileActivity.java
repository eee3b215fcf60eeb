/*
 * Lets the signed-in user view and edit their profile and replace their avatar. On creation it
 * loads the profile from the server with a GET request and fills the form; saving posts the edited
 * fields back and shows a success dialog whose close ends the activity. A new avatar comes from
 * the camera or a content picker; it is cropped to a square, sent as Base64 PNG to
 * UpdateAvatarService, and the service's broadcast is caught by the inner receiver while the
 * activity is resumed. Optional coach-mark overlays sit in the same FrameLayout above the form and
 * are removed as each step is completed.
 */
package mam.reader.ipusnas.dashboard;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beardedhen.androidbootstrap.BootstrapEditText;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.fragment.AlertDialogFragment;
import mam.reader.ipusnas.fragment.SucceedDialogFragment2;
import mam.reader.ipusnas.model.user.Profile;
import mam.reader.ipusnas.service.UpdateAvatarService;
import mam.reader.ipusnas.util.Constant;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends FragmentActivity implements View.OnFocusChangeListener, AlertDialogFragment.AlertDialogFragmentListener, EditPasswordDialog.EditPasswordDialogListener, SucceedDialogFragment2.SucceedDialogFragmentListener {

    AksaramayaApp app;
    FragmentActivity mContext;
    ImageView ivPhoto;
    ProgressBar progresPhoto;
    BootstrapEditText etUsername, etPhone;
    BootstrapEditText etEmail,etAddress,etBio;
    MocoTextView etConnectTo;
    MocoButton btnSave;
    /**
     * Request codes that onActivityResult uses to tell picker results from camera results; both
     * are handled the same way.
     */
    static int REQUEST_PICK_FROM_GALLERY = 2;
    static int REQUEST_TAKE_CAMERA = 1;
    Uri fileUri;
    Bitmap selectedAva;
    FrameLayout frame;
    View coachMarkUpdatePhoto, coachMarkUpdateProfile;

    /**
     * Target longest side, in pixels, that getThumbnail samples a picked image toward before
     * decoding it.
     */
    int THUMBNAIL_SIZE = 250;
    /**
     * Only saved to and restored from the instance state here, under the key "cameraImageUri", so
     * it survives activity recreation.
     */
    Uri mImageUri;
    UpdateAvatarReceiver updateAvatarReceiver;
    /**
     * Lazily filled cache of the current avatar as Base64; see getBaseAvatar.
     */
    String baseAvatar;
    /**
     * Stays null until getProfile gets a success response, which is why showStatus checks it
     * first.
     */
    private Profile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (AksaramayaApp) getApplication();
        mContext = this;
        app.showCoachMark();
        super.onCreate(savedInstanceState);
        // The form and any coach-mark overlays are children of one FrameLayout, so an overlay
        // added later is drawn on top of the form and can be removed again with frame.removeView.
        frame = new FrameLayout(this);
        View viewEditProfile = LayoutInflater.from(this).inflate(R.layout.edit_profile, null);
        frame.addView(viewEditProfile);
        setContentView(frame);

        if (app.showCoachMark()) {
            coachMarkUpdatePhoto = LayoutInflater.from(this).inflate(R.layout.coach_mark_edit_profile, null);
            frame.addView(coachMarkUpdatePhoto);
        }

        // Created once here but registered only in onResume and unregistered in onPause, so avatar
        // results only reach this activity while it is in the foreground.
        updateAvatarReceiver = new UpdateAvatarReceiver();

        initView();
        getProfile();

    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("mam.reader.ipusnas.update_avatar");
        // Must stay paired with the unregisterReceiver call in onPause, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        registerReceiver(updateAvatarReceiver, filter);

        app.reportScreen("User.ProfileSetting");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mImageUri != null) {
            outState.putString("cameraImageUri", mImageUri.toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("cameraImageUri")) {
            mImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(updateAvatarReceiver);
    }

    void initView() {
        ivPhoto = (ImageView) findViewById(R.id.edit_profile_ivPhoto);
        progresPhoto = (ProgressBar) findViewById(R.id.edit_profile_progressPhoto);
        etUsername = (BootstrapEditText) findViewById(R.id.edit_profile_etUsername);
        etEmail = (BootstrapEditText) findViewById(R.id.edit_profile_etEmail);
        etAddress = (BootstrapEditText) findViewById(R.id.edit_profile_etAddress);
        etBio = (BootstrapEditText) findViewById(R.id.edit_profile_etBio);
        etPhone = (BootstrapEditText) findViewById(R.id.edit_profile_etPhoneNumber);
        // The email field is read-only, yet updateProfile still sends its text as the username, so
        // it must keep the value getProfile loaded.
        etEmail.setEnabled(false);
        etConnectTo = (MocoTextView) findViewById(R.id.edit_profile_tvConnectTo);
        btnSave = (MocoButton) findViewById(R.id.edit_profile_btnSave);


    }

    public void back(View v) {


        // Leaving the screen marks both avatar and profile coach marks as done, so they are not
        // shown again.
        if (app.showCoachMark()){
            app.doneCoachMark(AksaramayaApp.COACH_MARK_EDIT_AVATAR);
            app.doneCoachMark(AksaramayaApp.COACH_MARK_EDIT_PROFILE);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first; the coach-mark flags are written
        // afterwards.
        super.onBackPressed();
        if (app.showCoachMark()){
            app.doneCoachMark(AksaramayaApp.COACH_MARK_EDIT_AVATAR);
            app.doneCoachMark(AksaramayaApp.COACH_MARK_EDIT_PROFILE);
        }
    }

    public void save(View v) {
        updateProfile();
    }

    public void changePhoto(View v) {
        showPickCameraOrGallery();
    }

    private void showPickCameraOrGallery() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        CharSequence[] items = {getResources().getString(R.string.get_photo), getResources().getString(R.string.select_from_gallery)};

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int selected) {
                // Item 0 is the camera entry; without the camera permission it asks for it, and
                // onRequestPermissionsResult starts the capture once it is granted.
                if (selected == 0) {

                    if (app.isPermissionGranted(Manifest.permission.CAMERA))
                        onCaptureImage();
                    else
                        ActivityCompat.requestPermissions(EditProfileActivity.this, new String[]{Manifest.permission.CAMERA}, 1);

                } else {
                    pickImage();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the picker's or camera's result code on to whatever started this activity; the
        // avatar receiver later overwrites it with its own result.
        setResult(resultCode);

        if (requestCode == REQUEST_PICK_FROM_GALLERY || requestCode == REQUEST_TAKE_CAMERA) {
            if (resultCode == RESULT_OK) {

                // A capture intent returns a small bitmap in the "data" extra, while a content
                // picker returns a URI that is decoded at reduced size by getThumbnail.
                if (data.hasExtra("data")) {
                    selectedAva = (Bitmap) data.getExtras().get("data");
                } else {
                    Uri imageUri = data.getData();
                    try {
                        selectedAva = getThumbnail(imageUri);

                    } catch (Exception e) {
                        e.printStackTrace();
                        selectedAva = null;
                    }

                }

                if (selectedAva == null)
                    return;

                // Chooses the shorter side so that extractThumbnail center-crops to a square; a
                // 300x200 bitmap gives size 200 and a 200x200 crop.
                int size = selectedAva.getWidth();
                if (selectedAva.getWidth() < selectedAva.getHeight())
                    size = selectedAva.getWidth();
                else
                    size = selectedAva.getHeight();

                app.log(this, "smallest width " + size);
                selectedAva = ThumbnailUtils.extractThumbnail(selectedAva, size, size);
                ivPhoto.setImageBitmap(selectedAva);

                startUpdateAvatarService();
            }
        }
    }

    /**
     * The preview is shown at once, but the upload runs in the service; the progress bar stays
     * visible until the receiver reports the outcome.
     */
    void startUpdateAvatarService() {

        // Starting an upload completes the avatar coach mark and removes its overlay.
        if (app.showCoachMark()) {
            app.doneCoachMark(AksaramayaApp.COACH_MARK_EDIT_AVATAR);
            frame.removeView(coachMarkUpdatePhoto);
        }

        progresPhoto.setVisibility(View.VISIBLE);
        Intent intent = new Intent(this, UpdateAvatarService.class);
        // The whole PNG is Base64-encoded and carried in the intent extra "base64String".
        intent.putExtra("base64String", BitMapToString(selectedAva));
        startService(intent);
    }

    @Override
    public void onAlertDialogAction(int action) {
    }

    @Override
    public void onNewPasswordSaved() {
        signout(null);
    }

    @Override
    public void onCloseSucceedDialog() {
        finish();
    }

    /**
     * The encoding is computed once from the bitmap shown in ivPhoto and then reused, so later
     * changes to the image do not refresh it; with no drawable it returns null and caches nothing.
     */
    public String getBaseAvatar() {

        if (baseAvatar == null) {
            if (ivPhoto.getDrawable() == null)
                return null;

            baseAvatar = BitMapToString(((BitmapDrawable) ivPhoto.getDrawable()).getBitmap());
        }

        return baseAvatar;
    }

    /**
     * Reverses BitMapToString; any decoding failure returns null instead of throwing.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect; Base64.DEFAULT also
        // inserts line breaks into the encoded text.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String temp = Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }

    /**
     * Opens any app that can return an openable image; its result arrives in onActivityResult with
     * REQUEST_PICK_FROM_GALLERY.
     */
    void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(intent, REQUEST_PICK_FROM_GALLERY);
    }

    public void getProfile() {

        // On a success code in the response meta, the profile is parsed, copied into the form and
        // stored through app.saveUserData; other codes are ignored.
        Response.Listener responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject meta = response.getJSONObject(API.RESPONSE.META);
                    int code = meta.getInt(API.RESPONSE.CODE);
                    if (code == API.RESPONSE.SUCCESS) {
                        JSONObject dataObject = response.getJSONObject(API.RESPONSE.DATA);
                        profile = Profile.parse(dataObject);

                        // The read-only email field shows the account username and the username
                        // field shows the display name, matching the keys updateProfile sends
                        // back.
                        etEmail.setText(profile.getUser().getUsername());
                        etUsername.setText(profile.getUser().getName());
                        etAddress.setText(profile.getUser().getAddress());
                        etBio.setText(profile.getUser().getAbout());
                        etPhone.setText(profile.getUser().getPhone());
                        // The avatar is loaded as a circle image only when the URL is non-empty;
                        // otherwise ivPhoto keeps its layout image.
                        if (profile.getUser().getAvatar() != null && profile.getUser().getAvatar().length() > 0) {
                            app.getUniversalImageLoader().displayImage(profile.getUser().getAvatar(), ivPhoto, app.getCircleDisplayOption(AksaramayaApp.USER_AVATAR), app.getFirstAnimationDisplay());
                        }
                        app.saveUserData(profile);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Network errors are ignored, leaving the form empty and profile null.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        // The access token and client id travel in the query string of this GET request.
        JsonObjectRequest getProfileRequest = new JsonObjectRequest(app.getBaseUrl() + API.USER_PROFILE_GET + "?"
                + "access_token" + "=" + app.getSharedPreferences().getString("access_token", "")
                + "&client_id=" + app.getClientId(),
                null, responseListener, errorListener);

        // log the endpoint without the access token
        app.log(this, app.getBaseUrl() + API.USER_PROFILE_GET);
        app.getRequestQueue().add(getProfileRequest);
    }

    public void updateProfile() {
        // The button reads the saving text until either listener sets it back to the save text.
        btnSave.setText(getResources().getString(R.string.saving));
        final String name, email, address, about, phone;
        name = etUsername.getText().toString();
        email = etEmail.getText().toString();
        address = etAddress.getText().toString();
        about = etBio.getText().toString();
        phone = etPhone.getText().toString();

        JSONObject data = new JSONObject();
        try {
            data.put("access_token", app.getSharedPreferences().getString(Constant.ACCESS_TOKEN, ""));
            data.put("username", email);
            // Empty optional fields are left out of the body rather than sent as empty strings, so
            // clearing a field in the form does not send an empty value for it.
            if (name != null && name.length() > 0)
                data.put("name", name);
            if (address != null && address.length() > 0)
                data.put("address", address);
            if (about != null && about.length() > 0)
                data.put("about", about);

            if (phone != null && phone.length() > 0)
                data.put("phone", phone);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                btnSave.setText(getResources().getString(R.string.save));
                try {
                    JSONObject responseMeta = response.getJSONObject(API.RESPONSE.META);
                    int code = responseMeta.getInt(API.RESPONSE.CODE);
                    if (code == API.RESPONSE.SUCCESS) {
                        // Only email and name are written to local preferences; address, bio and
                        // phone are kept only on the server.
                        SharedPreferences.Editor editor = app.getSharedPreferences().edit();
                        editor.putString(Constant.EMAIL, email);
                        editor.putString("name", name);
                        editor.commit();


                        setResult(RESULT_OK);

                        // Closing this success dialog calls onCloseSucceedDialog, which finishes
                        // the activity.
                        app.showSucceedDialog2(EditProfileActivity.this, getResources().getString(R.string.succes),getResources().getString(R.string.data_has_been_saved));


                        if (app.showCoachMark()) {
                            app.doneCoachMark(3);
                            frame.removeView(coachMarkUpdateProfile);
                        }
                    } else {
                        // For a non-success code the server's error message from the meta object
                        // is shown as a toast.
                        String errorMessage = responseMeta.getString(API.RESPONSE.ERROR_MESSAGE);
                        app.shortToast(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btnSave.setText(getResources().getString(R.string.save));
                app.longToast(app.getVolleyError(error));
            }
        };

        JsonObjectRequest updateProfileRequest = new JsonObjectRequest(app.getBaseUrl() + API.USER_EDIT_PROFILE_POST, data, responseListener, errorListener);
        // The tag lets the request be found in the shared queue, for example to cancel it by tag.
        updateProfileRequest.setTag("update-profile");
        app.log(this, updateProfileRequest.getUrl());
        app.getRequestQueue().add(updateProfileRequest);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Gaining focus on a watched view opens the password dialog instead of editing in place.
        if (b) {
            showEditPassword(null);
        }
    }

    public void showPasswordPage(View v) {
    }

    /**
     * Also called after a new password is saved; sign-out runs only when there is an active
     * network, otherwise an alert with action 0 is shown and onAlertDialogAction does nothing with
     * it.
     */
    public void signout(View v) {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            app.signOut();
        } else {
            app.showAlertDialog(mContext, this, 0, getString(R.string.exit), getString(R.string.no_connection), getString(R.string.close));
        }
    }

    /**
     * Decodes in two passes: first only the bounds, to choose a power-of-two sample size, then the
     * sampled bitmap. The stream is opened again for the second pass because the first pass has
     * consumed it.
     */
    public Bitmap getThumbnail(Uri uri) throws FileNotFoundException,
            IOException {
        app.log(this, "getThumbnail "+ uri.toString());

        InputStream input = this.getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        // A width or height of -1 means the data could not be read as an image, so null is
        // returned and onActivityResult stops.
        if ((onlyBoundsOptions.outWidth == -1)
                || (onlyBoundsOptions.outHeight == -1))
            return null;

        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
                : onlyBoundsOptions.outWidth;

        // The division is integer division: a longest side of 1000 gives 4.0 and a sample size of
        // 4, and 600 gives 2.0 and a sample size of 2; sides of 250 or less keep 1.0.
        double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE)
                : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        input = this.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }

    /**
     * Rounds the ratio down to a power of two: 6.0 gives 4 and 3.9 gives 2; a floor of zero
     * returns 1, so the sample size is never below one.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0)
            return 1;
        else
            return k;
    }


    public void connectTo(View v) {
        Intent i = new Intent(this, ConnectToAct.class);
        startActivity(i);
    }

    /**
     * The MediaStore title uses the current local time, so two captures in the same second get the
     * same title.
     */
    public void onCaptureImage() {
        String file = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "IMG_" + file + ".jpg");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Inserts a new row in the external images collection and keeps its URI in fileUri; the
        // capture starts with REQUEST_TAKE_CAMERA.
        fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        startActivityForResult(intent, REQUEST_TAKE_CAMERA);
    }

    /**
     * Reads the display name column of the first row; returns null when the cursor is empty or the
     * query throws, and logs the exception.
     */
    protected String getName(Uri uri) {
        String displayName = null;
        try {

            String[] projection = new String[]{MediaStore.Images.Media.DISPLAY_NAME};
            Cursor cursor = this.managedQuery(uri, projection, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                displayName = cursor.getString(column_index);

            }
        } catch (Exception e) {
            app.log(this, "Error getting file name: " + e.getMessage());
        }
        return displayName;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code is not checked; the camera request is the only one made in this class,
        // so a granted first result starts the capture.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onCaptureImage();
        }

    }

    /**
     * Scales so the longer side equals newHeight and keeps the aspect ratio: 400x200 with
     * newHeight 100 gives ratio 2 and a 100x50 bitmap, while 200x400 gives 50x100.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float ratio = (float) width / (float) height;

        if (ratio > 1f) {
            height = (int) ((float) newHeight / ratio);
            width = newHeight;
        } else {
            height = newHeight;
            width = (int) ((float) newHeight * ratio);
        }
        Bitmap result = Bitmap.createScaledBitmap(bm, width, height, true);

        return result;
    }

    /**
     * Does nothing until getProfile has loaded the profile; then it passes the avatar URL and
     * badge data to the badge screen.
     */
    public void showStatus(View v) {
        if (profile != null) {
            Intent i = new Intent(this, BadgeDetailAct.class);
            i.putExtra("avatar", profile.getUser().getAvatar());
            i.putExtra("badge", profile.getBadge());
            i.putExtra("badges", profile.getBadges());

            startActivity(i);
        }
    }

    /**
     * Shown under the tag "edit-password"; a saved password comes back through onNewPasswordSaved,
     * which signs the user out.
     */
    public void showEditPassword(View v) {


        EditPasswordDialog editPasswordDialog = new EditPasswordDialog();
        editPasswordDialog.show(getSupportFragmentManager(), "edit-password");

    }

    /**
     * Handles the broadcast sent after an avatar upload, reading its boolean "succeed" extra,
     * which defaults to false when missing.
     */
    class UpdateAvatarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("mam.reader.ipusnas.update_avatar")) {

                boolean succeed = intent.getBooleanExtra("succeed", false);
                if (succeed) {
                    // On success the cropped bitmap stays in view and the caller gets RESULT_OK;
                    // on failure the default avatar drawable is shown and RESULT_CANCELED is set.
                    ivPhoto.setImageBitmap(selectedAva);
                    mContext.setResult(RESULT_OK);
                } else {
                    ivPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.avatar));
                    mContext.setResult(RESULT_CANCELED);
                }

                progresPhoto.setVisibility(View.GONE);

                // After the upload finishes, the second coach-mark overlay is added above the
                // form; its OK button marks the profile coach mark done and removes the overlay.
                if (app.showCoachMark()) {
                    coachMarkUpdateProfile = LayoutInflater.from(mContext).inflate(R.layout.coach_mark_edit_profile_2, null);
                    frame.addView(coachMarkUpdateProfile);

                    MocoButton btnUpdateProfileCoachMark = (MocoButton) coachMarkUpdateProfile.findViewById(R.id.coach_mark_edit_profile_2_btnOk);
                    btnUpdateProfileCoachMark.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            app.doneCoachMark(AksaramayaApp.COACH_MARK_EDIT_PROFILE);
                            frame.removeView(coachMarkUpdateProfile);
                        }
                    });

                }
            }

        }
    }
}
