/*
 * Drives the profile-editing screen under Robolectric against the backend that BackendTest
 * provides, covering each path the screen offers: completing the profile, refusing a blank name or
 * an unchosen gender, and replacing the picture from the gallery or the camera through a crop
 * step. It also covers the FileHelper routines that read and shrink uploads. Each test signs up a
 * user, builds EditProfile, works its views, then checks the dialog shown and the user record read
 * back through ParseUser.getQuery(). Native graphics mode lets BitmapFactory really decode the
 * JPEGs whose sizes are asserted.
 */
package com.ralnovik.selfies.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import com.parse.ParseFile;
import com.parse.ParseUser;
import com.ralnovik.selfies.BackendTest;
import com.ralnovik.selfies.MainActivity;
import com.ralnovik.selfies.R;
import com.ralnovik.selfies.utils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileTest extends BackendTest {

    @Test
    public void completingTheProfileSavesItAndGoesHome() throws Exception {
        ParseUser user = signUp(false);
        // The save is later expected to store the username in lower case, so it is upper-cased
        // here to make that change visible.
        user.setUsername(user.getUsername().toUpperCase());
        // These keys, including the capitalised Country, must be the ones the screen reads,
        // because the assertions below expect the values preloaded into the fields.
        user.put("name", "Ann");
        user.put("gender", "Female");
        user.put("Country", "France");
        user.save();
        // The COMPLETE extra set to true is what makes a successful save go home with a cleared
        // task, as checked at the end.
        EditProfile edit = Robolectric.buildActivity(EditProfile.class, new Intent().putExtra("COMPLETE", true)).setup().get();
        EditText name = edit.findViewById(R.id.full_name);
        Spinner gender = edit.findViewById(R.id.gender);
        Spinner country = edit.findViewById(R.id.country);
        assertEquals("Ann", name.getText().toString());
        assertEquals("Female", gender.getSelectedItem());
        assertEquals("France", country.getSelectedItem());

        name.setText("Ann Lee");
        // Position 1 of the gender spinner must hold Male, since the saved value is compared with
        // that literal; the country is compared with whatever position 2 holds.
        gender.setSelection(1);
        country.setSelection(2);
        edit.findViewById(R.id.update).performClick();
        // The save goes to the backend, so the test waits for the success dialog before reading
        // the record back.
        awaitDialog("Your Profile Updated Success");
        ParseUser saved = ParseUser.getQuery().get(user.getObjectId());
        assertEquals("Ann Lee", saved.getString("name"));
        assertEquals("Male", saved.getString("gender"));
        assertEquals(country.getSelectedItem(), saved.getString("Country"));
        assertEquals(user.getUsername().toLowerCase(), saved.getUsername());
        assertTrue(saved.getBoolean("completed"));
        Intent home = shadowOf(edit).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Both flags exactly, so the home screen opens in a fresh task with the edit screen gone
        // from the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void emptyNameOrNoGenderIsRefusedAndNothingSaved() throws Exception {
        ParseUser user = signUp(true);
        EditProfile edit = Robolectric.buildActivity(EditProfile.class).setup().get();
        edit.findViewById(R.id.update).performClick();
        // With both fields empty only the name error shows, so the name is checked before the
        // gender.
        assertEquals(edit.getString(R.string.fullname_error), dialogText(ShadowDialog.getLatestDialog()));
        ((EditText) edit.findViewById(R.id.full_name)).setText("Bob");
        edit.findViewById(R.id.update).performClick();
        assertEquals("Please Select Your Gender", dialogText(ShadowDialog.getLatestDialog()));
        // The name is still unset on the server, proving neither refused click saved anything.
        assertNull(ParseUser.getQuery().get(user.getObjectId()).getString("name"));
    }

    @Test
    public void newPictureFromTheGalleryIsCroppedAndUploaded() throws Exception {
        ParseUser user = signUp(true);
        EditProfile edit = Robolectric.buildActivity(EditProfile.class).setup().get();
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), jpeg(300, 200));
        pickFromGallery(edit, picked, false);
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The crop is asked for a 256-pixel output, which is why a 256x256 JPEG is written to its
        // output file next.
        assertEquals(256, crop.getIntExtra("outputX", 0));
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the crop app's part by writing the result to the output Uri the screen chose
        // itself.
        Files.write(new File(cropped.getPath()).toPath(), jpeg(256, 256));
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        awaitDialog(edit.getString(R.string.picture_success));

        ParseFile picture = ParseUser.getQuery().get(user.getObjectId()).getParseFile("profilePicture");
        byte[] bytes = picture.getData();
        // A width of 256 shows the uploaded file is the cropped image rather than the 300x200
        // pick.
        assertEquals(256, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());

        pickFromGallery(edit, picked, true);
        // With no app able to crop, the screen must report the crop error instead of failing.
        awaitDialog(edit.getString(R.string.crop_error));
    }

    @Test
    public void cameraShotIsCroppedAfterTheScreenIsRecreated() throws Exception {
        signUp(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<EditProfile> screen = Robolectric.buildActivity(EditProfile.class).setup();
        screen.get().findViewById(R.id.ProfilePicture).performClick();
        // Item 0 of the picture dialog is the camera, item 1 the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Uri shot = shadowOf(screen.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // recreate() destroys and rebuilds the activity, and the result arrives with null data, so
        // the shot's Uri has to survive in saved state; the next line checks that the crop still
        // targets it.
        shadowOf(screen.recreate().get()).callOnActivityResult(EditProfile.TAKE_PHOTO_REQUEST, Activity.RESULT_OK, null);
        assertEquals(shot, shadowOf(screen.get()).getNextStartedActivity().getData());
    }

    private static void pickFromGallery(EditProfile edit, File picked, boolean noCropApp) {
        edit.findViewById(R.id.ProfilePicture).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // With true, Robolectric throws ActivityNotFoundException for an intent no registered
        // activity resolves, which is how a missing crop app is simulated.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(noCropApp);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    public void uploadsAreReadWholeAndScaledDownToFit() throws Exception {
        // A Uri to a missing file gives null rather than an exception.
        assertNull(FileHelper.getByteArrayFromFile(RuntimeEnvironment.getApplication(), Uri.parse("file:///no/such.jpg")));
        File big = File.createTempFile("big", ".jpg");
        Files.write(big.toPath(), jpeg(3000, 1500));
        byte[] read = FileHelper.getByteArrayFromFile(RuntimeEnvironment.getApplication(), Uri.fromFile(big));
        // The byte count equals the file length, so the whole file was read.
        assertEquals(big.length(), read.length);
        byte[] reduced = FileHelper.reduceImageForUpload(read);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(reduced, 0, reduced.length, size);
        // 3000x1500 is scaled so the longer side becomes MAX_SIDE and the 2:1 ratio is kept,
        // giving MAX_SIDE by MAX_SIDE/2.
        assertEquals(FileHelper.MAX_SIDE, size.outWidth);
        assertEquals(FileHelper.MAX_SIDE / 2, size.outHeight);
        assertTrue(FileHelper.getFileName(RuntimeEnvironment.getApplication(), Uri.fromFile(big), "image").endsWith(".jpg"));
    }
}
