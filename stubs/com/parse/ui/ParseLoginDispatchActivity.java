// Stand-in for the Parse login UI library's dispatch activity, which is not served: it sends a
// signed-in user on to getTargetClass(); the sign-in screens themselves are not rebuilt, so with
// nobody signed in it just finishes.
package com.parse.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.parse.ParseUser;

public abstract class ParseLoginDispatchActivity extends Activity {

    protected abstract Class<?> getTargetClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With nobody signed in, the library's dispatch activity opens its login screen for a
        // result and goes on to the target after a successful sign-in; this stub has no such step.
        if (ParseUser.getCurrentUser() != null) {
            startActivity(new Intent(this, getTargetClass()));
        }
        finish();
    }
}
