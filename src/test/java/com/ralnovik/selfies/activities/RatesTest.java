/*
 * Checks the rating screens: RateViewActivity showing the star counts of a RatePhoto record and
 * sharing a screenshot of it, and NewSearchActivity opening a photo the current user has not rated
 * yet. ratePhoto builds the shared fixture. UsersRate records mark which photos a rater has done,
 * and the search test adds them one by one until no candidate is left.
 */
package com.ralnovik.selfies.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.ralnovik.selfies.BackendTest;
import com.ralnovik.selfies.NewSearchActivity;
import com.ralnovik.selfies.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RatesTest extends BackendTest {

    private static ParseObject ratePhoto(ParseUser by) throws Exception {
        ParseObject rate = new ParseObject("RatePhoto");
        rate.put("Photo", jpegFile(50, 50));
        rate.put("username", by.getUsername());
        // Counts are stored as strings 10 to 14, so OneStar holds "10" and FiveStar "14".
        String[] stars = {"OneStar", "TwoStar", "ThreeStar", "FourStar", "FiveStar"};
        for (int i = 0; i < stars.length; i++) {
            rate.put(stars[i], String.valueOf(10 + i));
        }
        rate.save();
        return rate;
    }

    @Test
    public void ratesShowCountsWithHeartsAndATapSharesAScreenshot() throws Exception {
        ParseObject rate = ratePhoto(signUp(true));
        RateViewActivity view = Robolectric.buildActivity(RateViewActivity.class,
                new Intent().putExtra("objectToRate", rate.getObjectId())).setup().get();
        ImageView photo = view.findViewById(R.id.imageView1);
        // The counts are read only after the loading dialog closes.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        String nl = System.getProperty("line.separator");
        // Each star row shows its count over as many hearts as its stars, the one-star text
        // starting with a line break.
        assertEquals(nl + "10" + nl + "♥" + nl + nl, ((TextView) view.findViewById(R.id.oneStar)).getText().toString());
        assertEquals("14" + nl + "♥ ♥ ♥ ♥ ♥" + nl + nl, ((TextView) view.findViewById(R.id.fiveStar)).getText().toString());

        photo.performClick();
        Intent chooser = shadowOf(view).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Rates On My Photo", share.getStringExtra(Intent.EXTRA_TEXT));
        File shot = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The screenshot is written into a folder named iRate and must be non-empty.
        assertEquals("iRate", shot.getParentFile().getName());
        assertTrue(shot.length() > 0);

        // "gone" matches no record, so the screen shows the query's no-results message.
        Robolectric.buildActivity(RateViewActivity.class, new Intent().putExtra("objectToRate", "gone")).setup();
        awaitDialog("no results found for query");
    }

    @Test
    public void searchOpensAnUnratedPhotoOfAnotherUserUntilNoneAreLeft() throws Exception {
        ParseUser b = signUp(true);
        ParseObject rated = ratePhoto(b);
        ParseObject unrated = ratePhoto(b);
        // Both photos belong to b; rated is marked done by a, so only unrated may be offered.
        ParseUser a = signUp(true);
        ParseObject done = new ParseObject("UsersRate");
        done.put("PhotoRated", rated.getObjectId());
        done.put("RaterUser", a.getObjectId());
        done.save();

        NewSearchActivity search = Robolectric.buildActivity(NewSearchActivity.class).setup().get();
        // The search starts the next screen only after its queries finish, so the test waits for
        // it.
        await(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(ViewPhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(unrated.getObjectId(), next.getStringExtra("objectToRate"));

        done = new ParseObject("UsersRate");
        done.put("PhotoRated", unrated.getObjectId());
        done.put("RaterUser", a.getObjectId());
        done.save();
        Robolectric.buildActivity(NewSearchActivity.class).setup();
        awaitDialog("No More Photo to Rate, Kindly Check Back Later");

        emptyClasses();
        Robolectric.buildActivity(NewSearchActivity.class).setup();
        // With all classes emptied the screen shows a differently worded message than when every
        // photo is already rated, so the two cases are told apart.
        awaitDialog("No more Photos to Rate, Check Back Later");
    }
}
