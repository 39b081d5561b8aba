/*
 * Shows a full-screen splash for one second, then opens LandingActivity if the "is_logged_in"
 * preference is true and LoginActivity otherwise, and finishes itself. The delay is posted on a
 * handler each time the activity resumes and cancelled when it pauses, so leaving the screen early
 * stops the launch and coming back starts a new one-second wait.
 */
package com.lanvazo.studentliaison.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.lanvazo.studentliaison.R;
import com.lanvazo.studentliaison.preferences.MySharedPreference;

public class SplashActivity extends AppCompatActivity {

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, because Android rejects requestWindowFeature once content
        // has been added.
        showFullScreen();

        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; onPause cancels a launch still waiting, so only one is pending.
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null token removes every pending callback and message on this handler, including the
        // delayed launch.
        handler.removeCallbacksAndMessages(null);
    }

    // Method to show full screen
    private void showFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void init() {
        // One second, turned into 1000 ms in the postDelayed call below.
        int secondsDelayed = 1;
        handler.postDelayed(new Runnable() {
            public void run() {
                // Read when the delay ends, not when it is posted; a missing value counts as
                // logged out.
                boolean isLoggedIn = MySharedPreference.readBoolean(SplashActivity.this, "is_logged_in", false);

                if(isLoggedIn) {
                    // Start home activity
                    Intent intentLanding = new Intent(SplashActivity.this, LandingActivity.class);
                    startActivity(intentLanding);
                    // close splash activity
                    finish();
                } else {

                    // Start login activity
                    Intent intentLogin = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intentLogin);
                    // close splash activity
                    finish();
                }
            }
        }, secondsDelayed * 1000L);
    }
}
