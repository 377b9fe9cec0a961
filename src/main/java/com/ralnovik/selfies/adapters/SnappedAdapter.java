/*
 * Backs a list of photos with their view counts, in the same row layout used for the user's own
 * photos. Each bind loads the image with Picasso, keeping the row's controls hidden behind a
 * spinner until the load finishes. It then fills the label from "TotalViews". The delete icon asks
 * for confirmation and deletes the object on the server. It removes the row from the shared list
 * only when the server reports success. refill swaps in a new set of objects through that same
 * list.
 */
package com.ralnovik.selfies.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ralnovik.selfies.R;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.List;

public class SnappedAdapter extends ArrayAdapter<ParseObject> {
    protected Context mContext;
    /**
     * Shared with the ArrayAdapter base, so removals and refills here change what the view shows.
     */
    protected List<ParseObject> mPhotos;

    public SnappedAdapter(Context context, List<ParseObject> photos) {
        super(context, R.layout.user_item, photos);
        mContext = context;
        mPhotos = photos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // Views are looked up once per inflated row and kept in the tag; recycled rows reuse that
        // holder.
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

        // The photo must carry a ParseFile under "file"; its URL feeds Picasso.
        String thePhoto = photo.getParseFile("file").getUrl();

        // Recycled rows may show an older photo, so controls hide behind the spinner until the new
        // image loads; a photo that fails to load still gets its delete control.
        holder.deleteImage.setVisibility(View.GONE);
        holder.userImageView.setVisibility(View.GONE);
        holder.totalRates.setVisibility(View.GONE);
        holder.BottomBanner.setVisibility(View.GONE);
        holder.loadingImage.setVisibility(View.VISIBLE);

        // The loaded bitmap is resized and center-cropped to 400 by 400 pixels.
        Picasso.with(mContext).load(thePhoto)
                .resize(400, 400).centerCrop().into(holder.userImageView, new Callback() {
            @Override
            public void onSuccess() {
                holder.deleteImage.setVisibility(View.VISIBLE);
                holder.userImageView.setVisibility(View.VISIBLE);
                holder.totalRates.setVisibility(View.VISIBLE);
                holder.BottomBanner.setVisibility(View.VISIBLE);
                holder.loadingImage.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                // A failed load still drops the spinner, and the photo, the count label and the
                // banner stay hidden.
                holder.deleteImage.setVisibility(View.VISIBLE);
                holder.loadingImage.setVisibility(View.GONE);
            }
        });

        // The count is read as a string, not a number, and formatted without parsing.
        String totalViews = photo.getString("TotalViews");

        // A photo with no "TotalViews" value shows "No Views"; otherwise a suffix is added, so
        // "12" becomes "12 V".
        if (totalViews ==null){
            totalViews = "No Views";
        } else {
            totalViews+= " V";
        }


        holder.totalRates.setText(totalViews);

        // Reassigned on every bind so the click always refers to the photo currently in this row.
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("Won't be able to recover this Photo !")
                        .setCancelText("No,cancel !")
                        .setConfirmText("Yes,delete it !")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(final SweetAlertDialog sDialog) {

                                // The server delete runs in the background; the local list changes
                                // only in the callback below.
                                photo.deleteInBackground(new DeleteCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {

                                            // Removing from the shared list and then notifying
                                            // redraws the list without the deleted row; the dialog
                                            // closes after that.
                                            mPhotos.remove(photo);
                                            notifyDataSetChanged();
                                            sDialog.dismissWithAnimation();
                                        } else {
                                            // The server's error message is shown and the photo
                                            // stays listed.
                                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });


                            }
                        })
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                // Closes the dialog without touching the photo.
                                sDialog.cancel();


                            }
                        })
                        .show();
            }
        });


        return convertView;
    }

    /**
     * Row views for one recycled item: image, delete icon, label, spinner and bottom banner.
     */
    private static class ViewHolder {
        ImageView userImageView;
        ImageView deleteImage;
        TextView totalRates;
        ProgressBar loadingImage;
        LinearLayout BottomBanner;

    }

    /**
     * Clears and refills the shared list in place and redraws; handing in mPhotos itself would
     * empty it.
     */
    public void refill(List<ParseObject> photos) {
        mPhotos.clear();
        mPhotos.addAll(photos);
        notifyDataSetChanged();
    }

}
