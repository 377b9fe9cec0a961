/*
 * Shows one "Snapped" photo, counts the view and closes the screen after a fixed time. onCreate
 * reads the object id from the intent and starts getObjectToRate, which stores the photo URL and
 * the "TotalViews" string. It then calls setObject. setObject first runs sendRate, which fetches
 * the object again, saves TotalViews plus one and then saves a "UsersRate" row. After that,
 * setObject loads the image. A successful load starts the close timer, and onDestroy cancels it.
 */
package com.ralnovik.selfies.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ralnovik.selfies.R;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ViewPhotoActivity extends Activity{
	private ImageView mPhoto;
	private String objectToRate;
	private String thePhotoUrl;
	private SweetAlertDialog pDialog;
	/**
	 * View count as fetched, kept as a string; sendRate parses it.
	 */
	String Views;
	SweetAlertDialog pSearchDialog;
	protected List<ParseObject> mRateHomePhotos;
	protected ArrayList<String> PhotosHomeToRate;
	protected Random randomHomeGenerator;
	protected String objectHomeToCompare;
	private Timer timer;
	
	 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_photo);
		objectToRate = getIntent().getStringExtra("objectToRate");
		PhotosHomeToRate = new ArrayList<String>();		
		// The fetch starts before pDialog is assigned a few lines below, yet its callbacks dismiss
		// pDialog.
		getObjectToRate();
		
		mPhoto=(ImageView)findViewById(R.id.photoView);
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
	    .addTestDevice("9BBC74706F802B18754C5936D82A7E61")
	    .build();
	   mAdView.loadAd(adRequest);
	   
	   pDialog=new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
	   pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		pDialog.setTitleText("Loading");
		pDialog.setCancelable(false);
		pDialog.show();
		 
	}
		
		
		protected void getObjectToRate() {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("Snapped");
			query.getInBackground(objectToRate, new GetCallback<ParseObject>() {
			  public void done(ParseObject object, ParseException e) {
			    if (e == null) {
			    	// The URL is stored before setObject runs, because setObject loads the image
			    	// from it.
			    	thePhotoUrl=object.getParseFile("file").getUrl();
			    	 
			        Views=object.getString("TotalViews");
			        setObject();
			    } else {
			        pDialog.dismiss();
			        new SweetAlertDialog(ViewPhotoActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Oops !")
			                .setContentText(e.getMessage()).show();
			    }
			 }
			});
	}


				protected void setObject() {
					// The view update runs whatever the outcome of the image load.
					sendRate();
					Picasso.with(this).load(thePhotoUrl).resize(320, 320).centerCrop().into(mPhoto, new Callback() {
						
						@Override
						public void onSuccess() {
							mPhoto.setVisibility(View.VISIBLE);
							// The timer starts only while the dialog is still showing. After a
							// load error the dialog is dismissed and no timer is set.
							if (pDialog.isShowing()){
								StartTimer();
								pDialog.dismiss();
			      }
							
						}
						
						@Override
						public void onError() {
							pDialog.dismiss();
						}
					});
				}
				
	
	protected void sendRate() {
		
		final ParseQuery<ParseObject> query = ParseQuery.getQuery("Snapped");
		query.getInBackground(objectToRate, new GetCallback<ParseObject>() {
		  public void done(final ParseObject snap, ParseException e) {
		    if (e == null) {
		    	// Counts are stored as strings, so "7" is parsed, incremented and saved back as
		    	// "8".
		    	int viewCount=Integer.parseInt(Views);
		    	String newViewCount = Integer.toString(viewCount+1);
		    	snap.put("TotalViews", newViewCount);
		    	snap.saveInBackground(new SaveCallback() {
					
					@Override
					public void done(ParseException e) {
						if(e == null){
							// The "UsersRate" row is written only after the new view count has
							// saved. It links the photo id, the sender's name and the current
							// user's object id.
							ParseObject usersRate = new ParseObject("UsersRate");
							usersRate.put("PhotoRated", objectToRate);
							usersRate.put("username", snap.getString("senderName"));
							usersRate.put("RaterUser", ParseUser.getCurrentUser().getObjectId());
							usersRate.saveInBackground();
						}
						else{
							Toast.makeText(
									getApplicationContext(),
									e.getMessage(),
									Toast.LENGTH_LONG).show();	
						}
						
					}
				});
		       
		    } 
		  }
		});
	}
	
	
	 /**
	  * Closes the activity after 10000 ms. The task runs on the Timer's own thread, which onDestroy
	  * ends, and the method always returns null.
	  */
	 public Object StartTimer() {
		 timer=new Timer();
		 timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					finish();
				}
			}, 10000L);
		return null;
	}

	@Override
	protected void onDestroy() {
		// timer is non-null only if StartTimer has run.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
		 	 
 }
