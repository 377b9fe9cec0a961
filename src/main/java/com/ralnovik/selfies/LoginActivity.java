package com.ralnovik.selfies;

import com.parse.ui.ParseLoginDispatchActivity;

/**
 * Login screen for Selfies using Parse login.
 */
public class LoginActivity extends ParseLoginDispatchActivity {

  @Override
  protected Class<?> getTargetClass() {
    // The dispatch activity opens this class once a user is signed in.
    return MainActivity.class;
  }
}
