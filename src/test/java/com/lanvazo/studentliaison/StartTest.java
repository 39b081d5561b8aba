/*
 * Starts the activity that the manifest names as launcher, using the package manager's launch
 * intent, then moves the main looper's clock forward. It checks that the splash screen starts
 * nothing before its one-second delay, then finishes and opens either the login screen or, if the
 * is_logged_in preference is true, the landing screen. The last test pauses and resumes the splash
 * screen within the delay and checks that exactly one login screen is started.
 */
package com.lanvazo.studentliaison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanvazo.studentliaison.activity.LandingActivity;
import com.lanvazo.studentliaison.activity.LoginActivity;
import com.lanvazo.studentliaison.activity.SplashActivity;
import com.lanvazo.studentliaison.preferences.MySharedPreference;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The manifest's launcher waits a second, then opens login or, logged in, landing. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The stand-in is up before the first screen of this class sends a request. */
    @BeforeClass
    public static void startTheServerStandIn() {
        TestSupport.server();
    }

    /**
     * The launcher class is looked up by name from the launch intent, so the test follows whatever
     * activity the manifest declares.
     */
    private Intent startFromLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // idleFor moves Robolectric's main-looper clock forward by one second and runs every
        // delayed task that falls due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensLoginAfterItsDelay() throws Exception {
        assertEquals(LoginActivity.class.getName(), startFromLauncher().getComponent().getClassName());
    }

    @Test
    public void splashOpensLandingWhenLoggedIn() throws Exception {
        // The flag is written before the launch, so the splash screen sees it when its delay ends.
        MySharedPreference.writeBoolean(RuntimeEnvironment.getApplication(), "is_logged_in", true);
        assertEquals(LandingActivity.class.getName(), startFromLauncher().getComponent().getClassName());
    }

    @Test
    public void aSplashLeftAndResumedWithinItsSecondOpensOneScreen() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Pausing and resuming within the second must not queue a second start. After two seconds,
        // one login intent is expected, and the next read is null.
        splash.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
    }
}
