package com.ralnovik.selfies.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ralnovik.selfies.R;
import com.ralnovik.selfies.adapters.ProfileAdapter;

import java.util.List;

/**
 * One user's wall photos, newest first, under the user's name (extra "name").
 */
public class UserProfileActivity extends Activity {
    protected ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        mListView = (ListView) findViewById(R.id.profileList);
        String name = getIntent().getStringExtra("name");
        setTitle(name);

        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Photos");
        query.whereEqualTo("senderName", name);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> photos, ParseException e) {
                if (e == null) {
                    mListView.setAdapter(new ProfileAdapter(UserProfileActivity.this, photos));
                }
            }
        });
    }
}
