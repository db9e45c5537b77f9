package com.jalravio.app.mpn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import clinic.ClinicServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestBase {

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The device's media store, the host's part: a scan keeps a file's URI, and it takes in no
     * pictures, as when the device refuses to store one.
     */
    public static class MediaStoreProvider extends ContentProvider {

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void provideTheMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    private static Profile openProfile() {
        logInAs("7");
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        waitFor(() -> profile.name.getText().length() > 0);
        return profile;
    }

    /** Taps the photo and chooses Camera (0) or Gallery (1) in the dialog. */
    private static void choosePhotoFrom(Profile profile, int option) {
        profile.profile.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(option == 0 ? R.string.camera : R.string.gallery),
                dialog.getListView().getItemAtPosition(option));
        dialog.getListView().performItemClick(null, option, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void writeJpeg(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void save(Profile profile) {
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_profile));
    }

    @Test
    public void profileShowsTheServersDetails() {
        Profile profile = openProfile();
        assertEquals("Ana Torres", profile.name.getText().toString());
        assertEquals("1985-04-12", profile.dob.getText().toString());
        assertEquals("555-0101", profile.phone.getText().toString());
        assertEquals("12 Oak Street", profile.address.getText().toString());
        assertEquals("ana@example.com", profile.email.getText().toString());
        assertEquals("Female", profile.gender.getText().toString());
        assertEquals("Patient", profile.type.getText().toString());
        assertEquals("150.00", ((TextView) profile.findViewById(R.id.balance_profile)).getText().toString());
        assertEquals("2026-11-30 10:00", profile.last_appointment.getText().toString());
    }

    @Test
    public void withoutPermissionsTheyAreAskedFor() {
        Profile profile = openProfile();
        choosePhotoFrom(profile, 0);
        assertArrayEquals(PERMISSIONS, shadowOf(profile).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aCameraPhotoIsShownThenSavedUploadedAndKeptAsProfileJpg() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capturing);
        Profile profile = openProfile();
        save(profile);
        // A cancelled capture leaves nothing to save either.
        choosePhotoFrom(profile, 0);
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        save(profile);
        settle();
        assertTrue(ClinicServer.rows("photos").isEmpty());

        choosePhotoFrom(profile, 0);
        Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeJpeg(photo);
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
        waitForPicture(() -> profile.profile.getDrawable() != null
                && shadowOf(profile.profile.getDrawable()).getCreatedFromResId() != R.raw.profile);

        // A failed upload is told, and Save works again after it.
        ClinicServer.stop();
        save(profile);
        waitFor(() -> profile.getString(R.string.no_connection).equals(ShadowToast.getTextOfLatestToast()));
        ClinicServer.start(ClinicServer.PORT, new File("stubs/clinic"));
        save(profile);
        waitFor(() -> profile.getString(R.string.image_upload).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("7", ClinicServer.rows("photos").get(0).get("patient"));
        assertFalse(ClinicServer.rows("photos").get(0).get("profile_pic").isEmpty());
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                Files.readAllBytes(new File(profile.getFilesDir(), "profile.jpg").toPath()));
    }

    @Test
    public void aPhotoFileThatCannotBeMadeIsTold() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Storage where no file can be made.
        assertTrue(pictures.delete());
        Files.createSymbolicLink(pictures.toPath(), Paths.get("/proc"));
        Profile profile = openProfile();
        choosePhotoFrom(profile, 0);
        assertEquals(profile.getString(R.string.photo_not_stored), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGalleryPictureIsShown() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Profile profile = openProfile();
        choosePhotoFrom(profile, 1);
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File picture = new File(profile.getCacheDir(), "picked.jpg");
        writeJpeg(picture);
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitForPicture(() -> profile.profile.getDrawable() != null
                && shadowOf(profile.profile.getDrawable()).getCreatedFromResId() != R.raw.profile);
        assertTrue(new File(profile.imageFilePath).length() > 0);
    }
}
