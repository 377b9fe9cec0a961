package com.ralnovik.selfies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralnovik.selfies.activities.EditProfile;
import com.ralnovik.selfies.fragments.HomeFragment;
import com.ralnovik.selfies.fragments.WallFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends BackendTest {

    @Test
    public void signedInUserGoesFromLoginToMainShowingHomeThenOtherSections() throws Exception {
        signUp(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        shadowOf(main).clickMenuItem(R.id.action_wall);
        main.getFragmentManager().executePendingTransactions();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof WallFragment);
        shadowOf(main).clickMenuItem(R.id.action_edit_profile);
        assertEquals(EditProfile.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userWithoutCompletedProfileIsSentToEditProfile() throws Exception {
        signUp(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EditProfile.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("COMPLETE", false));
        assertTrue(main.isFinishing());
    }
}
