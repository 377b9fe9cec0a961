package com.ralnovik.selfies;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.parse.ParseException;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start (not a test): signs the user named by -Dselfies.user in or up against the local
 * backend, starts LoginActivity as the launcher would, follows each activity it starts, and
 * writes a PNG of the screen then showing to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("selfies.user", "demo");
        try {
            ParseUser.logIn(name, name);
        } catch (ParseException e) {
            ParseUser user = new ParseUser();
            user.setUsername(name);
            user.setPassword(name);
            user.put("name", name);
            user.put("completed", true);
            user.signUp();
        }
        Activity shown = null;
        Intent next = new Intent(Intent.ACTION_MAIN).setClassName("com.ralnovik.selfies", LoginActivity.class.getName());
        while (next != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            next = shadowOf(shown).getNextStartedActivity();
        }
        View decor = shown.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + shown.getClass().getSimpleName() + ": " + png);
    }
}
