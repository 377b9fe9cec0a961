/*
 * Backs a feed of photos, each row showing the image, how long ago it was posted and the sender's
 * name. For every bind, a background Parse query looks up users whose username equals the row's
 * "senderName". Each result's "profilePicture", or a default avatar when there is none, is loaded
 * rounded into the row's profile image. The photo list is shared with the base ArrayAdapter, and
 * refill replaces its contents in place.
 */
package com.ralnovik.selfies.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;
import com.ralnovik.selfies.R;
import com.ralnovik.selfies.utils.RoundedTransformation;

import java.util.Date;
import java.util.List;

public class ProfileAdapter extends ArrayAdapter<ParseObject> {
    protected Context mContext;
    protected List<ParseObject> mPhotos;
    /**
     * Shared by every row: each query result overwrites it before its picture is loaded.
     */
    protected ParseFile pPicture;


    public ProfileAdapter(Context context, List<ParseObject> photos) {
        super(context, R.layout.feed_item, photos);
        mContext = context;
        mPhotos = photos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.feed_item, null);
            holder = new ViewHolder();

            holder.userImageView = (ImageView) convertView
                    .findViewById(R.id.wallPhoto);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.profile = (ImageView) convertView.findViewById(R.id.profile);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ParseObject photo = mPhotos.get(position);

        String thePhoto = photo.getParseFile("file").getUrl();
        // The default avatar shows while the 400 by 400 cropped photo loads.
        Picasso.with(mContext).load(thePhoto)
                .resize(400, 400).centerCrop().placeholder(R.drawable.avatar_empty).into(holder.userImageView);


        //the DateTime code
        Date createdAt = photo.getCreatedAt();
        long now = new Date().getTime();
        // Turns the creation time into text relative to now at one-second resolution. A photo
        // created 90 seconds ago gives "1 minute ago" in English, since minutes are counted in
        // whole units.
        String convertedDate = DateUtils.getRelativeTimeSpanString(createdAt.getTime(), now, DateUtils.SECOND_IN_MILLIS).toString();
        //the DateTime code


        holder.time.setText(convertedDate);
        holder.name.setText(photo.getString("senderName"));



        // Finds the sender's user record by username; the result arrives later on a callback,
        // after getView has returned the row.
        ParseQuery<ParseUser> queryInfo = ParseUser.getQuery();
        queryInfo.whereEqualTo("username",photo.getString("senderName"));
        queryInfo.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                // On a query error nothing is loaded, so the profile image keeps whatever it
                // showed before.
                if (e == null) {

                    // Every match loads into the same ImageView, so when more than one user
                    // matches, the last request wins.
                    for (ParseObject thisUser : objects){
                        pPicture = thisUser.getParseFile("profilePicture");
                        // A user without a profile picture gets the default avatar, rounded and
                        // sized like a real one.
                        if (pPicture == null){
                            Picasso.with(mContext).load(R.drawable.avatar_empty)
                                    .transform(new RoundedTransformation())
                                    .resize(100, 100).centerCrop()
                                    .placeholder(R.drawable.avatar_empty).into(holder.profile);
                        } else {
                            Picasso.with(mContext).load(pPicture.getUrl())
                                    .transform(new RoundedTransformation())
                                    .resize(100, 100).centerCrop()
                                    .placeholder(R.drawable.avatar_empty).into(holder.profile);
                        }

                    }



                }
            }
        });



        holder.userImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        return convertView;
    }

    private void setPhoto() {


    }

    /**
     * Caches the photo, time, name and avatar views for a recycled feed row.
     */
    private static class ViewHolder {
        ImageView userImageView;
        TextView time;
        TextView name;
        ImageView profile;


    }

    /**
     * Clears and refills the shared list in place, then redraws; passing mPhotos itself would
     * leave it empty.
     */
    public void refill(List<ParseObject> photos) {
        mPhotos.clear();
        mPhotos.addAll(photos);
        notifyDataSetChanged();
    }

}
