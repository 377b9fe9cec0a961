/*
 * Sends the user to a random snap posted by someone else that they have not rated yet. A tap on
 * the layout or a shake calls hasPhoto, which turns away users whose HasSnap flag is false and
 * otherwise shows the search dialog and calls NewRate. NewRate loads into PhotosToRate the ids of
 * the Snapped objects whose senderName is not the user's. isRated then tries those ids at random,
 * discards each one that already has a UsersRate row for this user, and opens ViewPhotoActivity
 * with the first unrated one. The banner ad is built in onCreate, attached in onCreateView,
 * detached in onDestroyView and destroyed in onDestroy.
 */
package com.ralnovik.selfies.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;
import com.ralnovik.selfies.R;
import com.ralnovik.selfies.activities.ViewPhotoActivity;
import info.hoang8f.widget.FButton;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.ralnovik.selfies.utils.MainApplication;
import com.ralnovik.selfies.utils.RoundedTransformation;
import com.github.tbouron.shakedetector.library.ShakeDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HomeFragment extends Fragment implements ShakeDetector.OnShakeListener, AdListener {
    // Photo and Ratings
    protected String objectToCompare;
    /**
     * Object ids of other users' snaps still in the draw. NewRate refills it, and isRated removes
     * ids the user has already rated, so an empty list means nothing is left to show.
     * objectToCompare, declared above, holds the id most recently drawn from it.
     */
    protected ArrayList<String> PhotosToRate;
    /**
     * Replaced with a new Random on every isRated call.
     */
    protected Random randomGenerator;
    protected FButton mPostPhoto;
    protected FButton mStatistics;
    protected FButton mStartRandom;
    /**
     * Raw result of the latest Snapped query, kept beside the id list built from it.
     */
    protected List<ParseObject> mRatePhotos;
    // progress dialogue
    SweetAlertDialog pDialogSearch;
    /**
     * Current user as read in onCreateView; the other methods call ParseUser.getCurrentUser()
     * again instead of using this field.
     */
    private ParseUser user;
    // Ads
    private AdView adViewRectangle;
    private TextView adRectangleStatusLabel;
    private RelativeLayout adViewRectangleContainer;
    // Views
    ImageView mPicture;
    TextView mTotalRates;
    ImageView mEditProfile;
    LinearLayout linlaHeaderProgress;
    private RelativeLayout mLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ads
        adViewRectangle = new AdView(getActivity(), "FACEBOOK_PLACEMENT_ID_HOME", AdSize.BANNER_320_50);
        // The fragment itself receives the ad callbacks. Loading begins here, before any view
        // exists, so the same ad view lasts through view re-creation and onCreateView only
        // attaches it.
        adViewRectangle.setAdListener(this);
        adViewRectangle.loadAd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        user = ParseUser.getCurrentUser();

        MainApplication.updateParseInstallation(user);
        // Ads
        adViewRectangleContainer = (RelativeLayout) rootView.findViewById(R.id.adViewContainerRectangle);
        // A view can have only one parent, so this add relies on onDestroyView having removed the
        // ad from the previous container.
        adViewRectangleContainer.addView(adViewRectangle);
        PhotosToRate = new ArrayList<String>();

        // Looked up through the activity rather than rootView, so the id has to exist in the
        // activity's own layout at this point.
        mTotalRates = (TextView) getActivity().findViewById(R.id.totalRates);

        getIntentMessages();

        mLayout = (RelativeLayout) rootView.findViewById(R.id.layout);
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasPhoto();
            }
        });


        // Registers a shake listener that calls hasPhoto, the same as the fragment's own OnShake.
        // Listening is then switched on and off by ShakeDetector.start and stop in the lifecycle
        // methods and around a search.
        ShakeDetector.create(getActivity(), new ShakeDetector.OnShakeListener() {
            @Override
            public void OnShake() {
                hasPhoto();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mPicture must be found before getInfo, which loads the avatar into it. It lives in the
        // activity's layout, not in this fragment's view.
        mPicture = (ImageView) getActivity().findViewById(R.id.profileImageS);
        getInfo();


        // Start Listening to Shakes
        ShakeDetector.start();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Suspend Shake Listener
        ShakeDetector.stop();
    }

    @Override
    public void onDestroy() {
        // The ad view is destroyed and its field cleared before the shake detector is released.
        adViewRectangle.destroy();
        adViewRectangle = null;
        super.onDestroy();
        ShakeDetector.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stopping in both onPause and onStop keeps shakes from starting a search while the screen
        // is not in front; onResume starts listening again.
        ShakeDetector.stop();
    }

    /**
     * Get basic Info
     */
    protected void getInfo() {
        // Reads the profilePicture file again on each resume. Without one, a fixed default avatar
        // address is loaded instead. Either image is resized to 500 by 500, centre-cropped and
        // rounded, and only the uploaded image shows a placeholder while it loads.
        ParseFile userImage = ParseUser.getCurrentUser().getParseFile("profilePicture");
        if (userImage == null) {
            Picasso.with(getActivity())
                    .load("http://materialicious.com/images/empty-avatar.png")
                    .transform(new RoundedTransformation())
                    .resize(500, 500)
                    .centerCrop().into(mPicture);
        } else {
            Picasso.with(getActivity())
                    .load(userImage.getUrl()).transform(new RoundedTransformation()).resize(500, 500).centerCrop().placeholder(R.drawable.avatar_empty).into(mPicture);

        }
    }

    /**
     * Get intent messages
     */

    protected void getIntentMessages() {

    }

    /**
     * Check if there's any snaps posted by the user
     */

    protected void hasPhoto() {
        // Users who have not posted a snap get only an error dialog, and no search runs.
        if (!ParseUser.getCurrentUser().getBoolean("HasSnap")) {
            SweetAlertDialog pDialogNoPic = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
            pDialogNoPic.setTitleText("No Photo ?");
            pDialogNoPic.setContentText("Sorry, But You Have to added at least one snapped photo to start viewing others snaps");
            pDialogNoPic.show();
        } else {
            // Kept in a field because the callbacks in NewRate and isRated dismiss it when the
            // search ends.
            pDialogSearch = new SweetAlertDialog(getActivity(),
                    SweetAlertDialog.PROGRESS_TYPE);
            pDialogSearch.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialogSearch.setTitleText("Finding Some Snaps");
            // The user can cancel the spinner, so each dismissal first checks isShowing.
            pDialogSearch.setCancelable(true);
            pDialogSearch.show();
            NewRate();
        }
    }

    /**
     * get new Rate ( get other user photo)
     */
    protected void NewRate() {
        // disable shake detector
        ShakeDetector.stop();
        // Shake listening stays off while this list query runs; isRated turns it back on.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Snapped");
        // Excludes the user's own snaps by matching senderName against their username.
        query.whereNotEqualTo("senderName", ParseUser.getCurrentUser().getUsername());
        query.orderByDescending("CreatedAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> RatePhotoList, ParseException e) {
                // Home may have been left before the answer came.
                if (!isAdded()) {
                    return;
                }
                // Stop the progress spinner
                if (pDialogSearch.isShowing()) {
                    pDialogSearch.dismiss();
                }
                if (e == null) {
                    mRatePhotos = RatePhotoList;
                    // Each object id goes into both this array and PhotosToRate. PhotosToRate is
                    // emptied before filling so that ids from an earlier search are not drawn
                    // again.
                    String[] ratephotos = new String[mRatePhotos.size()];
                    // clear photo to rate arraylist first
                    PhotosToRate.removeAll(PhotosToRate);
                    // if number photos to rate are above zero
                    if (ratephotos.length > 0) {
                        int i = 0;
                        // populate photos in arraylist
                        for (ParseObject rp : mRatePhotos) {
                            ratephotos[i] = rp.getObjectId();
                            // insert photo to to arraylist
                            PhotosToRate.add(ratephotos[i]);
                            i++;
                        }
                        // check if the photo has been rated before  by the same user
                        isRated();
                    } else {
                        // An empty result means no other user has posted a snap.
                        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                        pDialog.setTitleText("Oops...").setContentText("No more Snaps to View, Check Back Later").show();
                    }

                } else {
                    // A failed query shows the Parse error message and leaves PhotosToRate as it
                    // was.
                    SweetAlertDialog pDialogErr = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                    pDialogErr.setTitleText("Oops...").setContentText(e.getMessage()).show();
                }
            }
        });

    }

    /**
     * check if the photo is rated or not
     */
    protected void isRated() {
        // Each call draws one remaining id uniformly. For example, with 3 ids left, nextInt(3)
        // yields 0, 1 or 2. A draw that is already rated is removed and isRated calls itself, so
        // with 3 ids at most 3 count queries run before a photo opens or the list runs out.
        if (PhotosToRate.size() > 0) {
            randomGenerator = new Random();
            objectToCompare = PhotosToRate.get(randomGenerator.nextInt(PhotosToRate.size()));
            final String candidate = objectToCompare;
            ParseQuery<ParseObject> query = ParseQuery.getQuery("UsersRate");
            query.whereEqualTo("PhotoRated", objectToCompare);
            // A UsersRate row counts as a rating when its PhotoRated is the drawn id and its
            // RaterUser is the current user's object id.
            query.whereEqualTo("RaterUser", ParseUser.getCurrentUser().getObjectId());
            query.countInBackground(new CountCallback() {
                @Override
                public void done(int count, ParseException e) {
                    // Same detachment guard as in NewRate, since this answer can also arrive after
                    // the user has left.
                    if (!isAdded()) {
                        return;
                    }
                    if (e == null) {
                        if (count > 0) {
                            // candidate holds the id this query was made for, even when another
                            // search has started since and changed objectToCompare.
                            int remove = PhotosToRate.indexOf(candidate);
                            // The int index picks List.remove(int), so the entry at that position
                            // is removed; the recursive call then draws from the shorter list.
                            PhotosToRate.remove(remove);
                            // photo was already rated by the same user
                            // check again for other photos
                            isRated();
                        } else {
                            // Photo was not rated before
                            // Load image
                            Intent startRating = new Intent(getActivity(), ViewPhotoActivity.class);
                            // ViewPhotoActivity receives the chosen id under the objectToRate
                            // extra.
                            startRating.putExtra("objectToRate", candidate);
                            startActivity(startRating);
                            if (pDialogSearch.isShowing()) {
                                pDialogSearch.dismiss();
                            }

                        }

                    } else {
                        // On a count error the search stops with the drawn id still in the list.
                        SweetAlertDialog pDialogErr = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                        pDialogErr.setTitleText("Oops...").setContentText(e.getMessage()).show();
                    }
                }

            });
        }else{
            // Reached once every fetched id has been removed as already rated.
            if (pDialogSearch.isShowing()) {
                pDialogSearch.dismiss();
            }
            SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("Oops...").setContentText("No More Snaps to View, Kindly Check Back Later").show();
        }
        // Runs on every call, right after the count query is sent rather than when it answers, and
        // also after the empty-list message.
        ShakeDetector.start();
    }


    @Override
    public void OnShake() {
        // Same action as the listener given to ShakeDetector.create.
        hasPhoto();
    }


    /**
     * AdListener requires these callbacks; ad load results, errors and clicks are not acted on.
     */
    @Override
    public void onError(Ad ad, AdError error) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onDestroyView() {
        // Detaching the ad lets the next onCreateView add the same ad view to its new container,
        // which fails while the ad still has a parent.
        adViewRectangleContainer.removeView(adViewRectangle);
        super.onDestroyView();
    }

}
