package com.ralnovik.selfies.utils;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.ralnovik.selfies.R;

/**
 * Connects the app to its Parse backend; the server address and keys come from settings.xml.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }

    /**
     * Ties this device's installation to the signed-in user.
     */
    public static void updateParseInstallation(ParseUser user) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put(ChatConstants.USER_ID, user.getObjectId());
        installation.saveInBackground();
    }
}
