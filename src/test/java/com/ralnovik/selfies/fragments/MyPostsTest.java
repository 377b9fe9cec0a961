/*
 * Exercises the two own-post sections of MainActivity, My Snaps and My Photos: posting through
 * NewPhotoActivity or NewWallPhotoActivity, listing posts in the grid, refreshing, and deleting
 * after a SweetAlert confirm. postThrough plays the gallery pick for either posting screen and
 * closes its success dialog, so the sections are tested against Snapped and Photos records the app
 * itself wrote. The other tests cover a count that fails after the session is purged and a pick
 * that is cancelled.
 */
package com.ralnovik.selfies.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.ralnovik.selfies.BackendTest;
import com.ralnovik.selfies.MainActivity;
import com.ralnovik.selfies.R;
import com.ralnovik.selfies.activities.NewPhotoActivity;
import com.ralnovik.selfies.activities.NewWallPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyPostsTest extends BackendTest {

    @Test
    public void mySnapsListsPostedSnapsRefreshesAndDeletesAfterConfirming() throws Exception {
        ParseUser user = signUp(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.action_snaps);
        // Runs the menu's fragment transaction now so the section's views exist before the test
        // looks them up.
        main.getFragmentManager().executePendingTransactions();
        // With no posts yet the section must show its empty layout.
        await(() -> main.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.fab).performClick();
        assertEquals(NewPhotoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        postThrough(NewPhotoActivity.class);
        postThrough(NewPhotoActivity.class);
        List<ParseObject> snaps = ParseQuery.getQuery("Snapped").find();
        assertEquals(2, snaps.size());
        assertEquals(user.getUsername(), snaps.get(0).getString("senderName"));
        // TotalViews is stored as the string "0", which the grid later shows as "0 V".
        assertEquals("0", snaps.get(0).getString("TotalViews"));
        // Posting a snap sets HasSnap on the user; the wall-photo test checks it stays false.
        assertTrue(ParseUser.getQuery().get(user.getObjectId()).getBoolean("HasSnap"));

        // Pausing and resuming makes the section reload, picking up the two snaps posted
        // meanwhile.
        controller.pause().resume();
        GridView grid = main.findViewById(R.id.photosGrid);
        await(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        assertEquals(View.GONE, main.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals("0 V", ((TextView) grid.getChildAt(1).findViewById(R.id.totalRates)).getText().toString());

        MySnappedFragment section = (MySnappedFragment) main.getFragmentManager().findFragmentById(R.id.container);
        section.mSwipeRefreshLayout.setRefreshing(true);
        // The listener is called directly; the wait ends only when the section clears the refresh
        // spinner itself.
        section.mOnRefreshListener.onRefresh();
        await(() -> !section.mSwipeRefreshLayout.isRefreshing());

        grid.getChildAt(0).findViewById(R.id.deleteImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        await(() -> grid.getAdapter().getCount() == 1);
        // The confirmed delete also removed the record on the server, leaving one.
        assertEquals(1, ParseQuery.getQuery("Snapped").count());
    }

    @Test
    public void myPhotosPostsAWallPhotoAndDeletesOnlyConfirmedPhotos() throws Exception {
        ParseUser user = signUp(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_photos);
        main.getFragmentManager().executePendingTransactions();
        await(() -> main.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.fab).performClick();
        assertEquals(NewWallPhotoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        postThrough(NewWallPhotoActivity.class);

        ParseObject photo = ParseQuery.getQuery("Photos").getFirst();
        assertEquals(user.getUsername(), photo.getString("senderName"));
        assertEquals(user.getUsername(), photo.getString("username"));
        // The field name userObjetId is spelled as the screen writes it.
        assertEquals(user.getObjectId(), photo.getString("userObjetId"));
        assertFalse(ParseUser.getQuery().get(user.getObjectId()).getBoolean("HasSnap"));
        ParseObject broken = post("Photos", user);
        // Deleting the stored file leaves a second Photos record whose file no longer exists.
        masterKeyRequest("DELETE", "files/" + broken.getParseFile("file").getName());

        MyPhotosFragment section = (MyPhotosFragment) main.getFragmentManager().findFragmentById(R.id.container);
        // Called directly so the section reloads and sees the record added behind its back.
        section.onResume();
        GridView grid = main.findViewById(R.id.photosGrid);
        await(() -> grid.getAdapter() != null && grid.getChildCount() == 2
                && grid.getChildAt(0).findViewById(R.id.deleteImage).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.emptyLayout).getVisibility());
        grid.getChildAt(1).findViewById(R.id.deleteImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        // Cancelling the dialog deletes nothing.
        assertEquals(2, grid.getAdapter().getCount());

        grid.getChildAt(1).findViewById(R.id.deleteImage).performClick();
        Dialog older = ShadowDialog.getLatestDialog();
        // A second dialog is opened while the first is still held, for another item.
        grid.getChildAt(0).findViewById(R.id.deleteImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        await(() -> grid.getAdapter().getCount() == 1);
        // Confirming the older dialog after the grid has shrunk must still delete the item it was
        // opened for, emptying the grid.
        older.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        await(() -> grid.getAdapter().getCount() == 0);
        assertEquals(0, ParseQuery.getQuery("Photos").count());
    }

    @Test
    public void failedCountShowsTheErrorNotTheEmptyView() throws Exception {
        signUp(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Purging all sessions makes the signed-in user's token invalid, so the section's count
        // query fails.
        masterKeyRequest("DELETE", "purge/_Session");
        shadowOf(main).clickMenuItem(R.id.action_photos);
        main.getFragmentManager().executePendingTransactions();
        awaitDialog("Invalid session token");
        // A failed count must not be taken for zero posts.
        assertEquals(View.GONE, main.findViewById(R.id.emptyLayout).getVisibility());
    }

    @Test
    public void cancelledPickFinishesWithoutSaving() throws Exception {
        signUp(true);
        NewPhotoActivity post = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(post.isFinishing());
        // A cancelled pick must close the screen without creating a Snapped record.
        assertEquals(0, ParseQuery.getQuery("Snapped").count());
    }

    /** Picks a JPEG from the gallery in the posting screen and confirms the success dialog. */
    private static void postThrough(Class<? extends NewPhotoActivity> screen) throws Exception {
        NewPhotoActivity post = Robolectric.buildActivity(screen).setup().get();
        // Item 1 of the source dialog is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), jpeg(64, 48));
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        awaitDialog("Your Photo is Posted").findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming the success dialog closes the posting screen.
        assertTrue(post.isFinishing());
    }
}
