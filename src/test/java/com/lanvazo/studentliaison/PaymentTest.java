/*
 * Robolectric tests cover the payment status list and the booking screen it opens to change a
 * payment. admit creates an admission for the logged-in agent by clearing, filling and submitting
 * the saved form through StudentServices, and it waits for the reply so the list can see it.
 * loadedList waits for a given number of laid-out rows, and cell and background read a row's text
 * and status colour. tap sends a touch to a row's centre so the row's own click handling runs. The
 * tests check the list, the Intent it starts, the booking screen's fields and the list rebuilt
 * after a submit.
 */
package com.lanvazo.studentliaison;

import static com.lanvazo.studentliaison.AdmissionFormTest.select;
import static com.lanvazo.studentliaison.AdmissionFormTest.spinner;
import static com.lanvazo.studentliaison.AdmissionFormTest.text;
import static com.lanvazo.studentliaison.TestSupport.click;
import static com.lanvazo.studentliaison.TestSupport.dialogMessage;
import static com.lanvazo.studentliaison.TestSupport.nextStarted;
import static com.lanvazo.studentliaison.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lanvazo.studentliaison.activity.BookingDetailsActivity;
import com.lanvazo.studentliaison.activity.LandingActivity;
import com.lanvazo.studentliaison.activity.PaymentUpdateActivity;
import com.lanvazo.studentliaison.adapters.AdmissionListAdapter;
import com.lanvazo.studentliaison.model.RestSingleResponseDto;
import com.lanvazo.studentliaison.services.StudentServices;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The payment status list and its update, and the list without network. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /** The stand-in is up before the first screen of this class sends a request. */
    @BeforeClass
    public static void startTheServerStandIn() {
        TestSupport.server();
    }

    private final Context app = RuntimeEnvironment.getApplication();

    /** An admission of the logged-in agent, submitted by StudentServices from the saved form. */
    private void admit(String name, String registerNumber, String status) {
        StudentServices services = new StudentServices();
        // Clearing first keeps values from an earlier admit out of this admission's form.
        services.clearFormDetails(app);
        // The register number passed here is what the list later shows as the booking reference.
        services.saveStudentDetails(app, name, "Guardian of " + name, "Father", "", "Male", 0, "Hindu", "OC",
                registerNumber, "", 0, 0, "Day Scholar", "Management");
        services.saveAcademicDetails(app, "School of " + name, "", "State Board", 1, "", "", "", "", "", "", "",
                "", "", "", "", "", "", 0);
        // The amount, terms, bank, date and status here are what the booking screen shows later.
        // The status also sets the row's colour in the list.
        services.saveBookingDetails(app, "5000", "Full Payment", "Indian Bank", "10/02/2027", status, 0);
        AtomicReference<RestSingleResponseDto> reply = new AtomicReference<>();
        services.addStudentDetails(app, reply::set);
        // The method blocks until the submit answers, so the next admit or the list's request
        // comes after it.
        waitUntil(() -> reply.get() != null);
    }

    private static RecyclerView loadedList(PaymentUpdateActivity screen, int rows) {
        RecyclerView list = screen.findViewById(R.id.rlv_admissions);
        // The row count must match exactly, so the caller gets every admission laid out before
        // reading cells.
        waitUntil(() -> list.getChildCount() == rows);
        return list;
    }

    private static String cell(RecyclerView list, int row, int id) {
        return ((android.widget.TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private int background(RecyclerView list, int row) {
        return ((ColorDrawable) list.getChildAt(row).findViewById(R.id.tv_pymt_status).getBackground()).getColor();
    }

    private static void tap(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        // The row's centre is taken in the list's own coordinates, which is where the list
        // receives the touch.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a single tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTappedAdmissionsPaymentIsUpdatedAndTheListShowsIt() {
        LandingActivity landing = TestSupport.loggedInAgent("Nisha");
        // nanoTime gives each reference a unique value across tests that share one server.
        String first = "PA" + System.nanoTime();
        admit("Kavin", first, "Pending");
        admit("Latha", "PB" + System.nanoTime(), "Paid");

        PaymentUpdateActivity payments = (PaymentUpdateActivity) LandingTest.tapGridItem(landing, 3,
                PaymentUpdateActivity.class);
        // Both admissions are listed, in the order they were submitted.
        RecyclerView list = loadedList(payments, 2);
        assertEquals("Kavin", cell(list, 0, R.id.tv_applicant_name));
        assertEquals("Guardian of Kavin", cell(list, 0, R.id.tv_father_name));
        assertEquals("School of Kavin", cell(list, 0, R.id.tv_school_name));
        assertEquals(first, cell(list, 0, R.id.tv_booking_ref_id));
        assertEquals("Pending", cell(list, 0, R.id.tv_pymt_status));
        // A Pending row shows on colorPrimary and a Paid row on material_green_500.
        assertEquals(app.getColor(R.color.colorPrimary), background(list, 0));
        assertEquals(app.getColor(R.color.material_green_500), background(list, 1));

        tap(list, 0);
        Intent update = nextStarted(payments);
        // The booking screen is opened in payment-update-only mode, and the list screen finishes.
        assertTrue(update.getBooleanExtra("payment_update_only", false));
        assertTrue(payments.isFinishing());
        BookingDetailsActivity booking = TestSupport.open(BookingDetailsActivity.class, update);
        assertEquals("5000", text(booking, R.id.edt_advance_amt));
        assertEquals("Indian Bank", text(booking, R.id.edt_pay_bank));
        assertEquals("10/02/2027", text(booking, R.id.edt_pay_date));
        assertEquals("Full Payment", spinner(booking, R.id.spn_payment_terms).getSelectedItem());
        assertEquals("Pending", spinner(booking, R.id.spn_payment_status).getSelectedItem());
        // In this mode the button for earlier academic details is hidden.
        assertEquals(View.GONE, booking.findViewById(R.id.imv_show_prev_academ_details).getVisibility());

        // Index 2 of the status spinner is the status the rebuilt list shows as Paid.
        select(booking, R.id.spn_payment_status, 2);
        click(booking, "Submit");
        assertEquals(app.getString(R.string.payment_updated), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog starts a fresh payment list and finishes the booking screen.
        PaymentUpdateActivity again = TestSupport.open(PaymentUpdateActivity.class, nextStarted(booking));
        assertTrue(booking.isFinishing());

        RecyclerView updated = loadedList(again, 2);
        assertEquals("Paid", cell(updated, 0, R.id.tv_pymt_status));
        assertEquals(app.getColor(R.color.material_green_500), background(updated, 0));
    }

    @Test
    public void anUnknownReferenceShowsTheServersMessage() {
        TestSupport.loggedInAgent("Omar");
        admit("Rahul", "PC" + System.nanoTime(), "Pending");
        PaymentUpdateActivity payments = Robolectric.buildActivity(PaymentUpdateActivity.class).setup().get();
        RecyclerView list = loadedList(payments, 1);

        // The reference of the first item in the adapter's static list is changed, so the tap asks
        // the server about a reference it does not have.
        AdmissionListAdapter.admissionList.get(0).setBookingRefId("NO-SUCH");
        tap(list, 0);

        assertEquals("No admission found for NO-SUCH", dialogMessage());
        // After the error message the list screen stays open.
        assertTrue(!payments.isFinishing());
    }

    @Test
    public void anAgentWithNoAdmissionsSeesTheEmptyText() {
        TestSupport.loggedInAgent("Zoya");
        PaymentUpdateActivity payments = Robolectric.buildActivity(PaymentUpdateActivity.class).setup().get();
        // With no admissions, the empty text shows and the list itself is gone.
        waitUntil(() -> payments.findViewById(R.id.list_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, payments.findViewById(R.id.rlv_admissions).getVisibility());
    }

    @Test
    public void withoutNetworkTheListShowsItsEmptyTextAndAsksNothing() {
        TestSupport.loggedInAgent("Yusuf");
        admit("Sara", "PD" + System.nanoTime(), "Pending");
        // The admission exists on the server, but the network is taken away first, so the list
        // must not ask for it.
        OffersTest.noNetwork();

        PaymentUpdateActivity payments = Robolectric.buildActivity(PaymentUpdateActivity.class).setup().get();
        assertEquals(View.VISIBLE, payments.findViewById(R.id.list_empty).getVisibility());
        // Half a second of wall-clock time gives any request a chance to set an adapter, and the
        // adapter must still be null.
        long until = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > until);
        assertNull(((RecyclerView) payments.findViewById(R.id.rlv_admissions)).getAdapter());
    }

    @Test
    public void aStatusTheListLacksSelectsTheFirstAndStillSubmits() {
        TestSupport.loggedInAgent("Irfan");
        // The spinner does not offer Refunded as a status.
        admit("Asha", "PE" + System.nanoTime(), "Refunded");
        PaymentUpdateActivity payments = Robolectric.buildActivity(PaymentUpdateActivity.class).setup().get();
        tap(loadedList(payments, 1), 0);

        BookingDetailsActivity booking = TestSupport.open(BookingDetailsActivity.class, nextStarted(payments));
        // The spinner falls back to its first item, Pending, and submitting still succeeds.
        assertEquals("Pending", spinner(booking, R.id.spn_payment_status).getSelectedItem());
        click(booking, "Submit");
        assertEquals(app.getString(R.string.payment_updated), dialogMessage());
    }
}
