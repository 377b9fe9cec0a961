package com.ralnovik.selfies.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ralnovik.selfies.adapters.WallAdapter;
import com.ralnovik.selfies.R;

import java.util.List;

/**
 * Everyone's "Photos" rows, newest first; a tap on one opens its poster's profile.
 */
public class WallFragment extends Fragment {
    protected GridView mGridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mGridView = (GridView) inflater.inflate(R.layout.fragment_wall, container, false);
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Photos");
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> photos, ParseException e) {
                // The wall may have been left before the answer came.
                if (!isAdded()) {
                    return;
                }
                if (e == null) {
                    mGridView.setAdapter(new WallAdapter(getActivity(), photos));
                }
            }
        });
        return mGridView;
    }
}
