package com.ralnovik.selfies;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.parse.ParseUser;
import com.ralnovik.selfies.activities.EditProfile;
import com.ralnovik.selfies.fragments.HomeFragment;
import com.ralnovik.selfies.fragments.MyPhotosFragment;
import com.ralnovik.selfies.fragments.MySnappedFragment;
import com.ralnovik.selfies.fragments.WallFragment;

/**
 * Hosts one section at a time, switched from the action bar. A user whose profile is not yet
 * completed is sent to EditProfile first.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ParseUser.getCurrentUser().getBoolean("completed")) {
            Intent complete = new Intent(this, EditProfile.class);
            complete.putExtra("COMPLETE", true);
            startActivity(complete);
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home:
                show(new HomeFragment());
                return true;
            case R.id.action_photos:
                show(new MyPhotosFragment());
                return true;
            case R.id.action_snaps:
                show(new MySnappedFragment());
                return true;
            case R.id.action_wall:
                show(new WallFragment());
                return true;
            case R.id.action_edit_profile:
                startActivity(new Intent(this, EditProfile.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // The leaving section is destroyed before the entering one is added: the sections look up
    // views in the activity and share one ShakeDetector.
    private void show(Fragment section) {
        Fragment leaving = getFragmentManager().findFragmentById(R.id.container);
        if (leaving != null) {
            getFragmentManager().beginTransaction().remove(leaving).commit();
            getFragmentManager().executePendingTransactions();
        }
        getFragmentManager().beginTransaction().add(R.id.container, section).commit();
    }
}
