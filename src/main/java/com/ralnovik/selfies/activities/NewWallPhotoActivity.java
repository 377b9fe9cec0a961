package com.ralnovik.selfies.activities;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * Posts a new wall photo: the same steps as a snap, saved as a "Photos" row.
 */
public class NewWallPhotoActivity extends NewPhotoActivity {

    @Override
    protected ParseObject createPost(ParseFile file, ParseUser user) {
        ParseObject photo = new ParseObject("Photos");
        photo.put("file", file);
        photo.put("senderName", user.getUsername());
        photo.put("username", user.getUsername());
        photo.put("userObjetId", user.getObjectId());
        return photo;
    }
}
