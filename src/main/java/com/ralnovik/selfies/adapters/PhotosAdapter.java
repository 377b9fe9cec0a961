/*
 * Backs a list of the user's own photos, one row per ParseObject whose "file" is loaded with
 * Picasso. Each row hides its controls behind a spinner until the image arrives, then shows them.
 * The delete icon opens a confirmation dialog, deletes the object on the server, and only after
 * that succeeds removes it from the list and redraws. The same list object is shared with the base
 * ArrayAdapter, so mutating mPhotos here, in deletes or in refill, changes what the list shows.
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

public class PhotosAdapter extends ArrayAdapter<ParseObject> {
    protected Context mContext;
    /**
     * The list handed to the ArrayAdapter constructor, not a copy, so changes to it reach the base
     * adapter after notifyDataSetChanged.
     */
    protected List<ParseObject> mPhotos;

    public PhotosAdapter(Context context, List<ParseObject> photos) {
        super(context, R.layout.user_item, photos);
        mContext = context;
        mPhotos = photos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // Rows are recycled: a new row is inflated and its views looked up once, and the
        // ViewHolder stored in the tag saves repeating findViewById on reuse.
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

        // The position comes from the list view and indexes mPhotos directly, so it must lie
        // within the list's current size.
        final ParseObject photo = mPhotos.get(position);

        // Each photo object is expected to carry a ParseFile under "file"; its URL is what Picasso
        // loads.
        String thePhoto = photo.getParseFile("file").getUrl();

        // A recycled row may still show another photo and its controls, so everything is hidden
        // behind the spinner until onSuccess reveals it; onError reveals the delete control.
        holder.deleteImage.setVisibility(View.GONE);
        holder.userImageView.setVisibility(View.GONE);
        holder.totalRates.setVisibility(View.GONE);
        holder.BottomBanner.setVisibility(View.GONE);
        holder.loadingImage.setVisibility(View.VISIBLE);

        // Images are scaled and cropped to 400 by 400 pixels before display, whatever the source
        // size.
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
                holder.deleteImage.setVisibility(View.VISIBLE);
                holder.loadingImage.setVisibility(View.GONE);
            }
        });

        // The listener is set again on every bind, so a recycled row's delete icon acts on the
        // photo now shown rather than an earlier one.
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

                                // Deletion runs off the main thread; the dialog stays open until
                                // the server answers.
                                photo.deleteInBackground(new DeleteCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {

                                            // Only after the server confirms is the object removed
                                            // from the shared list; notifyDataSetChanged then
                                            // redraws the rows without it.
                                            mPhotos.remove(photo);
                                            notifyDataSetChanged();
                                            sDialog.dismissWithAnimation();
                                        } else {
                                            // On failure the error text is shown and the list is
                                            // left unchanged, with the dialog still open.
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

                                // Cancelling only closes the dialog; nothing is deleted.
                                sDialog.cancel();


                            }
                        })
                        .show();
            }
        });

        return convertView;
    }

    /**
     * Holds one row's looked-up views so rebinding a recycled row needs no further lookups.
     */
    private static class ViewHolder {
        ImageView userImageView;
        ImageView deleteImage;
        TextView totalRates;
        ProgressBar loadingImage;
        LinearLayout BottomBanner;

    }

    /**
     * Replaces the contents in place rather than swapping lists, keeping the list shared with the
     * base adapter. Because it clears first, passing mPhotos itself would leave the list empty.
     */
    public void refill(List<ParseObject> photos) {
        mPhotos.clear();
        mPhotos.addAll(photos);
        notifyDataSetChanged();
    }


}
