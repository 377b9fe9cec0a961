/*
 * Lists the current user's own Snapped objects in a grid, with swipe-to-refresh and a floating
 * button that opens NewPhotoActivity. A refresh counts the user's Snapped rows first. When the
 * count is above zero it hides the empty layout and getUserPhotos loads the rows into a
 * SnappedAdapter; at zero only the empty layout is shown. onResume and the swipe gesture both
 * start a refresh. The banner ad view is built in onCreate, placed in the layout by onCreateView,
 * taken out in onDestroyView and destroyed in onDestroy.
 */
package com.ralnovik.selfies.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.ralnovik.selfies.R;
import com.ralnovik.selfies.activities.NewPhotoActivity;
import com.ralnovik.selfies.adapters.SnappedAdapter;
import com.melnykov.fab.FloatingActionButton;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.List;

public class MySnappedFragment extends Fragment implements AdListener {
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected GridView mGridView;
    /**
     * Snaps from the latest successful fetch, handed to the SnappedAdapter.
     */
    protected List<ParseObject> mPhotos;
    protected LinearLayout emptyLayout;
    /**
     * Progress layout shown during a load that was not started by a swipe.
     */
    protected LinearLayout pl;
    /*Swipe to refresh*/
    protected SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        // A swipe runs the same path as onResume: count, then fetch only if there are snaps.
        public void onRefresh() {
            getMyPhotos();
        }
    };
    // Ads
    private AdView adViewRectangle;
    private TextView adRectangleStatusLabel;
    private RelativeLayout adViewRectangleContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ads
        adViewRectangle = new AdView(getActivity(), "FACEBOOK_PLACEMENT_ID_SNAPPED", AdSize.BANNER_320_50);
        // The ad is created once per fragment instance, so recreated views all reuse this one ad
        // view.
        adViewRectangle.setAdListener(this);

        adViewRectangle.loadAd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_snapped, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.material_purple_200, R.color.material_purple_300, R.color.material_purple_400, R.color.material_purple_500);
        // Ads
        adViewRectangleContainer = (RelativeLayout) rootView.findViewById(R.id.adViewContainerRectangle);
        // Adding works again after a view re-creation only because onDestroyView removed the ad
        // from its earlier parent.
        adViewRectangleContainer.addView(adViewRectangle);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mGridView = (GridView) getActivity().findViewById(R.id.photosGrid);
        FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        // Both views come from the activity's hierarchy rather than rootView. The button is tied
        // to the grid's scrolling.
        fab.attachToListView(mGridView);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open new post intent
                Intent NewPhoto = new Intent(getActivity(), NewPhotoActivity.class);
                startActivity(NewPhoto);

            }
        });
        // Runs on every resume, so a snap made in NewPhotoActivity is listed on return.
        getMyPhotos();
    }

    /**
     * get all snaps made by current user
     */

    protected void getMyPhotos() {

        // Counting first lets a user with no snaps see the empty layout without a full fetch.
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Snapped");
        query.whereEqualTo("senderName", ParseUser.getCurrentUser().getUsername());
        query.orderByDescending("createdAt");
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                // The section may have been left before the answer came.
                if (!isAdded()) {
                    // Drops the answer once the fragment is detached, because getActivity() would
                    // then give no activity for the lookups below.
                    return;
                }
                if (e != null) {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Oops...").setContentText(e.getMessage()).show();
                    // An error stops the swipe spinner and leaves the grid unchanged.
                    mSwipeRefreshLayout.setRefreshing(false);
                } else if (count > 0) {
                    emptyLayout = (LinearLayout) getActivity().findViewById(R.id.emptyLayout);
                    emptyLayout.setVisibility(View.GONE);
                    // The progress layout is shown only when no swipe spinner is already turning.
                    if (!mSwipeRefreshLayout.isRefreshing()) {
                        pl = (LinearLayout) getActivity().findViewById(R.id.pl);
                        pl.setVisibility(View.VISIBLE);
                    }
                    getUserPhotos();
                } else {
                    emptyLayout = (LinearLayout) getActivity().findViewById(R.id.emptyLayout);
                    // No snaps: the empty layout is shown and no fetch runs, so any earlier
                    // adapter stays in the grid.
                    emptyLayout.setVisibility(View.VISIBLE);
                    if (mSwipeRefreshLayout.isRefreshing()) {

                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }


    /**
     * get snaps from database
     */

    protected void getUserPhotos() {
        // Repeats the count's filter, newest first, so the grid shows this user's snaps latest
        // first.
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Snapped");
        query.whereEqualTo("senderName", ParseUser.getCurrentUser().getUsername());
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> messages, ParseException e) {
                // Same detachment guard as the count callback.
                if (!isAdded()) {
                    return;
                }
                if (e == null) {
                    // populate the messages to a simple list
                    mPhotos = messages;

                    // get user names string array
                    String[] usernames = new String[mPhotos.size()];
                    int i = 0;
                    for (ParseObject message : mPhotos) {
                        usernames[i] = message.getString("senderName");
                        i++;

                    }

                    // Each successful load binds a fresh SnappedAdapter to the grid.
                    mGridView = (GridView) getActivity().findViewById(R.id.photosGrid);
                    SnappedAdapter adapter = new SnappedAdapter(getActivity(), mPhotos);
                    mGridView.setAdapter(adapter);

                    pl = (LinearLayout) getActivity().findViewById(R.id.pl);
                    // Hides the progress layout on success; the swipe spinner is stopped only if
                    // it is running.
                    pl.setVisibility(View.GONE);
                    if (mSwipeRefreshLayout.isRefreshing()) {

                        mSwipeRefreshLayout.setRefreshing(false);
                    }


                } else {
                    // On failure both indicators are cleared before the error message shows.
                    pl = (LinearLayout) getActivity().findViewById(R.id.pl);
                    pl.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Oops...").setContentText(e.getMessage()).show();
                }

            }
        });
    }

    //Ads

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
    public void onDestroy() {
        // The ad view is destroyed and dropped only when the fragment itself is destroyed, after
        // onDestroyView has already detached it.
        adViewRectangle.destroy();
        adViewRectangle = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaches the ad so the next onCreateView can add the same view to its new container.
        adViewRectangleContainer.removeView(adViewRectangle);
        super.onDestroyView();
    }
}
