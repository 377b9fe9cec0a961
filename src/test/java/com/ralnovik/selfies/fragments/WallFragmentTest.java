/*
 * Checks the wall section of MainActivity and the UserProfileActivity it leads to. Three Photos
 * records by two users appear in the grid under their posters' names, tapping a poster's picture
 * opens that user's profile, and the profile lists only that user's photos. assertProfileLists
 * builds the profile screen from an intent and waits until its rows, images included, have loaded.
 */
package com.ralnovik.selfies.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;
import com.ralnovik.selfies.BackendTest;
import com.ralnovik.selfies.MainActivity;
import com.ralnovik.selfies.R;
import com.ralnovik.selfies.activities.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallFragmentTest extends BackendTest {

    @Test
    public void wallShowsEveryonesPhotosAndOpensThePostersProfile() throws Exception {
        ParseUser a = signUp(true);
        post("Photos", a, "username", a.getUsername(), "userObjetId", a.getObjectId());
        post("Photos", a, "username", a.getUsername(), "userObjetId", a.getObjectId());
        ParseUser b = signUp(true);
        // Only b gets a profile picture.
        b.put("profilePicture", jpegFile(80, 60));
        b.save();
        post("Photos", b, "username", b.getUsername(), "userObjetId", b.getObjectId());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_wall);
        main.getFragmentManager().executePendingTransactions();
        GridView grid = main.findViewById(R.id.photosGrid);
        await(() -> grid.getChildCount() == 3);
        // The newest photo comes first: b's, posted last, is at index 0 and a's first at index 2,
        // the poster's name shown in the totalRates view.
        assertEquals(b.getUsername(), ((TextView) grid.getChildAt(0).findViewById(R.id.totalRates)).getText().toString());
        assertEquals(a.getUsername(), ((TextView) grid.getChildAt(2).findViewById(R.id.totalRates)).getText().toString());

        grid.getChildAt(0).findViewById(R.id.userImageView).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(b.getObjectId(), profile.getStringExtra("object"));
        // The started intent must also carry a name extra equal to b's username, since
        // assertProfileLists compares the row's name with it.
        assertProfileLists(profile, 1);
        // Opened by name alone, a's profile must list both of a's photos.
        assertProfileLists(new Intent().putExtra("name", a.getUsername()), 2);
    }

    private static void assertProfileLists(Intent intent, int photos) {
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        ListView list = profile.findViewById(R.id.profileList);
        // Rows and images load asynchronously, so the wait covers both the row count and the
        // profile image.
        await(() -> list.getChildCount() == photos
                && ((ImageView) list.getChildAt(0).findViewById(R.id.profile)).getDrawable() != null);
        assertEquals(intent.getStringExtra("name"), ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // Post times are shown relative to now, ending in "ago".
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.time)).getText().toString().endsWith("ago"));
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.wallPhoto)).getDrawable());
    }
}
