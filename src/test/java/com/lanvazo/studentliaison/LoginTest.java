/*
 * Robolectric tests cover the login screen's checks and replies, and what a service request does
 * when the saved session has expired. login types into the email and password fields and taps the
 * login button, then returns the screen so its field errors or next Intent can be checked. A good
 * login is judged by the stored preferences and the landing title, a refused one by the message
 * TestSupport.dialogMessage reports. expiredSession registers an agent, then stores a chosen
 * password and a session id the server will not accept, so the last tests run the login-again path
 * with a matching or a refused password.
 */
package com.lanvazo.studentliaison;

import static com.lanvazo.studentliaison.TestSupport.dialogMessage;
import static com.lanvazo.studentliaison.TestSupport.nextStarted;
import static com.lanvazo.studentliaison.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lanvazo.studentliaison.activity.LandingActivity;
import com.lanvazo.studentliaison.activity.LoginActivity;
import com.lanvazo.studentliaison.activity.RegisterActivity;
import com.lanvazo.studentliaison.activity.StudentOfferActivity;
import com.lanvazo.studentliaison.model.RestSingleResponseDto;
import com.lanvazo.studentliaison.preferences.MySharedPreference;
import com.lanvazo.studentliaison.services.StudentServices;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login, and a request that meets an expired session. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** The stand-in is up before the first screen of this class sends a request. */
    @BeforeClass
    public static void startTheServerStandIn() {
        TestSupport.server();
    }

    private final Context app = RuntimeEnvironment.getApplication();

    private LoginActivity login(String email, String password) {
        // setup brings the screen to resumed before typing, so the click runs the screen's own
        // validation and then any request.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_email)).setText(email);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    private CharSequence error(LoginActivity login, int field) {
        // The field's error text is null when validation passed that field.
        return ((EditText) login.findViewById(field)).getError();
    }

    @Test
    public void loginStoresTheAgentAndGreetsOnLanding() {
        // A fresh email for each test keeps the registrations on the shared server from clashing.
        String email = TestSupport.newEmail();
        TestSupport.register("Priya", email, "secret1");

        LoginActivity login = login(email, "secret1");
        LandingActivity landing = TestSupport.open(LandingActivity.class, nextStarted(login));

        // The login screen finishes itself after it starts the landing screen.
        assertTrue(login.isFinishing());
        assertEquals("Hi Priya", landing.getTitle().toString());
        // A good login saves the flag, a non-zero user id, a non-empty session id and the typed
        // password. The stored password is what the login-again path uses later.
        assertTrue(MySharedPreference.readBoolean(app, "is_logged_in", false));
        assertNotEquals(0, MySharedPreference.readInteger(app, "user_id", 0));
        assertTrue(MySharedPreference.readString(app, "session_id", "").length() > 0);
        assertEquals("secret1", MySharedPreference.readString(app, "agent_password", null));
    }

    @Test
    public void fieldsAreCheckedBeforeAnyRequest() {
        // The errors come in this order: a blank email, then a malformed email, then a password of
        // only spaces. The last one shows that spaces count as empty.
        LoginActivity login = login("", "secret1");
        assertEquals(app.getString(R.string.err_enter_email), error(login, R.id.edt_email));

        login = login("not-an-email", "secret1");
        assertEquals(app.getString(R.string.err_invalid_email), error(login, R.id.edt_email));

        login = login("someone@example.com", "  ");
        assertEquals(app.getString(R.string.err_enter_password), error(login, R.id.edt_password));
        // No email was stored, so none of the three attempts got past validation.
        assertNull(MySharedPreference.readString(app, "agent_mail_login", null));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        String email = TestSupport.newEmail();
        TestSupport.register("Ravi", email, "secret1");

        LoginActivity login = login(email, "wrong");

        // The text comes from the server's reply, not from a string resource.
        assertEquals("Invalid email or password", dialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login sets no flag and stores no password.
        assertTrue(!MySharedPreference.readBoolean(app, "is_logged_in", false));
        assertNull(MySharedPreference.readString(app, "agent_password", null));
    }

    @Test
    public void anUnreachableServerShowsCheckInternet() {
        // withServerDown runs the block while requests cannot reach the server, and the screen
        // shows err_check_internet for that failure.
        TestSupport.withServerDown(() -> {
            login("someone@example.com", "secret1");
            assertEquals(app.getString(R.string.err_check_internet), dialogMessage());
        });
    }

    @Test
    public void signUpOpensRegistration() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_signup).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** A registered agent whose stored session has expired, with the given password stored. */
    private void expiredSession(String storedPassword) {
        String email = TestSupport.newEmail();
        TestSupport.register("Anita", email, "secret1");
        // The stored email and password are what the login-again sends. The session id is swapped
        // for one the server rejects.
        MySharedPreference.writeString(app, "agent_mail_login", email);
        MySharedPreference.writeString(app, "agent_password", storedPassword);
        MySharedPreference.writeString(app, "session_id", "expired-session");
    }

    @Test
    public void anExpiredSessionLogsInAgainAndRepeatsTheRequest() {
        expiredSession("secret1");

        // Building the offers screen sends its request with the expired session.
        StudentOfferActivity offers = Robolectric.buildActivity(StudentOfferActivity.class).setup().get();
        RecyclerView list = offers.findViewById(R.id.recycler_view);

        // Three offers arrive only if the request was repeated after a new login. The saved
        // session id must also have changed.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertNotEquals("expired-session", MySharedPreference.readString(app, "session_id", null));
    }

    @Test
    public void twoRequestsThatMeetAnExpiredSessionEachGetTheirOwnReply() {
        expiredSession("secret1");
        AtomicReference<RestSingleResponseDto> offers = new AtomicReference<>();
        AtomicReference<RestSingleResponseDto> courses = new AtomicReference<>();

        // Two requests go out back to back with the same expired session. Each callback must get
        // the reply to its own request, told apart by the code in its JSON.
        new StudentServices().getStudentOffers(app, offers::set);
        new StudentServices().getCourseDetails(app, courses::set);

        waitUntil(() -> offers.get() != null && courses.get() != null);
        assertEquals("10122", offers.get().getResponseJson().optString("code"));
        assertEquals("10100", courses.get().getResponseJson().optString("code"));
    }

    @Test
    public void aLoginAgainThatIsRefusedStillAnswersTheRequest() {
        // The stored password no longer matches the registered one, so the login-again is refused.
        expiredSession("changed-since");
        AtomicReference<RestSingleResponseDto> offers = new AtomicReference<>();

        new StudentServices().getStudentOffers(app, offers::set);

        waitUntil(() -> offers.get() != null);
        // The callback is still called, with code 400, instead of waiting forever.
        assertEquals(400, offers.get().getCode());
    }
}
