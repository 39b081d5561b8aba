/*
 * Robolectric tests drive the landing screen's grid, its clearing on resume, the prospectus
 * download and the back key, and the prospectus screen it opens. Most tests start from
 * TestSupport.loggedInAgent, which returns a LandingActivity titled with the given name, and check
 * results in MySharedPreference through the application context held in app. Work done off the
 * main thread is awaited with waitUntil, which polls a condition such as the saved video path
 * appearing. The offers and payment tests reuse tapGridItem to click a cell and open the screen it
 * started. Tests that expect a download call storageReady before the landing screen is built.
 */
package com.lanvazo.studentliaison;

import static com.lanvazo.studentliaison.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanvazo.studentliaison.activity.CollegeProfileActivity;
import com.lanvazo.studentliaison.activity.LandingActivity;
import com.lanvazo.studentliaison.activity.PaymentUpdateActivity;
import com.lanvazo.studentliaison.activity.StudentDetailsActivity;
import com.lanvazo.studentliaison.activity.StudentOfferActivity;
import com.lanvazo.studentliaison.common.Constants;
import com.lanvazo.studentliaison.preferences.MySharedPreference;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The landing screen, and the college prospectus it opens. */
@RunWith(RobolectricTestRunner.class)
public class LandingTest {

    /** The stand-in is up before the first screen of this class sends a request. */
    @BeforeClass
    public static void startTheServerStandIn() {
        TestSupport.server();
    }

    /**
     * Every preference read and write in these tests goes through this application context, so the
     * screens and the assertions see the same stored values.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds the cell view at position and passes position as both position and id to
     * performItemClick, which reaches the grid's item listener as a tap would. The Intent the
     * landing screen then started goes to TestSupport.open, which builds that screen, and the
     * caller casts the result to screen's type. Position 0 opens the prospectus, 1 the concessions
     * and 3 the payment list, as the first test asserts.
     */
    static Activity tapGridItem(LandingActivity landing, int position, Class<? extends Activity> screen) {
        GridView grid = landing.findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return TestSupport.open(screen, TestSupport.nextStarted(landing));
    }

    /**
     * Mounted external storage and the write permission are set before the landing screen is
     * built, so the prospectus download has somewhere to write its file.
     */
    private void storageReady() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void theGridShowsFourItemsAndEachOpensItsScreen() {
        LandingActivity landing = TestSupport.loggedInAgent("Kumar");
        // The title is "Hi " followed by the name given to loggedInAgent.
        assertEquals("Hi Kumar", landing.getTitle().toString());

        GridView grid = landing.findViewById(R.id.gridView);
        String[] labels = {"College Prospectus", "Student Concession", "Admission Form", "Payment Status"};
        int[] images = {R.drawable.college_icon, R.drawable.college_offers, R.drawable.form_icon,
                R.drawable.payment_status_icon};
        // Labels and images are checked index by index, so a change in the order of the four cells
        // fails here.
        assertEquals(4, grid.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            assertEquals(labels[i], ((TextView) item.findViewById(R.id.grid_text)).getText().toString());
            ImageView image = item.findViewById(R.id.grid_image);
            // getCreatedFromResId compares each drawable by the resource it was inflated from
            // rather than by its pixels.
            assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        Class<?>[] screens = {CollegeProfileActivity.class, StudentOfferActivity.class,
                StudentDetailsActivity.class, PaymentUpdateActivity.class};
        // Each click must start the screen at the same index as its label, checked through the
        // class name of the next started Intent.
        for (int i = 0; i < 4; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            assertEquals(screens[i].getName(), TestSupport.nextStarted(landing).getComponent().getClassName());
        }
    }

    @Test
    public void resumingClearsTheAdmissionForm() {
        // These values are left over from an earlier form: two text fields and a spinner index.
        MySharedPreference.writeString(app, "student_name", "Left over");
        MySharedPreference.writeString(app, "perman_addr1", "Left over");
        MySharedPreference.writeInteger(app, "spn_category_stud", 2);

        // setup runs create, start and resume, so the clearing on resume has already happened when
        // it returns.
        Robolectric.buildActivity(LandingActivity.class).setup();

        assertNull(MySharedPreference.readString(app, "student_name", null));
        assertNull(MySharedPreference.readString(app, "perman_addr1", null));
        // The spinner index reads as 0, not the default of -1, so the key is written as 0 rather
        // than removed.
        assertEquals(0, MySharedPreference.readInteger(app, "spn_category_stud", -1));
    }

    @Test
    public void withStorageGrantedTheProspectusIsFetchedAndItsVideoPlays() throws Exception {
        storageReady();
        LandingActivity landing = TestSupport.loggedInAgent("Lakshmi");

        // The download runs in the background, and the test takes the saved video path as the sign
        // that the fetch has ended.
        waitUntil(() -> MySharedPreference.readString(app, "video_file_path", null) != null);
        String videoPath = MySharedPreference.readString(app, "video_file_path", null);
        assertEquals(Constants.VIDEO_FILE_PATH + "college.mp4", videoPath);
        // The written file has the same byte count as the local college.mp4, which shows the whole
        // body was saved.
        assertEquals(Files.size(Paths.get("stubs/college.mp4")), new File(videoPath).length());
        // The profile's modified date is stored as well, and the next test relies on it to skip a
        // second download.
        assertEquals("2026-12-01 10:00:00", MySharedPreference.readString(app, "profile_modify_date", null));
        String content = MySharedPreference.readString(app, "profile_content", null);
        assertTrue(content.contains("College"));

        CollegeProfileActivity profile = (CollegeProfileActivity) tapGridItem(landing, 0, CollegeProfileActivity.class);
        WebView web = profile.findViewById(R.id.web_college_details);
        // The prospectus screen loads the saved content into the WebView unchanged, as data with a
        // base URL.
        assertEquals(content, shadowOf(web).getLastLoadDataWithBaseURL().data);
        ShadowVideoView video = shadowOf((VideoView) profile.findViewById(R.id.vv_display_video));
        assertEquals(videoPath, video.getVideoPath());
        // The video at the saved path is started as soon as the screen opens.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        profile.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void aProfileWithTheSameModifiedDateDownloadsNothing() {
        storageReady();
        TestSupport.loggedInAgent("Gopal");
        waitUntil(() -> MySharedPreference.readString(app, "video_file_path", null) != null);
        File video = new File(MySharedPreference.readString(app, "video_file_path", null));
        // The test deletes the file, marks the content and clears the path, so a new download
        // would both recreate the file and overwrite "kept".
        assertTrue(video.delete());
        MySharedPreference.writeString(app, "profile_content", "kept");
        MySharedPreference.writeString(app, "video_file_path", null);

        // A second landing screen meets a profile with the same modified date, so it should fetch
        // nothing.
        Robolectric.buildActivity(LandingActivity.class).setup();
        // No event marks that nothing happened, so the test waits a fixed 1.5 seconds by the wall
        // clock for any download to show.
        long until = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > until);

        assertFalse(video.exists());
        assertEquals("kept", MySharedPreference.readString(app, "profile_content", null));
    }

    @Test
    public void withoutAVideoTheProspectusVideoStaysIdle() {
        // a "#" or "%" in the page is the page's own text, not part of an address
        String saved = "<p style=\"color:#336\">Saved: 100% placement</p>";
        // Only the content is saved, with no video path.
        MySharedPreference.writeString(app, "profile_content", saved);
        CollegeProfileActivity profile = Robolectric.buildActivity(CollegeProfileActivity.class).setup().get();

        assertEquals(saved, shadowOf((WebView) profile.findViewById(R.id.web_college_details))
                .getLastLoadDataWithBaseURL().data);
        ShadowVideoView video = shadowOf((VideoView) profile.findViewById(R.id.vv_display_video));
        assertNull(video.getVideoPath());
        // The state stays -1 rather than START: with no path set, no playback was started.
        assertEquals(-1, video.getCurrentVideoState());
    }

    @Test
    public void backOnceWarnsAndTwiceLeaves() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // The first back press only shows the back_exit toast and keeps the screen. A second press
        // right after it finishes the screen.
        landing.onBackPressed();
        assertEquals(app.getString(R.string.back_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(landing.isFinishing());
        landing.onBackPressed();
        assertTrue(landing.isFinishing());
    }
}
