/*
 * Shows how a "RatePhoto" record was rated and lets the user share a screenshot of that view.
 * onCreate reads the record id from the intent, and getRates fetches the record in the background.
 * It then fills five TextViews with the rating counts and loads the photo with Picasso, under a
 * progress dialog. Tapping the photo runs captureScreen, which saves the window as a JPEG under
 * Pictures/iRate, asks the media scanner to index it and hands its Uri to createInstagramIntent.
 * That method opens a "Share to" chooser.
 */
package com.ralnovik.selfies.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ralnovik.selfies.R;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RateViewActivity extends Activity {
	private TextView oneStarView;
	private TextView twoStarView;
	private TextView threeStarView;
	private TextView fourStarView;
	private TextView fiveStarView;
	/**
	 * Id of the "RatePhoto" object, taken from the "objectToRate" intent extra; getRates looks the
	 * object up by it.
	 */
	private String objectToRate;
	/**
	 * Progress dialog that getRates creates and that the Parse and Picasso callbacks dismiss.
	 */
	private SweetAlertDialog pDialog;
	
	 private ImageView imageView;
	 private String filename;
	 private TextView shareText;
	 private String captionText;
	 private String shareType;
	 /**
	  * Uri of the most recent saved screenshot, set in captureScreen just before sharing.
	  */
	 Uri mediaPath;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate_view);
		oneStarView=(TextView)findViewById(R.id.oneStar);
		twoStarView=(TextView)findViewById(R.id.twoStar);
		threeStarView=(TextView)findViewById(R.id.threeStar);
		fourStarView=(TextView)findViewById(R.id.fourStar);
		fiveStarView=(TextView)findViewById(R.id.fiveStar);
		imageView=(ImageView)findViewById(R.id.imageView1);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				captureScreen();
			}
		});
		 // The fetch starts only after every view is looked up, because its callback writes into
		 // those views.
		 objectToRate = getIntent().getStringExtra("objectToRate");
		 getRates();
	}

	/**
	 * The loading dialog cannot be cancelled by the user. It is dismissed when the photo loads or
	 * when the fetch or the photo load fails.
	 */
	protected void getRates() {
		pDialog=new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		pDialog.setTitleText("Loading");
		pDialog.setCancelable(false);
		pDialog.show();

		
		 ParseQuery<ParseObject> query = ParseQuery.getQuery("RatePhoto");
		  query.getInBackground(objectToRate, new GetCallback<ParseObject>() {
		      public void done(ParseObject object, ParseException e) {
		        if (e == null) {

		          // Each star view shows its count string, then a line of heart icons joined by
		          // spaces, one heart per star, then two line breaks. For example, a FourStar
		          // value of "3" gives "3", a break, four hearts, and two breaks. Only the
		          // one-star text also starts with a line break.
		          oneStarView.setText(System.getProperty("line.separator")+object.getString("OneStar")+System.getProperty("line.separator")+getString(R.string.fontello_heart_empty)+System.getProperty("line.separator")+System.getProperty("line.separator"));
		          oneStarView.setGravity(Gravity.CENTER_HORIZONTAL);
		          twoStarView.setText(object.getString("TwoStar")+System.getProperty("line.separator")+getString(R.string.fontello_heart_empty)+" "+getString(R.string.fontello_heart_empty)+System.getProperty("line.separator")+System.getProperty("line.separator"));
		          twoStarView.setGravity(Gravity.CENTER_HORIZONTAL);
		          threeStarView.setText(object.getString("ThreeStar")+System.getProperty("line.separator")+getString(R.string.fontello_heart_empty)+" "+getString(R.string.fontello_heart_empty)+" "+getString(R.string.fontello_heart_empty)+System.getProperty("line.separator")+System.getProperty("line.separator"));
		          threeStarView.setGravity(Gravity.CENTER_HORIZONTAL);
				  
		          fourStarView.setText(object.getString("FourStar")+System.getProperty("line.separator")+getString(R.string.fontello_heart_empty)+" "+getString(R.string.fontello_heart_empty)+" "+getString(R.string.fontello_heart_empty)+" "+getString(R.string.fontello_heart_empty)+System.getProperty("line.separator")+System.getProperty("line.separator"));
		          fourStarView.setGravity(Gravity.CENTER_HORIZONTAL);
		          
		          fiveStarView.setText(object.getString("FiveStar")+System.getProperty("line.separator")+getString(R.string.fontello_heart_empty)+" "+getString(R.string.fontello_heart_empty)+" "+getString(R.string.fontello_heart_empty)+" "+getString(R.string.fontello_heart_empty)+" "+getString(R.string.fontello_heart_empty)+System.getProperty("line.separator")+System.getProperty("line.separator"));
		          fiveStarView.setGravity(Gravity.CENTER_HORIZONTAL);
		          Picasso.with(RateViewActivity.this)
	      			.load(object.getParseFile("Photo").getUrl())
	      			.resize(400, 400)
	      			.centerCrop()
	      			.placeholder(R.drawable.avatar_empty)
	      			.into(imageView, new Callback() {
	      				
	      				@Override
	      				public void onSuccess() {
	      					// The success path checks isShowing before it dismisses. The error
	      					// path at the onError branch dismisses without that check.
	      					if (pDialog.isShowing()){
	      		      			  
	      		                    pDialog.dismiss();
	      		            }
	      					
	      				}
	      				
	      				@Override
	      				public void onError() {
	      					pDialog.dismiss();
	      				}
	      			});
		        } else {
		          pDialog.dismiss();
		          // On a failed fetch the star views keep their layout text and the error message
		          // is shown in an alert.
		          new SweetAlertDialog(RateViewActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Oops !")
		                  .setContentText(e.getMessage()).show();
		        }
		      }
		    });
		
	}
	
	private void captureScreen() {
		shareText =(TextView)findViewById(R.id.shareText);
		// The share hint is hidden so that it is left out of the capture. It is shown again on
		// every exit path: after a failed mkdirs, after an exception, and at the end.
		shareText.setVisibility(View.GONE);
		
		// create bitmap screen capture
		  View v = getWindow().getDecorView().getRootView();
		  // The drawing cache holds the rendered root view. createBitmap copies it, so the bitmap
		  // stays valid after the cache is turned off on the next line.
		  v.setDrawingCacheEnabled(true);
		  Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
		  v.setDrawingCacheEnabled(false);
		  try {
				//Create a new folder in SDCARD 
				File Dir = new File(
				Environment
				.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "iRate");
				// The folder is created only when it is missing. If mkdirs fails, the method
				// returns early without writing or sharing anything.
				if (!Dir.exists()) {
				if (!Dir.mkdirs()) {
				Log.e("wwwwwww-=========", "Failed to Create directory !");
				shareText.setVisibility(View.VISIBLE);
				return;
				}
				}
				//Generate File Name
				long tsLong = System.currentTimeMillis();
				// The name comes from the epoch time in milliseconds, so a clock value of 1234
				// gives "iRate_1234.jpg".
				String ts = "iRate_"+tsLong + ".jpg";
				//Create Image File
				File file = new File(Dir, ts);
				FileOutputStream out = new FileOutputStream(file);
				//Convert Bitmap to JPEG
				Log.e("======2", ""+out);
				// Quality 100 is the highest JPEG setting.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				Uri uri = Uri.fromFile(file);
				//notify to Gallery
				Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				scanFileIntent.setData(uri);
				sendBroadcast(scanFileIntent);
				Log.e("=============2222", ""+Uri.fromFile(file));
				out.close();
				// The MIME type, Uri and caption are stored in fields and then passed straight to
				// the share chooser.
				shareType = "image/*";
			    mediaPath = Uri.fromFile(file);
			    captionText = "Rates On My Photo";
			    createInstagramIntent(shareType, mediaPath, captionText);
			} 
		  catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		  	} 
		  catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		    shareText.setVisibility(View.VISIBLE);
		}
	
	/**
	 * Builds an ACTION_SEND intent with the media Uri as EXTRA_STREAM and the caption as
	 * EXTRA_TEXT. The chooser lets the user pick any app that accepts the given type.
	 */
	private void createInstagramIntent(String type, Uri mediaPath, String caption){
	    // Create the new Intent using the 'Send' action.
	    Intent share = new Intent(Intent.ACTION_SEND);

	    // Set the MIME type
	    share.setType(type);

	    // Add the media URI to the intent.
	    share.putExtra(Intent.EXTRA_STREAM, mediaPath);

	    // Add a caption and send the intent.
	    share.putExtra(Intent.EXTRA_TEXT, caption);
	    startActivity(Intent.createChooser(share, "Share to"));
	}

}
