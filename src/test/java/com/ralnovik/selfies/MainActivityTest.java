package com.ralnovik.selfies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.github.tbouron.shakedetector.library.ShakeDetector;
import com.ralnovik.selfies.activities.EditProfile;
import com.ralnovik.selfies.activities.NewWallPhotoActivity;
import com.ralnovik.selfies.fragments.HomeFragment;
import com.ralnovik.selfies.fragments.WallFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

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

    @Test
    public void sectionChosenAfterAnotherUsesOnlyItsOwnViews() throws Exception {
        signUp(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_snaps);
        main.getFragmentManager().executePendingTransactions();
        shadowOf(main).clickMenuItem(R.id.action_photos);
        main.getFragmentManager().executePendingTransactions();
        main.findViewById(R.id.fab).performClick();
        assertEquals(NewWallPhotoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_wall);
        main.getFragmentManager().executePendingTransactions();
        shadowOf(main).clickMenuItem(R.id.action_home);
        long later = System.currentTimeMillis() + 3000;
        await(() -> System.currentTimeMillis() > later);
    }

    @Test
    public void shakeAfterHomeIsChosenAgainAsksTheUserWithoutSnapForOne() throws Exception {
        signUp(true);
        ShakeDetector.destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(main).clickMenuItem(R.id.action_home);
        main.getFragmentManager().executePendingTransactions();
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < 8; i++) {
            float x = i % 2 == 0 ? 20f : -20f;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{x, x, x}).setTimestamp(300L * (i + 1)).build());
        }
        awaitDialog("Sorry, But You Have to added at least one snapped photo to start viewing others snaps");
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
