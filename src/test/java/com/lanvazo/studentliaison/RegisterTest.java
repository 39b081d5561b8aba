package com.lanvazo.studentliaison;

import static com.lanvazo.studentliaison.TestSupport.dialogMessage;
import static com.lanvazo.studentliaison.TestSupport.nextStarted;
import static com.lanvazo.studentliaison.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanvazo.studentliaison.activity.LandingActivity;
import com.lanvazo.studentliaison.activity.RegisterActivity;
import com.lanvazo.studentliaison.preferences.MySharedPreference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Registration, from the server's lists to the agent's first login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /** The stand-in is up before the first screen of this class sends a request. */
    @BeforeClass
    public static void startTheServerStandIn() {
        // The return value is unused; calling any static member of TestSupport runs its static
        // initializer, which starts the server on the port taken from the college.base.url
        // property.
        TestSupport.server();
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private RegisterActivity register;

    /**
     * The activity is stored in the register field before setup runs, so that the spinner and
     * field helpers and withEveryReply all work on this instance. Setup runs inside
     * withEveryReply, so the list requests the screen sends when it starts are waited for.
     */
    private RegisterActivity openLoaded() {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class);
        register = controller.get();
        TestSupport.withEveryReply(register, controller::setup);
        // This second wait checks the spinners themselves, so each test starts with both the city
        // list and the category list filled.
        waitUntil(() -> spinner(R.id.spn_agent_city).getCount() > 0 && spinner(R.id.spn_agent_category).getCount() > 0);
        return register;
    }

    private Spinner spinner(int id) {
        return register.findViewById(id);
    }

    private EditText field(int id) {
        return register.findViewById(id);
    }

    /**
     * Every call overwrites all six fields and the terms box before clicking. Field errors left by
     * earlier calls stay set, which is why the loop below clears them.
     */
    private void fill(String name, String email, String mobile, String password, String address, String pincode,
            boolean terms) {
        field(R.id.edt_name).setText(name);
        field(R.id.edt_reg_email).setText(email);
        field(R.id.edt_mobile).setText(mobile);
        field(R.id.edt_reg_password).setText(password);
        field(R.id.edt_agent_addr_1).setText(address);
        field(R.id.edt_agent_pincode).setText(pincode);
        ((CheckBox) register.findViewById(R.id.reg_checkbox)).setChecked(terms);
        register.findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void aNewAgentRegistersThroughTheCascadeAndLandsLoggedIn() {
        openLoaded();
        assertEquals("India", spinner(R.id.country_agent_spinner).getSelectedItem());
        assertEquals("Tamil Nadu", spinner(R.id.states_agent_spinner).getSelectedItem());
        assertEquals("Chennai", spinner(R.id.spn_agent_city).getSelectedItem());
        assertEquals(3, spinner(R.id.spn_agent_category).getCount());

        // Choosing the second country starts a state request, and then a city request for the
        // first state. withEveryReply waits for both replies before the asserts read the spinners.
        TestSupport.withEveryReply(register, () -> spinner(R.id.country_agent_spinner).setSelection(1));
        assertEquals("Bagmati", spinner(R.id.states_agent_spinner).getSelectedItem());
        assertEquals("Kathmandu", spinner(R.id.spn_agent_city).getSelectedItem());
        // Changing only the state reloads only the cities of the chosen state.
        TestSupport.withEveryReply(register, () -> spinner(R.id.states_agent_spinner).setSelection(1));
        assertEquals("Pokhara", spinner(R.id.spn_agent_city).getSelectedItem());

        String email = TestSupport.newEmail();
        // A pincode of 44600 has five digits and is refused before any request is sent. The second
        // fill below then sends the same unused email with six digits.
        fill("Meena", email, "9876543210", "secret1", "2 Lake Road", "44600", true);
        // the pincode must have six digits
        assertEquals(app.getString(R.string.err_invalid_pin), field(R.id.edt_agent_pincode).getError());
        fill("Meena", email, "9876543210", "secret1", "2 Lake Road", "446001", true);

        // open asserts that the started intent names LandingActivity, then builds that screen. The
        // registration screen is expected to finish itself.
        TestSupport.open(LandingActivity.class, nextStarted(register));
        assertTrue(register.isFinishing());
        // After registering, the app must have logged in: it stores the name, sets the login flag
        // and keeps a non-empty session id.
        assertEquals("Meena", MySharedPreference.readString(app, "agent_name", null));
        assertTrue(MySharedPreference.readBoolean(app, "is_logged_in", false));
        assertTrue(MySharedPreference.readString(app, "session_id", "").length() > 0);
    }

    @Test
    public void eachCheckFlagsItsField() {
        openLoaded();
        String email = TestSupport.newEmail();
        // Each row holds the field id, the expected error string id, then name, email, mobile,
        // password, address and pincode. Only one value in each row is bad; for example, "a@b"
        // fails the email format check.
        Object[][] cases = {
                {R.id.edt_name, R.string.err_enter_name, "", email, "98765", "pw", "addr", "600001"},
                {R.id.edt_reg_email, R.string.err_enter_email, "A", "", "98765", "pw", "addr", "600001"},
                {R.id.edt_reg_email, R.string.err_invalid_email, "A", "a@b", "98765", "pw", "addr", "600001"},
                {R.id.edt_mobile, R.string.err_enter_mobile, "A", email, "", "pw", "addr", "600001"},
                {R.id.edt_reg_password, R.string.err_enter_password, "A", email, "98765", "", "addr", "600001"},
                {R.id.edt_agent_addr_1, R.string.err_enter_address1, "A", email, "98765", "pw", "", "600001"},
                {R.id.edt_agent_pincode, R.string.err_enter_pincode, "A", email, "98765", "pw", "addr", ""},
        };
        for (Object[] c : cases) {
            // The error is cleared first, so an error left by an earlier row cannot make the
            // assertion pass. The two email rows share one field.
            field((Integer) c[0]).setError(null);
            fill((String) c[2], (String) c[3], (String) c[4], (String) c[5], (String) c[6], (String) c[7], true);
            assertEquals(app.getString((Integer) c[1]), field((Integer) c[0]).getError());
        }

        // All fields are valid here, but the terms box is unticked, so the screen shows a toast
        // and starts no activity.
        fill("A", email, "98765", "pw", "addr", "600001", false);
        assertEquals("Check the terms and condition", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void theEyeButtonMasksAndUnmasksThePassword() {
        // This screen's lists are not awaited, since toggling the password needs no server reply.
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.show_password).performClick();
        assertTrue(field(R.id.edt_reg_password).getTransformationMethod() instanceof PasswordTransformationMethod);
        register.findViewById(R.id.show_password).performClick();
        assertNull(field(R.id.edt_reg_password).getTransformationMethod());
    }

    @Test
    public void anEmailAlreadyRegisteredShowsTheServersText() {
        String email = TestSupport.newEmail();
        TestSupport.register("First", email, "secret1");
        openLoaded();

        fill("Second", email, "9876543210", "secret2", "3 Hill Road", "600002", true);

        assertEquals("Email already registered", dialogMessage());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void registerBeforeTheListsHaveLoadedAsksForThem() {
        // While nothing answers at the server's address, the country, city and category lists
        // never load. A form that is otherwise valid then gives the err_select_lists toast instead
        // of a request.
        TestSupport.withServerDown(() -> {
            register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            fill("Meena", TestSupport.newEmail(), "9876543210", "secret1", "2 Lake Road", "446001", true);
            assertEquals(app.getString(R.string.err_select_lists), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(register).getNextStartedActivity());
        });
    }
}
