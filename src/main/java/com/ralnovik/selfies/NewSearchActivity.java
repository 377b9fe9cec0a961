/*
 * Picks a random photo that the current user has not yet rated and opens it for rating. On
 * creation it fetches RatePhoto objects whose username differs from the current user's and
 * collects their object ids into PhotosHomeToRate. isHomeRated then draws a random id and counts
 * UsersRate rows that link that photo to the current user. If such a row exists it drops the id
 * and draws again from the rest; the first id with no row goes to ViewPhotoActivity as the
 * objectToRate extra. Query errors and an empty candidate list end in a dialog.
 */
package com.ralnovik.selfies;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.ralnovik.selfies.activities.ViewPhotoActivity;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NewSearchActivity extends Activity {

	protected Random randomHomeGenerator;
	/**
	 * Holds the id drawn by isHomeRated; the count callback reads it after the query returns, so
	 * it must not change while a count is pending.
	 */
	protected String objectHomeToCompare;
	/**
	 * Candidate photo ids; filled once by NewHomeRate and shrunk by isHomeRated as already-rated
	 * ids are found.
	 */
	protected ArrayList<String> PhotosHomeToRate = new ArrayList<String>();
	protected List<ParseObject> mRateHomePhotos;
	SweetAlertDialog pSearchDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_search);
		NewHomeRate();
	}

	protected void NewHomeRate() {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("RatePhoto");
		query.whereNotEqualTo("username", ParseUser.getCurrentUser()
				.getUsername());
		query.orderByDescending("CreatedAt");
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> RatePhotoList, ParseException e) {
				if (e == null) {
					mRateHomePhotos = RatePhotoList;
					// The array is sized to the result list, so a zero length means the query
					// matched no photos.
					String[] ratephotos = new String[mRateHomePhotos.size()];
					if (ratephotos.length > 0) {
						int i = 0;
						for (ParseObject rp : mRateHomePhotos) {
							ratephotos[i] = rp.getObjectId();
							PhotosHomeToRate.add(ratephotos[i]);
							i++;
						}
						// Runs only after the loop, because isHomeRated draws from the list the
						// loop has just filled.
						isHomeRated();
					} else {
						new SweetAlertDialog(NewSearchActivity.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText("Oops...").setContentText("No more Photos to Rate, Check Back Later").show();
					}
				} else {
					new SweetAlertDialog(NewSearchActivity.this, SweetAlertDialog.ERROR_TYPE)
							.setTitleText("Oops...")
							.setContentText(e.getMessage()).show();
				}
			}
		});

	}

	/**
	 * Each already-rated draw removes one id before the method calls itself again, so the
	 * recursion ends when an unrated id is found or the list is empty.
	 */
	protected void isHomeRated() {
		if (PhotosHomeToRate.size() > 0) {
			randomHomeGenerator = new Random();
			objectHomeToCompare = PhotosHomeToRate
					.get(randomHomeGenerator.nextInt(PhotosHomeToRate.size()));
			ParseQuery<ParseObject> query = ParseQuery.getQuery("UsersRate");
			query.whereEqualTo("PhotoRated", objectHomeToCompare);
			query.whereEqualTo("RaterUser", ParseUser.getCurrentUser()
					.getObjectId());
			query.countInBackground(new CountCallback() {
				public void done(int count, ParseException e) {
					if (e == null) {
						// Example: with ids [a, b, c], nextInt(3) returns 1 and picks b; a count
						// of 1 removes b, and the retry draws with nextInt(2) from [a, c].
						if (count > 0) {
							int remove = PhotosHomeToRate
									.indexOf(objectHomeToCompare);
							PhotosHomeToRate.remove(remove);
							isHomeRated();
						} else {
							Intent startRating = new Intent(
									NewSearchActivity.this,
									ViewPhotoActivity.class);
							startRating.putExtra("objectToRate",
									objectHomeToCompare);
							startActivity(startRating);
							if(pSearchDialog != null && pSearchDialog.isShowing()) {
								pSearchDialog.hide();
							}
						}
					} else {
						new SweetAlertDialog(NewSearchActivity.this, SweetAlertDialog.ERROR_TYPE)
								.setTitleText("Oops...")
								.setContentText(e.getMessage()).show();
					}
				}
			});

		} else {
			// The else branch is reached when every candidate was found rated or none were loaded.
			if(pSearchDialog != null && pSearchDialog.isShowing()) {
				pSearchDialog.hide();
			}
			new SweetAlertDialog(NewSearchActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Oops...").setContentText("No More Photo to Rate, Kindly Check Back Later").show();
		}
	}

}
