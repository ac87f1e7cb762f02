/*
 * Hosts the sign-in fragment in one container and lets other screens trigger a sign-in through it.
 */
package com.jalralor.showcase.ui1.planner.authenricate;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;

/**
 * Full-screen planner sign-in; registration replaces the sign-in in the same container. Returns
 * RESULT_OK once the user is signed in.
 */
public class v6MyPlannerActivity extends AppCompatActivity {

    private v6MyPlannerLoginFragment loginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v6_my_planner);
        // The first creation adds the fragment and commits synchronously, so loginFragment is
        // attached before onCreate returns.
        if (savedInstanceState == null) {
            loginFragment = new v6MyPlannerLoginFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, loginFragment, LOGIN_TAG)
                    .commitNow();
        } else {
            // After recreation the fragment manager has restored the fragment, so it is looked up
            // by tag instead of being added twice.
            loginFragment = (v6MyPlannerLoginFragment) getSupportFragmentManager().findFragmentByTag(LOGIN_TAG);
        }
    }

    public void login(String email, String password) {
        // Pops the top back-stack entry at once, before the credentials are handed to the sign-in
        // fragment.
        getSupportFragmentManager().popBackStackImmediate();
        loginFragment.login(email, password);
    }

    private static final String LOGIN_TAG = "v6MyPlannerLoginFragment";
}
