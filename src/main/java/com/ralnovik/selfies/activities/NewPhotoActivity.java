package com.ralnovik.selfies.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.ralnovik.selfies.R;
import com.ralnovik.selfies.utils.FileHelper;

import java.io.File;
import java.util.Arrays;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Posts a new snap: a photo from the camera or the gallery, reduced and saved as a "Snapped" row.
 */
public class NewPhotoActivity extends Activity {
    public static final int TAKE_PHOTO_REQUEST = 0;
    public static final int PICK_PHOTO_REQUEST = 1;
    protected Uri mMediaUri;
    private SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setItems(R.array.picture_choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            File photo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                                    "IMG_" + System.currentTimeMillis() + ".jpg");
                            mMediaUri = Uri.fromFile(photo);
                            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);
                            startActivityForResult(takePhotoIntent, TAKE_PHOTO_REQUEST);
                        } else {
                            Intent choosePhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            choosePhotoIntent.setType("image/*");
                            startActivityForResult(choosePhotoIntent, PICK_PHOTO_REQUEST);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    // The camera writes to mMediaUri; it is kept in case this screen is recreated before the
    // result arrives.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mMediaUri", mMediaUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mMediaUri = savedInstanceState.getParcelable("mMediaUri");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        if (requestCode == PICK_PHOTO_REQUEST) {
            mMediaUri = data.getData();
        }
        upload();
    }

    protected void upload() {
        byte[] fileBytes = FileHelper.getByteArrayFromFile(this, mMediaUri);
        if (fileBytes == null) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText("Oops !")
                    .setContentText(getString(R.string.general_error)).show();
            return;
        }
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Posting Your Photo");
        pDialog.setCancelable(false);
        pDialog.show();

        ParseFile file = new ParseFile(FileHelper.getFileName(this, mMediaUri, "image"),
                FileHelper.reduceImageForUpload(fileBytes));
        ParseUser user = ParseUser.getCurrentUser();
        ParseObject.saveAllInBackground(Arrays.asList(createPost(file, user), user), new SaveCallback() {
            @Override
            public void done(ParseException e) {
                pDialog.dismiss();
                if (e == null) {
                    new SweetAlertDialog(NewPhotoActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Awesome !")
                            .setContentText("Your Photo is Posted")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    finish();
                                }
                            }).show();
                } else {
                    new SweetAlertDialog(NewPhotoActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Oops !").setContentText(e.getMessage()).show();
                }
            }
        });
    }

    /**
     * The row to save; a snap also marks the user as having one, which viewing others' requires.
     */
    protected ParseObject createPost(ParseFile file, ParseUser user) {
        ParseObject snap = new ParseObject("Snapped");
        snap.put("file", file);
        snap.put("senderName", user.getUsername());
        snap.put("TotalViews", "0");
        user.put("HasSnap", true);
        return snap;
    }
}
