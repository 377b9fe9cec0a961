/*
 * Lets the signed-in Parse user edit their name, country, gender, username and profile picture.
 * onCreate binds the views, fills them from the current user through getInfo, and wires a picture
 * tap to a take-or-pick dialog and the update button to updateUserProfile. A new picture passes
 * through the camera or gallery, then an external crop step, then UploadProfilePhoto. These steps
 * hand the image location along in mMediaUri and mCropImagedUri and are told apart by request code
 * in onActivityResult. When started with the COMPLETE extra, a successful save also marks the
 * profile completed and returns to MainActivity.
 */
package com.ralnovik.selfies.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;
import com.ralnovik.selfies.MainActivity;
import com.ralnovik.selfies.R;
import info.hoang8f.widget.FButton;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.ralnovik.selfies.utils.FileHelper;
import com.ralnovik.selfies.utils.RoundedTransformation;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EditProfile extends Activity {

	/**
	 * Their selections are loaded from the user's Country and gender fields, and position 0 of
	 * either is rejected on update as no choice made.
	 */
	private Spinner country, gender;
	/**
	 * The only media type getOutputMediaFileUri builds a path for; any other value makes it return
	 * null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 2;
	/**
	 * PICK_PHOTO_REQUEST, TAKE_PHOTO_REQUEST and PIC_CROP are passed to startActivityForResult and
	 * matched in onActivityResult, so they must stay distinct.
	 */
	public static final int PICK_PHOTO_REQUEST = 1;
	public static final int TAKE_PHOTO_REQUEST = 0;
	public static final int PIC_CROP = 3;
	private FButton mSave, mUpdate;
	private EditText mStatus, mFullName, mUsername;
	/**
	 * Set from the COMPLETE extra; it decides username visibility, whether completed is saved, and
	 * the redirect after saving.
	 */
	private Boolean completed;
	/**
	 * mMediaUri holds the image at the current step: the camera target file, then the gallery
	 * result, then the crop output before upload; mCropImagedUri is the crop output set by
	 * performCrop.
	 */
	private Uri mMediaUri, mCropImagedUri;
	private ImageView mProfilePicture;
	private RelativeLayout Layout;
	/**
	 * Shared by getInfo and updateUserProfile; UploadProfilePhoto uses its own local dialog.
	 */
	private SweetAlertDialog pDialog;
	private ParseUser mCurrentUser;
	// all methods for dialog list
	protected DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
		// which is the index of the tapped item in R.array.picture_choices; 0 launches the camera
		// into a new file, 1 opens a content picker for images, and other indexes do nothing.
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0: // If You Select Take Photo from dialog
				Intent takePhotoIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Created before launch and kept in the field, because onActivityResult takes the
				// captured photo's location from mMediaUri.
				mMediaUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
				if (mMediaUri == null) {
					// display an error
					new SweetAlertDialog(EditProfile.this, SweetAlertDialog.ERROR_TYPE)
							.setTitleText("Oops !")
							.setContentText(
									"Error Access Your External Storage.")
							.show();
				} else {
					takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);
					startActivityForResult(takePhotoIntent, TAKE_PHOTO_REQUEST);
				}
				break;
			case 1: // If you Select From Gallery
				Intent choosePhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
				choosePhotoIntent.setType("image/*");
				startActivityForResult(choosePhotoIntent, PICK_PHOTO_REQUEST);
				break;
			}
		}

		// Returns a file URI under the public Pictures directory in a folder named after the app.
		// It returns null when storage is not mounted, the folder is missing and cannot be made,
		// or the type is not MEDIA_TYPE_IMAGE; the file itself is not created here.
		private Uri getOutputMediaFileUri(int mediaType) {
			Uri fileUri = null;
			if (isExternalStorageAvailable()) {
				String appName = getString(R.string.app_name);
				File mediaStorageDir = new File(
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						appName);
				if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
					Log.e("Error", "Failed to create directory.");
				} else {
					// Names follow IMG_yyyyMMdd_HHmmss.jpg at one-second resolution, so two
					// captures in the same second get the same name.
					String timeStamp = new SimpleDateFormat(
							"yyyyMMdd_HHmmss", Locale.US).format(new Date());
					String path = mediaStorageDir.getPath()
							+ File.separator;
					File mediaFile;
					if (mediaType == MEDIA_TYPE_IMAGE) {
						mediaFile = new File(path + "IMG_" + timeStamp
								+ ".jpg");
					} else {
						return null;
					}
					fileUri = Uri.fromFile(mediaFile);
				}

			}
			return fileUri;
		}

		// True only for MEDIA_MOUNTED; a read-only mount reports a different state and counts as
		// unavailable.
		private boolean isExternalStorageAvailable() {
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				return true;
			} else
				return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);

		mCurrentUser = ParseUser.getCurrentUser();
		mUpdate = (FButton) findViewById(R.id.update);
		country = (Spinner) findViewById(R.id.country);

		gender = (Spinner) findViewById(R.id.gender);

		mProfilePicture = (ImageView) findViewById(R.id.ProfilePicture);

		mFullName = (EditText) findViewById(R.id.full_name);

		mUsername = (EditText) findViewById(R.id.username);

		completed = getIntent().getBooleanExtra("COMPLETE", false);
		if (completed) {
			// The username field is made visible only for a Facebook-linked user who is completing
			// the profile.
			if (ParseFacebookUtils.isLinked(mCurrentUser)) {
				mUsername.setVisibility(View.VISIBLE);
			}
		}

		mProfilePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(EditProfile.this)
						.setItems(R.array.picture_choices, mDialogListener).show();
			}
		});

		mUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateUserProfile();
			}
		});

		getInfo();

	}

	/**
	 * Fills the name, both spinners and the picture from the current user; the progress dialog is
	 * shown and dismissed within this one call.
	 */
	public void getInfo() {
		pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		pDialog.setTitleText("Hold plz...");
		pDialog.setCancelable(false);
		pDialog.show();
		mFullName.setText(mCurrentUser.getString("name"));
		ArrayAdapter<CharSequence> CountryAdapter = ArrayAdapter
				.createFromResource(this, R.array.country_arrays,
						android.R.layout.simple_spinner_item);
		CountryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		country.setAdapter(CountryAdapter);
		// getPosition returns -1 when the stored country is null or not an entry of
		// country_arrays.
		int CountryPosition = CountryAdapter.getPosition(mCurrentUser.getString("Country"));
		country.setSelection(CountryPosition);

		ArrayAdapter<CharSequence> GenderAdapter = ArrayAdapter
				.createFromResource(this, R.array.gender_arrays,
						android.R.layout.simple_spinner_item);
		GenderAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gender.setAdapter(GenderAdapter);

		int GenderPosition = GenderAdapter.getPosition(mCurrentUser.getString("gender"));
		gender.setSelection(GenderPosition);

		getProfilePicture();
		pDialog.dismiss();
	}

	/**
	 * Shows the user's profilePicture file if set, else a fixed remote placeholder, in both cases
	 * rounded and center-cropped to 300x300; it is called again after an upload to refresh the
	 * image.
	 */
	protected void getProfilePicture() {
		if (mCurrentUser.getParseFile("profilePicture") == null) {
			Picasso.with(this)
					.load("http://materialicious.com/images/empty-avatar.png")
					.transform(new RoundedTransformation()).resize(300, 300)
					.centerCrop().into(mProfilePicture);
		} else {
			Picasso.with(this)
					.load(mCurrentUser.getParseFile("profilePicture").getUrl())
					.transform(new RoundedTransformation()).resize(300, 300)
					.centerCrop().placeholder(R.drawable.avatar_empty)
					.into(mProfilePicture);
		}
	}

	// The camera and crop apps write to these URIs; they are kept in case this screen is
	// recreated before their results arrive.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mMediaUri", mMediaUri);
		outState.putParcelable("mCropImagedUri", mCropImagedUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// These restored values are the locations onActivityResult reads when the camera or crop
		// result arrives.
		super.onRestoreInstanceState(savedInstanceState);
		mMediaUri = savedInstanceState.getParcelable("mMediaUri");
		mCropImagedUri = savedInstanceState.getParcelable("mCropImagedUri");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Flow: a gallery pick or camera shot leads to performCrop, and a crop result leads to
		// UploadProfilePhoto.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PICK_PHOTO_REQUEST) {
				if (data == null) {
					// display an error
					new SweetAlertDialog(EditProfile.this, SweetAlertDialog.ERROR_TYPE)
							.setTitleText("Oops !")
							.setContentText(getString(R.string.general_error))
							.show();
				} else {

					mMediaUri = data.getData();
					performCrop();
				}
			} else if (requestCode == TAKE_PHOTO_REQUEST) {
				// The camera has written to mMediaUri; the scan broadcast asks the media scanner
				// to index that file before it is cropped.
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				mediaScanIntent.setData(mMediaUri);
				sendBroadcast(mediaScanIntent);
				performCrop();
			} else if (requestCode == PIC_CROP) {
				// The crop output replaces mMediaUri so UploadProfilePhoto reads the cropped file.
				mMediaUri = mCropImagedUri;
				UploadProfilePhoto();

			}
		} else if (resultCode != Activity.RESULT_CANCELED) {
			new SweetAlertDialog(EditProfile.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Oops !")
					.setContentText(getString(R.string.general_error)).show();
		}
	}

	/**
	 * Requests a square 256x256 crop of mMediaUri; with return-data false the result is written to
	 * the file at mCropImagedUri.
	 */
	private void performCrop() {
		try {
			// call the standard crop action intent (the user device may not
			// support it)
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			// indicate image type and Uri
			cropIntent.setDataAndType(mMediaUri, "image/*");
			// set crop properties
			cropIntent.putExtra("crop", "true");
			// indicate aspect of desired crop
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			// indicate output X and Y
			cropIntent.putExtra("outputX", 256);
			cropIntent.putExtra("outputY", 256);
			// retrieve data on return
			cropIntent.putExtra("return-data", false);
			// start the activity - we handle returning in onActivityResult

			File f = createNewFile("CROP_");
			// Creates the file so it exists at the output URI; if creation fails, the URI is still
			// passed on.
			try {
				f.createNewFile();
			} catch (IOException ex) {
			}
			// Kept in a field because onActivityResult reads it only after the crop app returns.
			mCropImagedUri = Uri.fromFile(f);

			cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCropImagedUri);

			// Throws ActivityNotFoundException when no app handles the crop action; the catch then
			// shows crop_error and nothing is uploaded.
			startActivityForResult(cropIntent, PIC_CROP);
		}
		// respond to users whose devices do not support the crop action
		catch (ActivityNotFoundException anfe) {
			// display an error message

			new SweetAlertDialog(EditProfile.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Oops !")
					.setContentText(getString(R.string.crop_error)).show();
		}
	}

	/**
	 * Builds prefix + current milliseconds + .jpg inside mypics at the external storage root; a
	 * null or empty prefix becomes IMG_.
	 */
	private File createNewFile(String prefix) {
		if (prefix == null || "".equalsIgnoreCase(prefix)) {
			prefix = "IMG_";
		}
		File newDirectory = new File(Environment.getExternalStorageDirectory()
				+ "/mypics/");
		if (!newDirectory.exists()) {
			newDirectory.mkdir();
		}
		File file = new File(newDirectory, (prefix + System.currentTimeMillis()
				+ ".jpg"));
		// A file with the same name is deleted and recreated empty.
		if (file.exists()) {
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	protected void UploadProfilePhoto() {
		byte[] fileBytes = FileHelper.getByteArrayFromFile(this, mMediaUri);

		// #################Upload Photo To Server##################\\
		final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		// This dialog is local, not the pDialog field, so the save callback dismisses this one.
		pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		pDialog.setTitleText("Updating Your Profile Photo");
		pDialog.setCancelable(false);
		pDialog.show();
		// The bytes read from mMediaUri pass through FileHelper.reduceImageForUpload before the
		// ParseFile is built.
		fileBytes = FileHelper.reduceImageForUpload(fileBytes);

		String fileName = FileHelper.getFileName(this, mMediaUri, "image");

		final ParseFile file = new ParseFile(fileName, fileBytes);
		// The file is set on the user's profilePicture field and goes to the server with the
		// user's saveInBackground.
		mCurrentUser.put("profilePicture", file);
		mCurrentUser.saveInBackground(new SaveCallback() {

			@Override
			public void done(ParseException e) {
				if (e == null) {
					pDialog.dismiss();
					// Both outcomes dismiss the dialog and reload the picture from the user's
					// profilePicture field.
					getProfilePicture();
					new SweetAlertDialog(EditProfile.this, SweetAlertDialog.SUCCESS_TYPE)
							.setTitleText("Awesome !")
							.setConfirmText("Cool !")
							.setContentText(
									getString(R.string.picture_success)).show();

				} else {
					pDialog.dismiss();
					getProfilePicture();
					new SweetAlertDialog(EditProfile.this, SweetAlertDialog.ERROR_TYPE)
							.setTitleText("Oops !")
							.setConfirmText("ooh !")
							.setContentText(getString(R.string.picture_fail))
							.show();

				}

			}
		});
	}

	public void updateUserProfile() {
		// For users who are not Facebook-linked, or linked and already completed, the field is
		// reset to the stored username, so only a linked user completing the profile can change
		// it.
		if (!ParseFacebookUtils.isLinked(mCurrentUser)) {
			mUsername.setText(mCurrentUser.getUsername());
		} else if (ParseFacebookUtils.isLinked(mCurrentUser)
				&& (mCurrentUser.getBoolean("completed"))) {
			mUsername.setText(mCurrentUser.getUsername());
		}
		String mu = mUsername.getText().toString();
		String fn = mFullName.getText().toString();
		// Checks run in order and the first failure shows its error with nothing saved.
		if (mu.trim().isEmpty()) {
			new SweetAlertDialog(EditProfile.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Oops !")
					.setContentText(getString(R.string.username_error)).show();
		} else if (fn.trim().isEmpty()) {
			new SweetAlertDialog(EditProfile.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Oops !")
					.setContentText(getString(R.string.fullname_error)).show();
		} else if (gender.getSelectedItemPosition() == 0) {
			new SweetAlertDialog(EditProfile.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Oops !")
					.setContentText("Please Select Your Gender").show();
		} else if (country.getSelectedItemPosition() == 0) {
			new SweetAlertDialog(EditProfile.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Oops !")
					.setContentText("Please Chose Your Country").show();
		} else {
			pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
			pDialog.getProgressHelper()
					.setBarColor(Color.parseColor("#A5DC86"));
			pDialog.setTitleText("Updating Your Profile");
			pDialog.setCancelable(false);
			pDialog.show();

			mCurrentUser.put("name", fn);
			mCurrentUser.put("Country", country.getSelectedItem().toString());
			mCurrentUser.put("gender", gender.getSelectedItem().toString());
			// Usernames are stored lowercase, so "Alice" is saved as "alice".
			mCurrentUser.put("username", mu.toLowerCase());
			// Only ever sets completed to true; an edit without COMPLETE leaves the stored flag as
			// it was.
			if (completed) {
				mCurrentUser.put("completed", true);
			}
			mCurrentUser.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					if (e == null) {
						pDialog.dismiss();
						new SweetAlertDialog(EditProfile.this, SweetAlertDialog.SUCCESS_TYPE)
								.setTitleText("Aweee").setConfirmText("Sweet !")
								.setContentText("Your Profile Updated Success")
								.show();
						// NEW_TASK with CLEAR_TASK clears the task before MainActivity starts, so
						// Back does not return here.
						if (completed) {
							Intent GoHome = new Intent(EditProfile.this,
									MainActivity.class);
							GoHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							GoHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(GoHome);
						}
					} else {
						pDialog.dismiss();
						new SweetAlertDialog(EditProfile.this, SweetAlertDialog.ERROR_TYPE)
								.setTitleText("Oops !")
								.setContentText(e.getMessage()).show();
					}
				}
			});

		}
	}

}
