/*
 * Lets the signed-in passenger edit their email, first and last name, default tip and avatar, then
 * sends the changes to the server. onCreate fills the fields from intent extras. Tapping the
 * avatar starts a camera or gallery request, and both results go to CropActivity; the cropped
 * bytes are kept Base64-encoded in baseImage. The save menu item validates the input and sends an
 * "editProfile" socket request, whose reply arrives in onSocketResponse; on return code 200 the
 * local user record is updated and the screen finishes. The from extra, read in onCreate, later
 * decides whether finishing opens the main screen or returns RESULT_OK to the caller.
 */
package com.mivitra.taxi.client.feature.profile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.control.RoundedImageView;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.image.CropActivity;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.util.Base64;
import com.mivitra.taxi.client.core.util.EmailValidator;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtil;
import com.mivitra.taxi.library.util.Log;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditActivity extends PsgActivity {

    /**
     * Intent extra keys read in onCreate; ProfileFragment fills them from its own views before
     * starting this screen.
     */
    public static final String FROM = "from";
    public static final String EMAIL = "email";
    public static final String LAST_NAME = "ln";
    public static final String FIRST_NAME = "fn";
    public static final String FULL_NAME = "fullN";
    public static final String URL = "url";
    public static final String TIP = "tip";

    @Inject
    Picasso mPicasso;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell
     * camera, crop and gallery results apart.
     */
    private final int CAPTURE_PHOTO = 0;
    private final int CROP_PHOTO = 1;
    private final int PICK_PHOTO = 2;

    @InjectView(R.id.imAvatarProfile)
    RoundedImageView mAvatarProfile;

    @InjectView(R.id.tvFullName)
    TextView tvFullName;

    @InjectView(R.id.tvEmailProfile)
    EditText mEditTextEmail;

    @InjectView(R.id.tvFirstName)
    EditText mEditTextFirstName;

    @InjectView(R.id.tvLastName)
    EditText mEditTextLastName;

    @InjectView(R.id.tvTipDefault)
    EditText mEditTextTip;

    @Inject
    ActionBar mActionBar;

    @InjectView(R.id.progressAvatar)
    View mProgressAvatar;

    /**
     * Camera output file, set just before the capture intent starts and read back when
     * CAPTURE_PHOTO returns, because the code takes the captured image from this location and not
     * from the result intent.
     */
    private Uri uri;
    /**
     * Base64 of the last cropped avatar; it stays empty unless a crop returned bytes, and it is
     * sent with every save.
     */
    private String baseImage = "";
    /**
     * Origin tag from the FROM extra; "FROM_SIGNIN" turns off Up, preloads the stored tip and
     * sends the user to the main screen after saving.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the fields are filled, so the phone row is already hidden and the inputs are
        // editable.
        enableEdit();
        Intent psgInfo = getIntent();
        if (psgInfo != null) {
            from = psgInfo.getStringExtra(FROM);
            if (!TextUtils.isEmpty(psgInfo.getStringExtra(EMAIL))) {
                mEditTextEmail.setText(psgInfo.getStringExtra(EMAIL));
                mEditTextEmail.setSelection(mEditTextEmail.getText().length());
            }
            mEditTextTip.setText(psgInfo.getStringExtra(TIP));
            mEditTextTip.setSelection(mEditTextTip.getText().length());
            // A name extra of "---" is shown as an empty field rather than as the placeholder
            // text.
            if (!TextUtils.isEmpty(psgInfo.getStringExtra(LAST_NAME)) && psgInfo.getStringExtra(LAST_NAME).equals("---")) {
                mEditTextLastName.setText("");
            } else {
                mEditTextLastName.setText(psgInfo.getStringExtra(LAST_NAME));
                mEditTextLastName.setSelection(mEditTextLastName.getText().length());
            }

            if (!TextUtils.isEmpty(psgInfo.getStringExtra(FIRST_NAME)) && psgInfo.getStringExtra(FIRST_NAME).equals("---")) {
                mEditTextFirstName.setText("");
            } else {
                mEditTextFirstName.setText(psgInfo.getStringExtra(FIRST_NAME));
                mEditTextFirstName.setSelection(mEditTextFirstName.getText().length());
            }

            // ProfileFragment builds this value as the first and last name joined by a space, so
            // two "---" names arrive as "--- ---" and the label is cleared.
            if (psgInfo.getStringExtra(FULL_NAME).equals("--- ---")) {
                tvFullName.setText("");
            } else {
                tvFullName.setText(psgInfo.getStringExtra(FULL_NAME));
            }
            // Hides the avatar spinner whether the image loads or fails.
            Callback callback = new Callback() {
                @Override
                public void onSuccess() {
                    mProgressAvatar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    mProgressAvatar.setVisibility(View.GONE);
                }
            };

            // The extra holds a relative avatar path, and the base image URL from DeviceDB is
            // prefixed to it. This gives the same URL the fragment loads and the save handler
            // invalidates.
            String url = DeviceDB.getInstance(this).getImageUrl() + psgInfo.getStringExtra(URL);
            if (!TextUtils.isEmpty(url)) {
                mPicasso.load(url).noFade().into(mAvatarProfile, callback);
            }else {
                mProgressAvatar.setVisibility(View.GONE);
            }
        }

        // On the sign-in path the tip extra is replaced by the stored tip plus a "%" sign, Up
        // navigation is off, and a message formatted with the app name is shown.
        if (from.equals("FROM_SIGNIN")) {
            mEditTextTip.setText(UserInfoDB.getInstance(this).getTip() + "%");
            mActionBar.setDisplayHomeAsUpEnabled(false);
            Messages.showMessage(ProfileEditActivity.this, String.format(getString(R.string.confirm_edit_profile), getString(R.string.app_name)));
        } else {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.profile_edit_activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Makes the shared profile layout editable: the phone row is hidden, and the text fields and
     * avatar accept input.
     */
    private void enableEdit() {
        findViewById(R.id.llPhoneProfile).setVisibility(View.GONE);

        mEditTextEmail.setEnabled(true);
        mEditTextLastName.setEnabled(true);
        mEditTextFirstName.setEnabled(true);

        mAvatarProfile.setClickable(true);
        mEditTextTip.setEnabled(true);
    }

    @OnClick(R.id.imAvatarProfile)
    public void onAvatarClick() {
        // Item index 0 of R.array.edit_avatar starts the camera and index 1 the gallery picker;
        // both results come back through onActivityResult.
        AlertDialog.Builder builder = Messages.getBuilder(this).setItems(R.array.edit_avatar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent cameraI = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Kept in the field because onActivityResult needs the same file after the
                        // camera returns; if the uri is null, that result is skipped.
                        uri = getOutputMediaFileUri();
                        cameraI.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(cameraI, CAPTURE_PHOTO);
                        break;
                    case 1:
                        Intent photoI = new Intent();
                        photoI.setType("image/*");
                        photoI.setAction(Intent.ACTION_PICK);
                        try {
                            // A failure to start the chooser is printed and otherwise ignored.
                            startActivityForResult(Intent.createChooser(photoI, "Select Picture"), PICK_PHOTO);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    default:
                        break;
                }
            }
        })
        .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    //for image capture
    private Uri getOutputMediaFileUri() {
        // Null when no file can be made; the capture result is then ignored.
        File mediaFile = getOutputMediaFile();
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * Builds a new file path in the public DCIM/Camera folder, creating the folder if needed, and
     * returns null when the folder cannot be made. Names follow IMG_yyyyMMdd_HHmmss.jpg, and the
     * English locale keeps the timestamp in ASCII digits. The file itself is not created here; the
     * camera app writes it.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Save starts validation and the server request; any other item is left to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.actionSave:
                onSaveClick();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Left empty, so the back key does not close this screen; the save path calls finish after a
     * successful reply.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Only RESULT_OK results are handled. Camera and gallery results are both passed to
     * cropCapturedImage, and its CROP_PHOTO result holds the cropped image bytes under "data".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bitmap bmp;
            byte[] bytes;
            switch (requestCode) {
                case CAPTURE_PHOTO:
                    if (uri != null) {
                        cropCapturedImage(uri);
                    }
                    break;
                case CROP_PHOTO:
                    if (data != null) {
                        if (data.hasExtra("data")) {
                            // The bytes are decoded for display and also Base64-encoded into
                            // baseImage for the next save.
                            bytes = data.getByteArrayExtra("data");
                            bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            baseImage = Base64.encodeBytes(bytes);
                            mAvatarProfile.setImageBitmap(bmp);
                        }
                    }
                    break;
                case PICK_PHOTO:
                    if (data != null) {
                        if (data.getData() != null) {
                            Uri tempUri = data.getData();
                            cropCapturedImage(tempUri);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks CropActivity for a square 1:1 crop scaled to 96 by 96 pixels and returned inline as
     * bytes through return-data; the result arrives as CROP_PHOTO.
     */
    public void cropCapturedImage(Uri picUri) {
        Intent cropIntent = new Intent(this, CropActivity.class);
        cropIntent.setDataAndType(picUri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 96);
        cropIntent.putExtra("outputY", 96);
        cropIntent.putExtra("noFaceDetection", true);
        cropIntent.putExtra("return-data", true);
        try {
            startActivityForResult(cropIntent, CROP_PHOTO);
        } catch (Exception anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * Reads the form and turns the tip text into an integer: "15%" becomes 15, an empty field or
     * "%" alone stays 0, "abc" shows an invalid-tip toast and aborts the save, and "150" is capped
     * to 100.
     */
    private void onSaveClick() {
        String email = mEditTextEmail.getText().toString();
        String firstN = mEditTextFirstName.getText().toString();
        String lastN = mEditTextLastName.getText().toString();
        String edtTips = mEditTextTip.getText().toString();
        int tips = 0;
        if (!TextUtils.isEmpty(edtTips) && !edtTips.equals("%")) {
            try {
                tips = Integer.parseInt(edtTips.replace("%", ""));
            } catch (NumberFormatException e) {
                Messages.showToast(this, R.string.invalid_tip, false);
                return;
            }
        }
        if (tips > 100) {
            tips = 100;
        }
        callSocketEditProfile(email, firstN, lastN, tips);
    }

    /**
     * Checks the fields in this order: first name, last name, empty email, then email format. Only
     * the first failing check shows a toast. When all pass, a progress message appears and the
     * request is sent under the action name "editProfile", which onSocketResponse matches.
     */
    private void callSocketEditProfile(String email, String firstN, String lastN, int tips) {
        if (TextUtils.isEmpty(firstN)) {
            Messages.showToast(this, R.string.null_first_name, false);
        } else if (TextUtils.isEmpty(lastN)) {
            Messages.showToast(this, R.string.null_last_name, false);
        } else if (TextUtils.isEmpty(email)) {
            Messages.showToast(this, R.string.null_email, false);
        } else if (!EmailValidator.validate(email)) {
            Messages.showToast(this, R.string.invalidate_email, false);
        } else {
            Messages.showProgress(this);
            JSONObject jsonObject = ServiceUtil.getJSONUpdatePassengerInfo(baseImage, email, firstN, lastN, tips);
            callSocket(new RequestEvent(jsonObject, "editProfile", this));
        }
    }

    /**
     * The progress message opened before sending is closed after any action, including actions not
     * handled here.
     */
    @Override
    public void onSocketResponse(String action, Object object) {
        switch (action) {
            case "editProfile":
                onEditProfileResponse((JSONObject) object);
                break;
            default:
                break;
        }
        Messages.closeMessage();
    }

    /**
     * A reply without returnCode is treated as 201 and so ends in the failure toast; only 200
     * counts as success.
     */
    private void onEditProfileResponse(JSONObject object) {
        try {
            String returnCode;
            if (object.has("returnCode")) {
                returnCode = object.getString("returnCode");
            } else {
                returnCode = "201";
            }
            switch (Integer.parseInt(returnCode)) {
                case 200:
                    // Missing response fields default to empty strings or a zero tip, and these
                    // values overwrite the stored passenger record.
                    JSONObject jsonResponse = object.getJSONObject("response");
                    String firstName = "";
                    if (jsonResponse.has("firstName")) {
                        firstName = jsonResponse.getString("firstName");
                    }
                    String lastName = "";
                    if (jsonResponse.has("lastName")) {
                        lastName = jsonResponse.getString("lastName");
                    }
                    String email = "";
                    if (jsonResponse.has("email")) {
                        email = jsonResponse.getString("email");
                    }
                    String avatar = "";
                    if (jsonResponse.has("avatar")) {
                        avatar = jsonResponse.getString("avatar");
                    }
                    int tips = 0;
                    if (jsonResponse.has("tips")) {
                        tips = jsonResponse.getInt("tips");
                    }
                    UserInfo userInfo = new UserInfo();
                    userInfo.setEmail(email);
                    userInfo.setAvatar(avatar);
                    userInfo.setLastName(lastName);
                    userInfo.setFirstName(firstName);
                    userInfo.setTips(tips);
                    userInfo.setEditedProfile(true);
                    UserInfoDB.getInstance(ProfileEditActivity.this).updatePassengerInfo(userInfo);
                    avatar = DeviceDB.getInstance(ProfileEditActivity.this).getImageUrl() + avatar;
                    // Drops Picasso's cached image for the avatar URL, so later loads of that URL
                    // fetch the new picture.
                    mPicasso.invalidate(avatar);
                    // From sign-in the main screen is opened; otherwise RESULT_OK is returned to
                    // the caller, which ProfileFragment uses to reload its fields.
                    if (from.equals("FROM_SIGNIN")) {
                        startActivity(QUpMainActivity.class);
                    } else {
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                    }
                    ProfileEditActivity.this.finish();
                    break;
                default:
                    Messages.showToast(ProfileEditActivity.this, R.string.update_profile_fail, false);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
