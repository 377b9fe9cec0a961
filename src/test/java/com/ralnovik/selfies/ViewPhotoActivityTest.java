package com.ralnovik.selfies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.ralnovik.selfies.activities.ViewPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewPhotoActivityTest extends BackendTest {

    @Test
    public void viewingCountsAViewRecordsTheViewerAndClosesTenSecondsLater() throws Exception {
        ParseUser b = signUp(true);
        ParseObject snap = post("Snapped", b, "TotalViews", "4");
        ParseUser a = signUp(true);

        ViewPhotoActivity view = Robolectric.buildActivity(ViewPhotoActivity.class,
                new Intent().putExtra("objectToRate", snap.getObjectId())).setup().get();
        ImageView photo = view.findViewById(R.id.photoView);
        await(() -> photo.getVisibility() == View.VISIBLE);
        long shown = System.currentTimeMillis();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ParseQuery<ParseObject> rated = ParseQuery.getQuery("UsersRate");
        rated.whereEqualTo("PhotoRated", snap.getObjectId());
        await(() -> {
            try {
                return rated.count() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        ParseObject row = rated.getFirst();
        assertEquals(b.getUsername(), row.getString("username"));
        assertEquals(a.getObjectId(), row.getString("RaterUser"));
        assertEquals("5", ParseQuery.getQuery("Snapped").get(snap.getObjectId()).getString("TotalViews"));

        await(view::isFinishing);
        assertTrue(System.currentTimeMillis() - shown > 9000);

        Robolectric.buildActivity(ViewPhotoActivity.class, new Intent().putExtra("objectToRate", "gone")).setup();
        awaitDialog("no results found for query");
    }
}
