/*
 * Backs a wall of other users' photos in the same row layout, labelled with each photo's
 * "username". The delete icon is hidden rather than used. Picasso loads each image while a spinner
 * shows, and the image, label and banner appear on success. Tapping a photo opens
 * UserProfileActivity with the photo's sender name and user id as extras.
 */
package com.ralnovik.selfies.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.ParseObject;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ralnovik.selfies.R;
import com.ralnovik.selfies.activities.UserProfileActivity;

import java.util.List;

public class WallAdapter extends ArrayAdapter<ParseObject> {
    protected Context mContext;
    /**
     * The same list the base ArrayAdapter displays, so refill's in-place changes are what the view
     * shows.
     */
    protected List<ParseObject> mPhotos;

    public WallAdapter(Context context, List<ParseObject> photos) {
        super(context, R.layout.user_item, photos);
        mContext = context;
        mPhotos = photos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.user_item, null);
            holder = new ViewHolder();

            holder.userImageView = (ImageView) convertView
                    .findViewById(R.id.userImageView);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.deleteImage);
            holder.totalRates = (TextView) convertView.findViewById(R.id.totalRates);
            holder.loadingImage = (ProgressBar) convertView.findViewById(R.id.loadingImage);
            holder.BottomBanner = (LinearLayout) convertView.findViewById(R.id.BottomBanner);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ParseObject photo = mPhotos.get(position);

        String thePhoto = photo.getParseFile("file").getUrl();

        // Resetting every control first keeps a recycled row from showing the previous photo's
        // image or label while the new one loads.
        holder.deleteImage.setVisibility(View.GONE);
        holder.userImageView.setVisibility(View.GONE);
        holder.totalRates.setVisibility(View.GONE);
        holder.BottomBanner.setVisibility(View.GONE);
        holder.loadingImage.setVisibility(View.VISIBLE);

        Picasso.with(mContext).load(thePhoto)
                .resize(400, 400).centerCrop().into(holder.userImageView, new Callback() {
            @Override
            public void onSuccess() {
                    // Unlike the owner's list, success reveals the photo, label and banner but
                    // never the delete icon.
                    holder.userImageView.setVisibility(View.VISIBLE);
                holder.totalRates.setVisibility(View.VISIBLE);
                holder.BottomBanner.setVisibility(View.VISIBLE);
                holder.loadingImage.setVisibility(View.GONE);
            }

            @Override
            public void onError() {

            }
        });



        // The label shows the poster's username in place of a count; setTextSize(19) is in scaled
        // pixels.
        holder.totalRates.setText(photo.getString("username"));
        holder.totalRates.setTextSize(19);
        // INVISIBLE keeps the icon's space in the layout, where GONE would let the other views
        // shift.
        holder.deleteImage.setVisibility(View.INVISIBLE);


        holder.userImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The profile screen receives the sender name under "name" and the stored user id
                // under "object".
                Intent userProfile = new Intent(mContext,UserProfileActivity.class);
                userProfile.putExtra("name",photo.getString("senderName"));
                userProfile.putExtra("object",photo.getString("userObjetId"));
                mContext.startActivity(userProfile);


            }
        });


        return convertView;
    }

    private static class ViewHolder {
        ImageView userImageView;
        ImageView deleteImage;
        TextView totalRates;
        ProgressBar loadingImage;
        LinearLayout BottomBanner;

    }

    /**
     * Replaces the shared list's contents in place and redraws; passing mPhotos itself would clear
     * it.
     */
    public void refill(List<ParseObject> photos) {
        mPhotos.clear();
        mPhotos.addAll(photos);
        notifyDataSetChanged();
    }

}
