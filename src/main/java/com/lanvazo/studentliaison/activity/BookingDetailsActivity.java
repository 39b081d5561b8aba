/*
 * Collects a student's payment details (advance amount, bank, expected payment date, payment terms
 * and status) and submits them through StudentServices. Startup sets up the views, reads a
 * payment-update flag from the launching Intent, and then refills the fields from
 * MySharedPreference. Each spinner change is written to preferences as both text and position.
 * saveData and isValidDetails read those positions back to get the spinner text before passing
 * everything to saveBookingDetails. Submitting calls updatePaymentStatus or addStudentDetails
 * depending on the flag, the result comes back through showResponse, and the OK in the result
 * dialog closes the screen.
 */
package com.lanvazo.studentliaison.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvazo.studentliaison.R;
import com.lanvazo.studentliaison.common.Constants;
import com.lanvazo.studentliaison.common.Utils;
import com.lanvazo.studentliaison.listeners.HttpResponseListener;
import com.lanvazo.studentliaison.model.RestSingleResponseDto;
import com.lanvazo.studentliaison.preferences.MySharedPreference;
import com.lanvazo.studentliaison.services.StudentServices;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Implements HttpResponseListener so it can pass itself to StudentServices and get server results
 * in showResponse.
 */
public class BookingDetailsActivity extends AppCompatActivity implements HttpResponseListener{

    private static final String TAG = BookingDetailsActivity.class.getCanonicalName();
    private EditText edtAdvanceAmt, edtBankName, edtPaymentExpectedDate;
    private Spinner spnPaymentTerms, spnPaymentStatus;
    private Button btSubmit;
    private ImageView imvShowPrev;
    private GoogleProgressBar gProgressBar;
    /**
     * Set only from the Constants.PAYMENT_UPDATE extra. When true, submit calls
     * updatePaymentStatus, the back dialog gets a different title, loadData hides the
     * previous-details image and matches stored text to spinner positions, and the final OK opens
     * PaymentUpdateActivity.
     */
    private boolean isPaymentUpdateOnly;
    /**
     * Holds the chosen date. It sets the picker's starting day, and isValidDetails formats this
     * value for submission rather than the text shown in the date field.
     */
    private Calendar myCalendar = Calendar.getInstance();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_details);
        init();
    }

    /**
     * The order matters: loadData writes into views found by setViews and branches on the flag set
     * by checkIsPaymentUpdate.
     */
    private void init(){
        setViews();
        checkIsPaymentUpdate();
        loadData();
    }

    private void setViews(){
        TextView tvBookingDetails = findViewById(R.id.tv_booking_header);
        if(tvBookingDetails != null) {
            // ORs the underline flag into the current flags so any paint flags already set are
            // kept.
            tvBookingDetails.setPaintFlags(tvBookingDetails.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        btSubmit = findViewById(R.id.btn_submit);
        if(btSubmit != null){
            btSubmit.setOnClickListener(submitListener);
        }
        gProgressBar = findViewById(R.id.google_progress_bar_submit);

        edtAdvanceAmt = findViewById(R.id.edt_advance_amt);
        edtBankName = findViewById(R.id.edt_pay_bank);

        edtPaymentExpectedDate = findViewById(R.id.edt_pay_date);
        spnPaymentTerms = findViewById(R.id.spn_payment_terms);
        spnPaymentStatus = findViewById(R.id.spn_payment_status);
        imvShowPrev = findViewById(R.id.imv_show_prev_academ_details);
        if(edtPaymentExpectedDate != null){
            edtPaymentExpectedDate.setOnClickListener(datePickListener);
        }
        // Opens the picker when the date field gains focus, for example through keyboard focus
        // moves, as well as on a click.
        edtPaymentExpectedDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    hideKeyPad();
                    showDatePicker();
                }
            }
        });

        spnPaymentTerms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Stores both the text and the position. The position is what saveData,
                // isValidDetails and loadData read back to reselect the item.
                String terms = spnPaymentTerms.getItemAtPosition(position).toString();
                Log.i(TAG, "Selected payment terms : " + terms);
                MySharedPreference.writeString(BookingDetailsActivity.this, "payment_terms", terms);
                MySharedPreference.writeInteger(BookingDetailsActivity.this, "spn_pymt_terms", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        spnPaymentStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String status = spnPaymentStatus.getItemAtPosition(position).toString();
                Log.i(TAG, "Selected payment Status : " + status);

                MySharedPreference.writeString(BookingDetailsActivity.this, "payment_status", status);
                MySharedPreference.writeInteger(BookingDetailsActivity.this, "spn_pymt_status", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    @Override
    public void onBackPressed() {
        String title = getResources().getString(R.string.want_exit_title);
        // Both variants share the same message; only the title changes in payment-update mode.
        if(isPaymentUpdateOnly){
            title = getResources().getString(R.string.cancel_payment_update);
        }
        showExitDialog(title);
    }

    private void showExitDialog(String title) {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
        myAlertDialog.setTitle(title);
        myAlertDialog.setMessage(R.string.want_exit);
        myAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Finishes without calling saveData, so any unsaved edits on this screen are
                // dropped. Cancel does nothing and leaves the user here.
                finish();
            }
        });
        myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        myAlertDialog.show();
    }

    private void showProgressDialog(){

        if(gProgressBar != null){
            gProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressDialog(){
        if(gProgressBar != null){
            gProgressBar.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener submitListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            submitDetails();
        }
    };

    private void hideKeyPad(){

        // Hides the keyboard for whichever view has focus, then for the date field's window as
        // well.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtPaymentExpectedDate.getWindowToken(), 0);
    }

    private View.OnClickListener datePickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyPad();
            showDatePicker();
        }
    };

    private void showDatePicker(){
        // Opens at myCalendar's day, which is today unless loadData parsed a stored date or an
        // earlier pick changed it.
        new DatePickerDialog(this, myDateListener, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The picker's month is zero-based, so January arrives as 0 and is written as 1. Day 5
            // of monthOfYear 2 is shown as "5/3/" followed by the year.
            edtPaymentExpectedDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
        }
    };

    /**
     * Saves the current field values, moves to AcademicDetailsActivity with a slide-down
     * transition, and then finishes this screen.
     */
    public void openAcademicDetails(View view){
        saveData();
        Intent academicIntent = new Intent();
        academicIntent.setClass(BookingDetailsActivity.this, AcademicDetailsActivity.class);
        startActivity(academicIntent);
        overridePendingTransition(R.anim.slide_down, R.anim.stay);
        finish();
    }

    /**
     * If there are no extras, or the extra is absent, the flag stays false.
     */
    private void checkIsPaymentUpdate(){
        // Get the Intent that started this activity and extract the payment-update flag
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            if (getIntent().hasExtra(Constants.PAYMENT_UPDATE)) {
                isPaymentUpdateOnly = extras.getBoolean(Constants.PAYMENT_UPDATE);
            }else{
                isPaymentUpdateOnly = false;
            }
        }else{
            isPaymentUpdateOnly = false;
        }
    }

    private void saveData(){
        String advanceAmt = edtAdvanceAmt.getText().toString().trim();

        // The spinner text is looked up from the stored position, not from the spinner's current
        // selection. With nothing stored, 0 picks the first item.
        int selectedPyntTerms = MySharedPreference.readInteger(this, "spn_pymt_terms", 0);
        String paymentTerms = spnPaymentTerms.getItemAtPosition(selectedPyntTerms).toString();

        String bankName = edtBankName.getText().toString().trim();

        String paymentExpectedDate = edtPaymentExpectedDate.getText().toString().trim();
        int selectedPyntStatus = MySharedPreference.readInteger(this, "spn_pymt_status", 0);
        String paymentStatus = spnPaymentStatus.getItemAtPosition(selectedPyntStatus).toString();

        StudentServices studentServices = new StudentServices();
        // Saves the date text as displayed, without formatting it, and passes payment id 0,
        // whereas isValidDetails passes the stored payment_id.
        studentServices.saveBookingDetails(this, advanceAmt, paymentTerms, bankName, paymentExpectedDate,
                paymentStatus, 0);
    }

    private void loadData(){
        try {

            // A key that was never written yields null, and a null value leaves the matching field
            // untouched below.
            String paymentStatus = MySharedPreference.readString(this, "payment_status", null);
            String paymentTerms = MySharedPreference.readString(this, "payment_terms", null);
            String advanceAmt = MySharedPreference.readString(this, "advance_amt", null);
            String bankName = MySharedPreference.readString(this, "bank_name", null);
            String paymentExpectedDate = MySharedPreference.readString(this, "expect_pymnt_date", null);
            int position = 0;

            if(isPaymentUpdateOnly){
                imvShowPrev.setVisibility(View.GONE);
                try {
                    String[] paymentStatusList = getResources().getStringArray(R.array.pymnt_status_list);
                    // This is a case-insensitive match against the resource array. If nothing
                    // matches, including a null stored text, the first status is selected.
                    for (String status : paymentStatusList) {
                        if (status.equalsIgnoreCase(paymentStatus)) {
                            break;
                        }
                        position++;
                    }
                    // For example, if the stored status equals the second entry ignoring case, the
                    // loop breaks at position 1 and 1 is stored.
                    MySharedPreference.writeInteger(this, "spn_pymt_status",
                            position < paymentStatusList.length ? position : 0);

                }catch(Exception e){
                    e.printStackTrace();
                }

                try {

                    String[] paymentTermsList = getResources().getStringArray(R.array.pymnt_terms_list);
                    // Resets the counter, which is still holding the status loop's result.
                    position = 0;
                    for (String terms : paymentTermsList) {

                        if (terms.equalsIgnoreCase(paymentTerms)) {
                            break;
                        }
                        position++;
                    }
                    // Terms that match nothing select the first entry too.
                    MySharedPreference.writeInteger(this, "spn_pymt_terms",
                            position < paymentTermsList.length ? position : 0);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            //Advance Amount
            if(advanceAmt != null){
                // A stored literal "null" string, in any case, is treated as an empty amount.
                if(!advanceAmt.equalsIgnoreCase("null")) {
                    edtAdvanceAmt.setText(advanceAmt);
                }
                else{
                    edtAdvanceAmt.setText("");
                }
            }

            //Payment terms
            int selectedPyntTerms = MySharedPreference.readInteger(this, "spn_pymt_terms", 0);
            spnPaymentTerms.setSelection(selectedPyntTerms);

            //Bank
            if(bankName != null){
                edtBankName.setText(bankName);
            }

            //Expected Payment date
            if(paymentExpectedDate != null) {
                // A literal "null" clears the field, and an empty string leaves it unchanged.
                if(paymentExpectedDate.equalsIgnoreCase("null")){
                    edtPaymentExpectedDate.setText("");
                }else if(!paymentExpectedDate.equals("")) {
                    edtPaymentExpectedDate.setText(paymentExpectedDate);
                    Utils utils = new Utils();
                    // Parses the stored text so the picker opens on that date. If parsing returns
                    // null, myCalendar keeps today.
                    Date date = utils.convertStringToDate(paymentExpectedDate);
                    if (date != null) {
                        myCalendar.setTime(date);
                    }
                }
            }

            //Payment status
            int selectedPyntStatus = MySharedPreference.readInteger(this, "spn_pymt_status", 0);
            spnPaymentStatus.setSelection(selectedPyntStatus);


        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void submitDetails(){
        if (isValidDetails()) {
            // Stays disabled until showResponse re-enables it, so repeated taps cannot start
            // overlapping requests.
            btSubmit.setEnabled(false);
            showProgressDialog();
            StudentServices studentServices = new StudentServices();
            if(isPaymentUpdateOnly) {
                // Both calls take this activity as both the context and the listener.
                studentServices.updatePaymentStatus(this, this);
            }else{
                studentServices.addStudentDetails(this, this);
            }
        }
    }

    /**
     * Saves the current values through saveBookingDetails and then returns true. No field is
     * checked, so every submit proceeds to the request.
     */
    private boolean isValidDetails(){

        String advanceAmt = edtAdvanceAmt.getText().toString().trim();

        int selectedPyntTerms = MySharedPreference.readInteger(this, "spn_pymt_terms", 0);
        String paymentTerms = spnPaymentTerms.getItemAtPosition(selectedPyntTerms).toString();

        String bankName = edtBankName.getText().toString().trim();

        String paymentExpectedDate = edtPaymentExpectedDate.getText().toString().trim();

        // Non-empty text is replaced by myCalendar formatted with formatMyDate, so the submitted
        // form can differ from the d/M/yyyy text shown. An empty field stays empty.
        if(!paymentExpectedDate.equals("")){
            Date date = myCalendar.getTime();
            Utils utils = new Utils();
            paymentExpectedDate = utils.formatMyDate(date);
        }
        int selectedPyntStatus = MySharedPreference.readInteger(this, "spn_pymt_status", 0);
        String paymentStatus = spnPaymentStatus.getItemAtPosition(selectedPyntStatus).toString();
        // Uses the stored payment id, or 0 if none was stored.
        int paymentId = MySharedPreference.readInteger(this, "payment_id", 0);

        StudentServices studentServices = new StudentServices();
        studentServices.saveBookingDetails(this, advanceAmt, paymentTerms, bankName, paymentExpectedDate, paymentStatus,
                paymentId);

        return true;
    }

    @Override
    public void showResponse(RestSingleResponseDto response) {

        try{
            // Restores the button and hides the progress bar first, so the screen recovers even if
            // reading the response throws.
            btSubmit.setEnabled(true);
            hideProgressDialog();

            int code = response.getCode();
            // On HTTP 200 the body's own "code" field chooses the message. 10001 shows the
            // student-added text, 10003 shows the payment-updated text, and any other value or a
            // parse failure shows the failure text.
            if(code == 200){
                try {
                    JSONObject jsonObject = response.getResponseJson();
                    String responseCode = jsonObject.getString("code");
                    if (responseCode.equals("10001")) {
                        showOkayAlertDialog(this, this.getResources().getString(R.string.student_added));
                    } else if (responseCode.equals("10003")) {
                        showOkayAlertDialog(this, this.getResources().getString(R.string.payment_updated));
                    }else{
                        showOkayAlertDialog(this, this.getResources().getString(R.string.unable_add_stud));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    showOkayAlertDialog(this, this.getResources().getString(R.string.unable_add_stud));
                }

            }else if(code == 400){
                // On 400 the raw content is parsed and the server's "message" is shown through
                // Utils's dialog instead of the local one below.
                JSONObject jsonObject = new JSONObject(response.getContent());
                String message = jsonObject.getString("message");
                Utils utils = new Utils();
                utils.showOkayAlertDialog(this, message);
            }else{
                showOkayAlertDialog(this, this.getResources().getString(R.string.unable_add_stud));
            }
        }catch (Exception e){
            e.printStackTrace();

        }
    }

    /**
     * The dialog cannot be cancelled, so only OK dismisses it. OK finishes the screen, and in
     * payment-update mode it first opens PaymentUpdateActivity.
     */
    public void showOkayAlertDialog(Context context, String message){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        if(isPaymentUpdateOnly){
                            Intent paymentIntent = new Intent();
                            paymentIntent.setClass(BookingDetailsActivity.this, PaymentUpdateActivity.class);
                            startActivity(paymentIntent);
                        }
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
