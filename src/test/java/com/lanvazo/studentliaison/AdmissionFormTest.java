/*
 * Drives the admission form under Robolectric one screen at a time. Each test fills fields, taps
 * buttons by label and passes the next started intent to TestSupport.open. It then reads back the
 * admission that the test server recorded under its register number. Steps hand values to one
 * another through shared preferences and the static photo string, so tests depend on preference
 * keys such as cutoff_marks and late_overall. Several tests skip screens by calling the
 * StudentServices save methods directly. Server replies are awaited with waitUntil or
 * withEveryReply before anything is asserted.
 */
package com.lanvazo.studentliaison;

import static com.lanvazo.studentliaison.TestSupport.click;
import static com.lanvazo.studentliaison.TestSupport.dialogMessage;
import static com.lanvazo.studentliaison.TestSupport.nextStarted;
import static com.lanvazo.studentliaison.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanvazo.studentliaison.activity.AcademicDetailsActivity;
import com.lanvazo.studentliaison.activity.BookingDetailsActivity;
import com.lanvazo.studentliaison.activity.ContactDetailsActivity;
import com.lanvazo.studentliaison.activity.CropImageActivity;
import com.lanvazo.studentliaison.activity.LandingActivity;
import com.lanvazo.studentliaison.activity.StudentDetailsActivity;
import com.lanvazo.studentliaison.common.Constants;
import com.lanvazo.studentliaison.preferences.MySharedPreference;
import com.lanvazo.studentliaison.services.StudentServices;

import java.io.FileInputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The four steps of the admission form and its submission. */
@RunWith(RobolectricTestRunner.class)
public class AdmissionFormTest {

    /** The stand-in is up before the first screen of this class sends a request. */
    @BeforeClass
    public static void startTheServerStandIn() {
        TestSupport.server();
    }

    /**
     * The application context, used for string resources, preferences and the content resolver
     * shadow.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void noPhotoYet() {
        // The photo string is static and outlives each test, so resetting it stops one test's
        // photo from satisfying another test's length check.
        Constants.STUDENT_PROFILE_IMG = "";
    }

    /**
     * Casts to TextView, so it reads EditText fields and labels alike.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Setting the text is enough to make step 3 recompute its labels, as the cutoff assertions
     * show.
     */
    static void type(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    /**
     * The generic findViewById lets the result be returned as a Spinner without a cast.
     */
    static Spinner spinner(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /** Selects a spinner item and waits for the screen to hear of it and for every reply it asked for. */
    static void select(Activity screen, int id, int position) {
        TestSupport.withEveryReply(screen, () -> spinner(screen, id).setSelection(position));
    }

    static void pickDate(Activity screen, int field, int year, int month, int day) {
        // Clicking the field opens the screen's date dialog, which is then taken to be the latest
        // dialog.
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 4 is May and shows as 05 in the saved text.
        picker.updateDate(year, month, day);
        // Only the positive button delivers the chosen date to the screen's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void chooseFromList(int which) {
        // The photo source chooser is an AlertDialog list; in these tests index 0 is the camera
        // and index 1 the gallery.
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a row view, so one is built from the adapter for that index.
        options.performItemClick(options.getAdapter().getView(which, null, options), which, which);
    }

    /** Step 1 with its category list loaded and the fields every test here fills. */
    private StudentDetailsActivity studentDetails(StudentDetailsActivity step1, String registerNumber) {
        // Three category entries means the server reply has arrived; selecting earlier would pick
        // from an empty list.
        waitUntil(() -> spinner(step1, R.id.spn_catagory_type).getCount() == 3);
        type(step1, R.id.edt_applicant_name, "Arun Kumar");
        type(step1, R.id.edt_register_number, registerNumber);
        type(step1, R.id.edt_applicant_guardian, "Kumar");
        pickDate(step1, R.id.edt_date_of_birth, 2005, 4, 17);
        // Positions 1, 2, 1, 1 and 1 give Female, Christian, BC, Counselling and Hosteller in the
        // assertions, and category position 1 is sent as id 2.
        select(step1, R.id.spn_gender, 1);
        select(step1, R.id.spn_religion_type, 2);
        select(step1, R.id.spn_community_list, 1);
        select(step1, R.id.spn_admission_type, 1);
        select(step1, R.id.spn_student_type, 1);
        select(step1, R.id.spn_catagory_type, 1);
        type(step1, R.id.edt_remarks, "Needs hostel");
        return step1;
    }

    private ContactDetailsActivity contactDetails(ContactDetailsActivity step2) {
        // Two cities in each list shows that the permanent and the communication lists have both
        // loaded.
        waitUntil(() -> spinner(step2, R.id.spn_permanent_city).getCount() == 2
                && spinner(step2, R.id.spn_comm_city).getCount() == 2);
        type(step2, R.id.edt_permanent_addr_1, "12 Gandhi Street");
        type(step2, R.id.edt_country_name, "India");
        type(step2, R.id.edt_pincode, "600001");
        type(step2, R.id.edt_mobile_no, "9876543210");
        type(step2, R.id.edt_email_id, "arun@example.com");
        return step2;
    }

    /**
     * Fills expected marks and maxima for a fresher. The maxima travel as the request's Obtained
     * values, which is why totalMarksObtained is asserted as 1200. These figures give a cutoff of
     * 190/2 + 180/4 + 170/4 = 182.5 and a percentage of 1050 × 100 / 1200 = 87.5.
     */
    private void fresherMarks(AcademicDetailsActivity step3) {
        type(step3, R.id.edt_language_expected, "180");
        type(step3, R.id.edt_english_expected, "170");
        type(step3, R.id.edt_maths_expected, "190");
        type(step3, R.id.edt_maths_max, "200");
        type(step3, R.id.edt_physics_expected, "180");
        type(step3, R.id.edt_physics_max, "200");
        type(step3, R.id.edt_chemistry_expected, "170");
        type(step3, R.id.edt_chemistry_max, "200");
        type(step3, R.id.edt_cs_biology_expected, "160");
        type(step3, R.id.edt_total_expected, "1050");
        type(step3, R.id.edt_total_max, "1200");
    }

    private BookingDetailsActivity bookAndSubmit(BookingDetailsActivity step4) {
        // Payment terms position 1 becomes Two Installments, and status position 0 becomes
        // Pending.
        type(step4, R.id.edt_advance_amt, "25000");
        select(step4, R.id.spn_payment_terms, 1);
        type(step4, R.id.edt_pay_bank, "State Bank");
        // Month index 0 is January, sent as 01.
        pickDate(step4, R.id.edt_pay_date, 2027, 0, 15);
        select(step4, R.id.spn_payment_status, 0);
        // Submit sends the whole admission; the success dialog confirms the server accepted it
        // before the test reads it back.
        click(step4, "Submit");
        assertEquals(app.getString(R.string.student_added), dialogMessage());
        return step4;
    }

    @Test
    public void aFresherIsAdmittedThroughTheFourSteps() throws Exception {
        // Step 1 is reached from the landing grid's third cell.
        LandingActivity landing = TestSupport.loggedInAgent("Suresh");
        StudentDetailsActivity step1 = (StudentDetailsActivity) LandingTest.tapGridItem(landing, 2,
                StudentDetailsActivity.class);
        // A per-run register number keeps this admission apart from any other that the shared
        // server holds.
        String registerNumber = "FR" + System.nanoTime();
        studentDetails(step1, registerNumber);

        // the photo from the gallery, through the crop screen
        step1.findViewById(R.id.iv_upload_pic).performClick();
        // The gallery option, which goes through the crop screen.
        chooseFromList(1);
        // The crop screen is opened by hand with the intent step 1 asked for, because Robolectric
        // does not start it.
        Intent cropIntent = shadowOf(step1).getNextStartedActivityForResult().intent;
        CropImageActivity crop = TestSupport.open(CropImageActivity.class, cropIntent);
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/1");
        // The picker's result URI is backed by a real PNG from the app's resources, so decoding
        // and cropping run on actual pixels.
        shadowOf(app.getContentResolver()).registerInputStream(picture,
                new FileInputStream("src/main/res/drawable/college_icon.png"));
        // Delivering the result runs the decode, crop and encode path before this call returns.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String photo = Constants.STUDENT_PROFILE_IMG;
        assertTrue(photo.length() > 0);
        // The result carries no data, so the bitmap step 1 then shows comes from what the crop
        // screen stored.
        shadowOf(step1).receiveResult(cropIntent, Activity.RESULT_OK, null);
        assertTrue(((ImageView) step1.findViewById(R.id.iv_upload_pic)).getDrawable() instanceof BitmapDrawable);

        click(step1, "Next");
        ContactDetailsActivity step2 = contactDetails(TestSupport.open(ContactDetailsActivity.class,
                nextStarted(step1)));
        // Moving forward finishes the previous step, so going back relies on the Previous buttons.
        assertTrue(step1.isFinishing());
        ((android.widget.CheckBox) step2.findViewById(R.id.checkbox_same_addr)).setChecked(true);
        assertEquals("12 Gandhi Street", text(step2, R.id.edt_communication_addr_1));
        assertEquals("600001", text(step2, R.id.edt_comm_pincode));

        click(step2, "Next");
        AcademicDetailsActivity step3 = TestSupport.open(AcademicDetailsActivity.class, nextStarted(step2));
        // Three course entries means the course list reply is in.
        waitUntil(() -> spinner(step3, R.id.spn_course_expected).getCount() == 3);
        type(step3, R.id.edt_institude_name, "Govt Higher Secondary School");
        pickDate(step3, R.id.edt_year_passing, 2023, 4, 30);
        select(step3, R.id.spn_select_board, 1);
        select(step3, R.id.spn_course_expected, 1);
        fresherMarks(step3);
        // The labels update as marks are typed, before Next is pressed.
        assertEquals("CutOff Marks : 182.5", text(step3, R.id.tv_stud_cutoff));
        assertEquals("Overall Percentage : 87.5", text(step3, R.id.tv_stud_percentage));

        click(step3, "Next");
        bookAndSubmit(TestSupport.open(BookingDetailsActivity.class, nextStarted(step3)));

        // The recorded request body is looked up by register number and compared key by key.
        JsonObject sent = TestSupport.server().admission(registerNumber);
        assertEquals("Arun Kumar", sent.get("name").getAsString());
        assertEquals("Kumar", sent.get("guardian").getAsString());
        // Father was never selected; it is the default guardian type.
        assertEquals("Father", sent.get("guardianRelationType").getAsString());
        assertEquals("17/05/2005", sent.get("dob").getAsString());
        assertEquals("Female", sent.get("gender").getAsString());
        assertEquals("Christian", sent.get("religion").getAsString());
        assertEquals("Hosteller", sent.get("studentStayingType").getAsString());
        assertEquals(2, sent.get("categoryId").getAsInt());
        assertEquals(photo, sent.get("file").getAsString());
        String address = "12 Gandhi Street\n\nIndia\nTamil Nadu\nChennai\n600001\n";
        assertEquals(address, sent.get("permanentAddress").getAsString());
        // Equal because the same-address box copied every part.
        assertEquals(address, sent.get("communicationAddress").getAsString());
        assertEquals("9876543210", sent.get("contactNumber").getAsString());
        assertEquals("Govt Higher Secondary School", sent.get("nameOfInstitution").getAsString());
        assertEquals("30/05/2023", sent.get("yearOfPassing").getAsString());
        assertEquals("CBSE", sent.get("syllabus").getAsString());
        assertEquals(2, sent.getAsJsonObject("enggCourse").get("id").getAsInt());
        assertEquals("Fresh Graduate", sent.get("studentType").getAsString());
        assertEquals(180, sent.get("languageOneMarkExpected").getAsInt());
        assertEquals("190", sent.get("mathsMarksExpected").getAsString());
        assertEquals("1200", sent.get("totalMarksObtained").getAsString());
        assertEquals(182.5, sent.get("cuttoffMark").getAsDouble(), 0);
        assertEquals(87.5, sent.get("percentage").getAsDouble(), 0);
        JsonObject payment = sent.getAsJsonObject("paymentData");
        assertEquals("25000", payment.get("advance").getAsString());
        assertEquals("Two Installments", payment.get("paymentTerms").getAsString());
        assertEquals("State Bank", payment.get("bankName").getAsString());
        assertEquals("15/01/2027", payment.get("expectedDate").getAsString());
        assertEquals("Pending", payment.get("paymentStatus").getAsString());

        AtomicReference<JSONArray> listed = new AtomicReference<>();
        // Reads the list back through StudentServices and keeps its response array once the
        // callback runs.
        new StudentServices().getMyAdmissionList(app, reply -> listed.set(reply.getResponseJson().optJSONArray("response")));
        waitUntil(() -> listed.get() != null);
        // The newly logged-in agent is expected to have this admission as the first entry of its
        // list.
        JSONObject student = listed.get().getJSONObject(0);
        assertEquals("Arun Kumar", student.getString("name"));
        assertEquals(registerNumber, student.getString("registrationNumber"));
        assertEquals("Pending", student.getString("paymentStatus"));
    }

    @Test
    public void aLateralEntryStudentSendsItsSemestersAndTheirMean() {
        // Steps 1 and 2 are saved through the service directly, so only steps 3 and 4 run as
        // screens.
        TestSupport.loggedInAgent("Vimala");
        String registerNumber = "LE" + System.nanoTime();
        StudentServices services = new StudentServices();
        services.saveStudentDetails(app, "Divya", "Ramesh", "Father", "01/02/2004", "Female", 1, "Hindu", "BC",
                registerNumber, "", 0, 1, "Day Scholar", "Management");
        services.saveContactDetails(app, "5 Beach Road", null, "India", "Kerala", 1, "Kochi", "682001",
                "9123456780", "", "divya@example.com", true, "5 Beach Road", null, "India", "Kerala", 1, "Kochi",
                "682001");

        AcademicDetailsActivity step3 = Robolectric.buildActivity(AcademicDetailsActivity.class).setup().get();
        waitUntil(() -> spinner(step3, R.id.spn_course_expected).getCount() == 3);
        // Education mode position 1 switches to lateral entry, which hides the marks block and
        // shows the semester fields.
        select(step3, R.id.spn_education_mode, 1);
        assertEquals(View.GONE, step3.findViewById(R.id.layout1).getVisibility());
        assertEquals(View.VISIBLE, step3.findViewById(R.id.layout_lateral_entry).getVisibility());
        type(step3, R.id.edt_institude_name, "Govt Polytechnic");
        type(step3, R.id.edt_sem1_percentage, "78.5");
        type(step3, R.id.edt_sem2_percentage, "81.5");
        // The mean of the two semesters: (78.5 + 81.5) / 2 = 80.0.
        assertEquals("Overall Percentage : 80.0", text(step3, R.id.tv_sem_overall_percentage));
        // The mean is kept in preferences, and the sent lateralEntryPercentage matches it.
        assertEquals("80.0", MySharedPreference.readString(app, "late_overall", null));

        click(step3, "Next");
        bookAndSubmit(TestSupport.open(BookingDetailsActivity.class, nextStarted(step3)));

        JsonObject sent = TestSupport.server().admission(registerNumber);
        assertEquals("Lateral Entry", sent.get("studentType").getAsString());
        assertEquals(78.5, sent.get("lateralEntryPercentageOne").getAsDouble(), 0);
        assertEquals(81.5, sent.get("lateralEntryPercentageTwo").getAsDouble(), 0);
        assertEquals(80.0, sent.get("lateralEntryPercentage").getAsDouble(), 0);
        // No course was chosen, so the first course, id 1, is sent.
        assertEquals(1, sent.getAsJsonObject("enggCourse").get("id").getAsInt());
        // Unlike the screen path, a null second address line leaves no empty line.
        assertEquals("5 Beach Road\nIndia\nKerala\nKochi\n682001\n", sent.get("permanentAddress").getAsString());
        assertEquals("Govt Polytechnic", sent.get("nameOfInstitution").getAsString());
    }

    @Test
    public void comingBackToStepOneRestoresEveryFieldAndTheCategory() {
        TestSupport.loggedInAgent("Hari");
        StudentDetailsActivity step1 = studentDetails(
                Robolectric.buildActivity(StudentDetailsActivity.class).setup().get(), "RB1");
        // Guardian position 2 is the choice that asks for a typed relation.
        select(step1, R.id.spn_guardian_type, 2);
        type(step1, R.id.edt_guardian_relationship, "Uncle");
        click(step1, "Next");
        ContactDetailsActivity step2 = contactDetails(TestSupport.open(ContactDetailsActivity.class,
                nextStarted(step1)));

        // Previous starts step 1 again, and everything asserted below must come back from what
        // step 1 saved on Next.
        click(step2, "Previous");
        StudentDetailsActivity again = TestSupport.open(StudentDetailsActivity.class, nextStarted(step2));
        // The category can only be restored once its list is back, so the check first waits for
        // three entries.
        waitUntil(() -> spinner(again, R.id.spn_catagory_type).getCount() == 3);

        assertEquals(1, spinner(again, R.id.spn_catagory_type).getSelectedItemPosition());
        assertEquals("Arun Kumar", text(again, R.id.edt_applicant_name));
        assertEquals("RB1", text(again, R.id.edt_register_number));
        assertEquals("Kumar", text(again, R.id.edt_applicant_guardian));
        assertEquals(2, spinner(again, R.id.spn_guardian_type).getSelectedItemPosition());
        assertEquals("Uncle", text(again, R.id.edt_guardian_relationship));
        assertEquals("17/05/2005", text(again, R.id.edt_date_of_birth));
        assertEquals("Female", spinner(again, R.id.spn_gender).getSelectedItem());
        assertEquals("Christian", spinner(again, R.id.spn_religion_type).getSelectedItem());
        assertEquals("BC", spinner(again, R.id.spn_community_list).getSelectedItem());
        assertEquals("Counselling", spinner(again, R.id.spn_admission_type).getSelectedItem());
        assertEquals("Hosteller", spinner(again, R.id.spn_student_type).getSelectedItem());
        assertEquals("Needs hostel", text(again, R.id.edt_remarks));
    }

    @Test
    public void stepsTwoAndThreeKeepTheirFieldsWhenGoingBackAndForth() {
        TestSupport.loggedInAgent("Mala");
        ContactDetailsActivity step2 = contactDetails(
                Robolectric.buildActivity(ContactDetailsActivity.class).setup().get());
        // Switching the permanent state to Kerala requests its cities; the wait below is for that
        // reply.
        select(step2, R.id.states_spinner, 1);
        waitUntil(() -> "Kochi".equals(spinner(step2, R.id.spn_permanent_city).getSelectedItem()));
        type(step2, R.id.edt_communication_addr_1, "9 Hostel Road");
        type(step2, R.id.edt_comm_country_name, "India");
        type(step2, R.id.edt_comm_pincode, "600002");
        click(step2, "Next");

        AcademicDetailsActivity step3 = TestSupport.open(AcademicDetailsActivity.class, nextStarted(step2));
        waitUntil(() -> spinner(step3, R.id.spn_course_expected).getCount() == 3);
        select(step3, R.id.spn_course_expected, 2);
        type(step3, R.id.edt_institude_name, "Model School");
        fresherMarks(step3);
        // Kerala's cities come back after Tamil Nadu's, though asked for first
        TestSupport.server().slowDownNext("master/city/get/2");
        // Previous saves step 3's fields before it opens step 2, and the later checks on back3
        // depend on that save. The delayed reply checks that the restored city survives replies
        // that arrive out of order.
        click(step3, "Previous");

        ContactDetailsActivity back2 = TestSupport.open(ContactDetailsActivity.class, nextStarted(step3));
        waitUntil(() -> "Kochi".equals(spinner(back2, R.id.spn_permanent_city).getSelectedItem()));
        assertEquals("12 Gandhi Street", text(back2, R.id.edt_permanent_addr_1));
        assertEquals("Kerala", spinner(back2, R.id.states_spinner).getSelectedItem());
        assertEquals("9876543210", text(back2, R.id.edt_mobile_no));
        assertEquals("9 Hostel Road", text(back2, R.id.edt_communication_addr_1));
        assertEquals("600002", text(back2, R.id.edt_comm_pincode));
        // Going forward again must restore step 3 from what it saved on Previous.
        click(back2, "Next");

        AcademicDetailsActivity back3 = TestSupport.open(AcademicDetailsActivity.class, nextStarted(back2));
        waitUntil(() -> spinner(back3, R.id.spn_course_expected).getCount() == 3);
        assertEquals(2, spinner(back3, R.id.spn_course_expected).getSelectedItemPosition());
        assertEquals("Model School", text(back3, R.id.edt_institude_name));
        assertEquals("190", text(back3, R.id.edt_maths_expected));
        assertEquals("1200", text(back3, R.id.edt_total_max));
        // restored with the label that typing shows
        assertEquals("CutOff Marks : 182.5", text(back3, R.id.tv_stud_cutoff));
        assertEquals("Overall Percentage : 87.5", text(back3, R.id.tv_stud_percentage));
    }

    @Test
    public void stepOneChecksNameAndRegisterNumberAndGuardianOtherAsksTheRelation() {
        StudentDetailsActivity step1 = Robolectric.buildActivity(StudentDetailsActivity.class).setup().get();
        // Name is checked before the register number; the second click shows the register number
        // error once the name is filled.
        click(step1, "Next");
        assertEquals(app.getString(R.string.err_should_not_blank),
                ((EditText) step1.findViewById(R.id.edt_applicant_name)).getError());
        type(step1, R.id.edt_applicant_name, "Arun");
        click(step1, "Next");
        assertEquals(app.getString(R.string.err_should_not_blank),
                ((EditText) step1.findViewById(R.id.edt_register_number)).getError());
        // Neither failed attempt started step 2.
        assertNull(shadowOf(step1).getNextStartedActivity());

        assertEquals(View.GONE, step1.findViewById(R.id.edt_guardian_relationship).getVisibility());
        // Position 2 reveals the relation field, which is hidden for the default choice.
        select(step1, R.id.spn_guardian_type, 2);
        assertEquals(View.VISIBLE, step1.findViewById(R.id.edt_guardian_relationship).getVisibility());
        type(step1, R.id.edt_guardian_relationship, "Grandmother");
        type(step1, R.id.edt_register_number, "R1");
        click(step1, "Next");
        // With that choice, the typed relation is saved under guardian_type in place of the
        // spinner text.
        assertEquals("Grandmother", MySharedPreference.readString(app, "guardian_type", null));
    }

    @Test
    public void stepTwoChecksEachFieldInTurn() {
        TestSupport.loggedInAgent("Kala");
        ContactDetailsActivity step2 = Robolectric.buildActivity(ContactDetailsActivity.class).setup().get();
        waitUntil(() -> spinner(step2, R.id.spn_permanent_city).getCount() == 2
                && spinner(step2, R.id.spn_comm_city).getCount() == 2);
        int blank = R.string.err_should_not_blank;
        // Each row holds a field, the error it must show, and the text that moves past it. A
        // partial value such as a five-digit pin or a nine-digit mobile gets past the blank check
        // but trips the format check in the next row.
        Object[][] checks = {
                {R.id.edt_permanent_addr_1, blank, "12 Gandhi Street"},
                {R.id.edt_country_name, blank, "India"},
                {R.id.edt_pincode, blank, "60000"},
                {R.id.edt_pincode, R.string.err_invalid_pin, "600001"},
                {R.id.edt_mobile_no, blank, "987654321"},
                {R.id.edt_mobile_no, R.string.err_invalid_number, "9876543210"},
                {R.id.edt_email_id, blank, "arun@"},
                {R.id.edt_email_id, R.string.err_invalid_email, "arun@example.com"},
                {R.id.edt_communication_addr_1, blank, "9 Hostel Road"},
                {R.id.edt_comm_country_name, blank, "India"},
                {R.id.edt_comm_pincode, blank, "6"},
                {R.id.edt_comm_pincode, R.string.err_invalid_pin, "600002"},
        };
        for (Object[] check : checks) {
            EditText field = step2.findViewById((Integer) check[0]);
            // Clearing the error first means one left over from an earlier row cannot pass the
            // assertion.
            field.setError(null);
            click(step2, "Next");
            assertEquals(app.getString((Integer) check[1]), field.getError());
            // A failed check keeps the screen open.
            assertTrue(!step2.isFinishing());
            field.setText((String) check[2]);
        }
        click(step2, "Next");
        TestSupport.open(AcademicDetailsActivity.class, nextStarted(step2));
        // The last value typed is saved on Next.
        assertEquals("600002", MySharedPreference.readString(app, "comm_pincode", null));
    }

    @Test
    public void aBlankMarkOrSemesterDropsNoOtherFieldOfTheAdmission() {
        TestSupport.loggedInAgent("Gita");
        StudentServices services = new StudentServices();
        String fresher = "BF" + System.nanoTime();
        services.saveStudentDetails(app, "Meena", "Raj", "Father", "", "Female", 1, "Hindu", "BC", fresher, "", 0,
                1, "Day Scholar", "Management");
        // no language mark
        services.saveAcademicDetails(app, "Model School", "", "CBSE", 2, "190", "200", "180", "200", "170", "200",
                "1050", "1200", "", "", "", "170", "160", 1);
        // Step 3 writes these as marks are typed; with no screen here, they are written directly.
        MySharedPreference.writeString(app, "cutoff_marks", "182.5");
        MySharedPreference.writeString(app, "twelfth_percent", "87.5");
        // Each submission is awaited before the next save, because the second student's details
        // overwrite the first's saved values.
        submitted(services);
        String lateral = "BL" + System.nanoTime();
        services.saveStudentDetails(app, "Nila", "Raj", "Father", "", "Female", 1, "Hindu", "BC", lateral, "", 0,
                1, "Day Scholar", "Management");
        // one semester so far
        services.saveAcademicDetails(app, "Govt Polytechnic", "", "State Board", 3, "", "", "", "", "", "", "", "",
                "78", "", "", "", "", 2);
        // One semester of 78 averaged over two gives 39.0, matching what step 3 shows when only
        // one semester is filled.
        MySharedPreference.writeString(app, "late_overall", "39.0");
        submitted(services);

        JsonObject sent = TestSupport.server().admission(fresher);
        assertEquals("Fresh Graduate", sent.get("studentType").getAsString());
        // The mark after the blank one still arrives, so the blank did not stop the rest from
        // being read.
        assertEquals(170, sent.get("languageTwoMarkExpected").getAsInt());
        assertEquals(182.5, sent.get("cuttoffMark").getAsDouble(), 0);
        assertEquals(87.5, sent.get("percentage").getAsDouble(), 0);
        assertEquals(2, sent.getAsJsonObject("enggCourse").get("id").getAsInt());
        sent = TestSupport.server().admission(lateral);
        assertEquals("Lateral Entry", sent.get("studentType").getAsString());
        assertEquals(78, sent.get("lateralEntryPercentageOne").getAsDouble(), 0);
        assertEquals(39.0, sent.get("lateralEntryPercentage").getAsDouble(), 0);
    }

    private void submitted(StudentServices services) {
        // The callback's argument is stored only to signal that a reply arrived.
        AtomicReference<Object> reply = new AtomicReference<>();
        services.addStudentDetails(app, reply::set);
        waitUntil(() -> reply.get() != null);
    }

    @Test
    public void stepTwoWithoutItsStateListStillChecksAndGoesBack() {
        // With the server down, no state or city list loads.
        TestSupport.withServerDown(() -> {
            ContactDetailsActivity step2 = Robolectric.buildActivity(ContactDetailsActivity.class).setup().get();
            type(step2, R.id.edt_permanent_addr_1, "12 Gandhi Street");
            type(step2, R.id.edt_country_name, "India");
            click(step2, "Next");
            // With no city to choose, Next stops with a toast instead of opening step 3.
            assertEquals(app.getString(R.string.err_city), ShadowToast.getTextOfLatestToast());
            click(step2, "Previous");
            // Going back does not need any list.
            TestSupport.open(StudentDetailsActivity.class, nextStarted(step2));
        });
    }

    @Test
    public void sameAsPermanentTakesTheCityOfAnotherState() {
        TestSupport.loggedInAgent("Rani");
        ContactDetailsActivity step2 = contactDetails(
                Robolectric.buildActivity(ContactDetailsActivity.class).setup().get());
        // Kerala for the permanent address, then its second city.
        select(step2, R.id.states_spinner, 1);
        select(step2, R.id.spn_permanent_city, 1);

        // Checking the box makes the communication state follow, which requests that state's
        // cities; the assertions need that reply.
        TestSupport.withEveryReply(step2,
                () -> ((CheckBox) step2.findViewById(R.id.checkbox_same_addr)).setChecked(true));

        assertEquals("Kerala", spinner(step2, R.id.comm_states_spinner).getSelectedItem());
        // The copied city is the permanent one at position 1, not the first entry the new list
        // would default to.
        assertEquals("Thiruvananthapuram", spinner(step2, R.id.spn_comm_city).getSelectedItem());
    }

    /** Under a locale that writes decimals with a comma, and with a lone "." typed first. */
    @Test
    @Config(qualifiers = "de")
    public void stepThreeComputesCutoffPercentageAndDiplomaMeanAsMarksAreTyped() {
        AcademicDetailsActivity step3 = Robolectric.buildActivity(AcademicDetailsActivity.class).setup().get();
        type(step3, R.id.edt_maths_expected, "200");
        // The cutoff adds maths/2, physics/4 and chemistry/4: 200/2 = 100, then + 100/4 = 125,
        // then + 62/4 = 140.5. Whole values are shown without a trailing .0.
        assertEquals("CutOff Marks : 100", text(step3, R.id.tv_stud_cutoff));
        type(step3, R.id.edt_physics_expected, "100");
        assertEquals("CutOff Marks : 125", text(step3, R.id.tv_stud_cutoff));
        type(step3, R.id.edt_chemistry_expected, "62");
        assertEquals("CutOff Marks : 140.5", text(step3, R.id.tv_stud_cutoff));
        // The decimal point stays a dot under the German locale, both on screen and in the stored
        // value.
        assertEquals("140.5", MySharedPreference.readString(app, "cutoff_marks", null));

        // no maximum yet: no percentage is shown or kept
        type(step3, R.id.edt_total_expected, "450");
        // With the maximum blank, the label keeps its prefix with nothing after it, and no key is
        // written.
        assertEquals("Overall Percentage : ", text(step3, R.id.tv_stud_percentage));
        assertNull(MySharedPreference.readString(app, "twelfth_percent", null));
        type(step3, R.id.edt_total_max, "600");
        // 450 × 100 / 600 = 75.
        assertEquals("Overall Percentage : 75", text(step3, R.id.tv_stud_percentage));
        assertEquals("75", MySharedPreference.readString(app, "twelfth_percent", null));

        // A lone dot is not a number yet and must not break the recalculation.
        type(step3, R.id.edt_sem1_percentage, ".");
        type(step3, R.id.edt_sem1_percentage, "70");
        // A blank or unparsable semester counts as zero, so (70 + 0) / 2 = 35.0; the mean keeps
        // one decimal even when it is whole.
        assertEquals("Overall Percentage : 35.0", text(step3, R.id.tv_sem_overall_percentage));
        type(step3, R.id.edt_sem2_percentage, ".");
        // The dot in semester 2 leaves the mean unchanged.
        assertEquals("Overall Percentage : 35.0", text(step3, R.id.tv_sem_overall_percentage));
        type(step3, R.id.edt_sem2_percentage, "91.5");
        // (70 + 91.5) / 2 = 80.75.
        assertEquals("Overall Percentage : 80.75", text(step3, R.id.tv_sem_overall_percentage));
    }

    @Test
    public void bookingPreviousSavesAndReturnsToStepThree() {
        BookingDetailsActivity step4 = Robolectric.buildActivity(BookingDetailsActivity.class).setup().get();
        // Step 4 opened without an intent still shows the way back to step 3.
        assertEquals(View.VISIBLE, step4.findViewById(R.id.imv_show_prev_academ_details).getVisibility());
        type(step4, R.id.edt_advance_amt, "1500");
        type(step4, R.id.edt_pay_bank, "Canara Bank");

        // This image acts as step 4's Previous button.
        step4.findViewById(R.id.imv_show_prev_academ_details).performClick();

        TestSupport.open(AcademicDetailsActivity.class, nextStarted(step4));
        assertTrue(step4.isFinishing());
        // Leaving saves what was typed, even though nothing was submitted.
        assertEquals("1500", MySharedPreference.readString(app, "advance_amt", null));
        assertEquals("Canara Bank", MySharedPreference.readString(app, "bank_name", null));
    }

    @Test
    public void backAsksBeforeLeavingTheForm() {
        StudentDetailsActivity step1 = Robolectric.buildActivity(StudentDetailsActivity.class).setup().get();
        step1.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(!step1.isFinishing() && confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(step1::isFinishing);
    }

    @Test
    public void aCameraPhotoIsKeptAsBase64Jpeg() {
        // Granted up front so the camera choice goes straight to the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Gives ACTION_IMAGE_CAPTURE a handler in the shadow package manager so the intent
        // resolves.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                camera);
        StudentDetailsActivity step1 = Robolectric.buildActivity(StudentDetailsActivity.class).setup().get();

        step1.findViewById(R.id.iv_upload_pic).performClick();
        chooseFromList(0);
        Intent capture = shadowOf(step1).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Without an output URI, ACTION_IMAGE_CAPTURE returns a thumbnail in the data extra, so
        // this 40 by 30 bitmap is placed there.
        Bitmap taken = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(step1).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", taken));

        assertTrue(Constants.STUDENT_PROFILE_IMG.length() > 0);
        // The returned bitmap itself is shown with no square crop; only the gallery path goes
        // through the crop screen.
        assertEquals(taken, ((BitmapDrawable) ((ImageView) step1.findViewById(R.id.iv_upload_pic)).getDrawable())
                .getBitmap());
    }
}
