package com.ralnovik.selfies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.ralnovik.selfies.activities.ViewPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends BackendTest {

    @Test
    public void tapOpensAnotherUsersUnviewedSnapUntilNoneAreLeft() throws Exception {
        ParseUser b = signUp(true);
        List<String> snapsOfB = Arrays.asList(post("Snapped", b, "TotalViews", "0").getObjectId(),
                post("Snapped", b, "TotalViews", "0").getObjectId());
        ParseUser a = signUp(true);
        post("Snapped", a, "TotalViews", "0");
        a.put("HasSnap", true);
        a.put("profilePicture", jpegFile(60, 60));
        a.save();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView picture = main.findViewById(R.id.profileImageS);
        await(() -> picture.getDrawable() != null);
        main.findViewById(R.id.layout).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewPhotoActivity.class.getName(), view.getComponent().getClassName());
        assertTrue(snapsOfB.contains(view.getStringExtra("objectToRate")));
        assertTrue(masterKeyRequest("GET", "installations").contains("\"UserId\":\"" + a.getObjectId() + "\""));

        for (String snap : snapsOfB) {
            ParseObject viewed = new ParseObject("UsersRate");
            viewed.put("PhotoRated", snap);
            viewed.put("RaterUser", a.getObjectId());
            viewed.save();
        }
        main.findViewById(R.id.layout).performClick();
        awaitDialog("No More Snaps to View, Kindly Check Back Later");
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
