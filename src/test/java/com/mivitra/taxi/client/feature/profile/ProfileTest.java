/*
 * Opens the profile from the drawer and its editor, then tests avatar changes and saving. An
 * avatar comes either from a gallery result or from a camera that writes into a file the app
 * named. Both paths go through CropActivity, and the preview is read back as a bitmap to check the
 * crop size. The tests read the stored avatar path and the texts on screen after saving; the
 * validation test checks each refused input in turn. Media is a small content provider whose call
 * answers with a file uri for the given path.
 */
package com.mivitra.taxi.client.feature.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.image.CropActivity;
import com.mivitra.taxi.client.core.menu.MenuAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * U1 profile from the drawer, U2 edit profile and avatar (gallery or camera, then CropActivity; editProfile).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static QUpMainActivity profile() {
        QUpMainActivity main = Phone.signedIn();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // The drawer entry with menu id 0 opens the profile.
        drawer.performItemClick(null, ((MenuAdapter) drawer.getAdapter()).getPositionById(0), 0);
        Phone.idle();
        return main;
    }

    @Test
    public void profileShowsPassengerAndAvatarFromImageHost() {
        QUpMainActivity main = profile();
        // Waits until name, phone, email and tip are all on screen; the avatar from the image host
        // gets its own, longer wait below.
        assertTrue(Phone.waitFor(5000, () -> Phone.texts().containsAll(
                Arrays.asList("Anna Nguyen", "+14155550123", "anna.nguyen@example.com", "15%"))));
        ImageView avatar = (ImageView) main.findViewById(R.id.imAvatarProfile);
        assertTrue(Phone.waitFor(10000, () -> avatar.getDrawable() != null));
    }

    private static ProfileEditActivity edit() {
        // Edit is a menu item of the profile screen.
        shadowOf(profile()).clickMenuItem(R.id.actionEdit);
        assertTrue(Phone.waitFor(ProfileEditActivity.class));
        ProfileEditActivity edit = (ProfileEditActivity) Phone.current();
        // The stored avatar has come from the image host.
        assertTrue(Phone.waitFor(10000, () -> edit.findViewById(R.id.progressAvatar).getVisibility() == View.GONE));
        return edit;
    }

    /** Chooses "Take a photo" (0) or "Choose from gallery" (1) and returns the intent the app started. */
    private static Intent avatarFrom(ProfileEditActivity edit, int item) {
        edit.findViewById(R.id.imAvatarProfile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // The list click starts an activity for result; returning its intent lets the test answer
        // it with receiveResult.
        return shadowOf(edit).getNextStartedActivityForResult().intent;
    }

    private static Uri photo(File file) throws Exception {
        // Writes a 200 by 120 PNG that is not square, so the crop shows in the result.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** CropActivity's square, confirmed, as the avatar preview shows it. */
    private static Bitmap cropped(ProfileEditActivity edit) {
        assertTrue(Phone.waitFor(CropActivity.class));
        Phone.current().findViewById(R.id.btnCrop).performClick();
        assertTrue(Phone.waitFor(ProfileEditActivity.class));
        return ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.imAvatarProfile)).getDrawable()).getBitmap();
    }

    @Test
    public void editProfileWithGalleryAvatarIsSavedAndShown() throws Exception {
        ProfileEditActivity edit = edit();
        Intent gallery = avatarFrom(edit, 1);
        Uri picked = photo(new File(edit.getCacheDir(), "picked.png"));
        // Answers the gallery request with the picked file's uri as its data.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // A square of the asked size.
        Bitmap preview = cropped(edit);
        // Both sides are 96, though the source is 200 by 120.
        assertEquals(96, preview.getWidth());
        assertEquals(96, preview.getHeight());

        ((EditText) edit.findViewById(R.id.tvFirstName)).setText("Annie");
        ((EditText) edit.findViewById(R.id.tvTipDefault)).setText("150%");
        // The tip of 150% goes out with this save; the check below finds 100% on screen.
        shadowOf(edit).clickMenuItem(R.id.actionSave);
        assertTrue(Phone.waitFor(QUpMainActivity.class));
        assertEquals(edit.getString(R.string.change_profile_ok), ShadowToast.getTextOfLatestToast());
        // The server took the cropped photo as a new avatar; the tip is clamped to 100.
        assertTrue(UserInfoDB.getInstance(edit).getAvatar().matches("/images/avatars/u1001-\\d+\\.jpg"));
        assertTrue(Phone.texts().containsAll(Arrays.asList("Annie Nguyen", "100%")));
    }

    @Test
    public void cameraPhotoIsReadFromTheFileTheAppNamed() throws Exception {
        // Registers Media under the media store authority before the editor opens, so calls to
        // that authority during the camera flow reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ProfileEditActivity edit = edit();
        Intent camera = avatarFrom(edit, 0);
        // EXTRA_OUTPUT holds the uri the app chose; its path is where the photo has to be written.
        File named = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A cancelled camera changes nothing; an accepted one answers without data.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_CANCELED, null);
        Phone.idle();
        // Still on the editor: the cancel started nothing.
        assertTrue(Phone.current() == edit);
        // The photo is written into the named file only now; the OK result that follows has no
        // data, so the app has to read the file.
        photo(named);
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(96, cropped(edit).getWidth());
    }

    /** The phone's media provider, which names a scanned file (the camera's output) by its uri. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Whatever the method, returns the uri of the file at path under EXTRA_STREAM; the other
         * operations return null or 0.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Test
    public void saveChecksNamesAndEmailBeforeSending() {
        ProfileEditActivity edit = edit();
        EditText first = (EditText) edit.findViewById(R.id.tvFirstName);
        EditText last = (EditText) edit.findViewById(R.id.tvLastName);
        EditText email = (EditText) edit.findViewById(R.id.tvEmailProfile);
        // Each row holds first name, last name and email; the entry at the same index in says is
        // the toast expected for that row.
        String[][] cases = {{"", "Nguyen", "a@example.com"}, {"Anna", "", "a@example.com"}, {"Anna", "Nguyen", ""},
                {"Anna", "Nguyen", "anna@example"}};
        int[] says = {R.string.null_first_name, R.string.null_last_name, R.string.null_email, R.string.invalidate_email};
        for (int i = 0; i < cases.length; i++) {
            first.setText(cases[i][0]);
            last.setText(cases[i][1]);
            email.setText(cases[i][2]);
            shadowOf(edit).clickMenuItem(R.id.actionSave);
            // run(300) gives each save time to show its toast before the check.
            Phone.run(300);
            assertEquals(edit.getString(says[i]), ShadowToast.getTextOfLatestToast());
            // Every refused save keeps the editor open.
            assertFalse(edit.isFinishing());
        }
        // A tip that is not a whole number is refused too.
        first.setText("Anna");
        last.setText("Nguyen");
        email.setText("anna@example.com");
        ((EditText) edit.findViewById(R.id.tvTipDefault)).setText("12.5%");
        shadowOf(edit).clickMenuItem(R.id.actionSave);
        Phone.run(300);
        assertEquals(edit.getString(R.string.invalid_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // The stored first name is unchanged after all the refused saves.
        assertEquals("Anna", UserInfoDB.getInstance(edit).getPassengerInfo().getFirstName());
    }
}
