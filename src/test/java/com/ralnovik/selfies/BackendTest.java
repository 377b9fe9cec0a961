package com.ralnovik.selfies;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Runs against the local Parse Server of server/start.sh, with the app's classes emptied first.
 */
public abstract class BackendTest {
    static final String SERVER = "http://127.0.0.1:1337/parse/";

    @Before
    public void emptyClasses() throws Exception {
        for (String className : new String[]{"Snapped", "Photos", "UsersRate", "RatePhoto", "_Installation"}) {
            masterKeyRequest("DELETE", "purge/" + className);
        }
    }

    /** The body of a request to the server's REST API with the master key. */
    protected static String masterKeyRequest(String method, String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "selfies");
        c.setRequestProperty("X-Parse-Master-Key", "selfies-master-key");
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Signs up a new user, who becomes the current user. */
    protected static ParseUser signUp(boolean completed) throws ParseException {
        ParseUser user = new ParseUser();
        user.setUsername("u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        user.setPassword("secret");
        user.put("completed", completed);
        user.signUp();
        return user;
    }

    /** A saved row of the given class with a JPEG "file", posted by the user. */
    protected static ParseObject post(String className, ParseUser by, String... keyValues) throws ParseException {
        ParseObject row = new ParseObject(className);
        row.put("file", jpegFile(40, 30));
        row.put("senderName", by.getUsername());
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put(keyValues[i], keyValues[i + 1]);
        }
        row.save();
        return row;
    }

    protected static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    protected static ParseFile jpegFile(int width, int height) {
        return new ParseFile("photo.jpg", jpeg(width, height));
    }

    /** Runs the main looper (where Parse and Picasso deliver) until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The text of the latest dialog once it shows the given text, else a time-out. */
    protected static Dialog awaitDialog(String text) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(dialogText(ShadowDialog.getLatestDialog())));
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText(Dialog dialog) {
        TextView content = dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text);
        TextView title = dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text);
        return content != null && content.getVisibility() == android.view.View.VISIBLE
                ? content.getText().toString() : title.getText().toString();
    }
}
