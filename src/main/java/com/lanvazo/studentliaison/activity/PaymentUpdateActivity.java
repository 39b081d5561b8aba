/*
 * Lists the agent's admissions, and when one is tapped, fetches its payment status. Both requests
 * go through StudentServices with this activity as the listener, so showResponse tells them apart
 * by the body's "code": "10101" carries the list, "10104" carries one payment record. The payment
 * branch saves the booking details and student id, then replaces this screen with
 * BookingDetailsActivity. tvEmptyView is shown when offline or when the list is empty, and hidden
 * while a request is pending.
 */
package com.lanvazo.studentliaison.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanvazo.studentliaison.R;
import com.lanvazo.studentliaison.adapters.AdmissionListAdapter;
import com.lanvazo.studentliaison.common.Constants;
import com.lanvazo.studentliaison.common.RecyclerViewEmptySupport;
import com.lanvazo.studentliaison.common.Utils;
import com.lanvazo.studentliaison.listeners.HttpResponseListener;
import com.lanvazo.studentliaison.listeners.RecyclerItemClickListener;
import com.lanvazo.studentliaison.model.AdmissionListPojo;
import com.lanvazo.studentliaison.model.RestSingleResponseDto;
import com.lanvazo.studentliaison.preferences.MySharedPreference;
import com.lanvazo.studentliaison.services.StudentServices;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentUpdateActivity extends AppCompatActivity implements HttpResponseListener {

    private static final String TAG = PaymentUpdateActivity.class.getCanonicalName();
    private GoogleProgressBar gProgressBar;
    private RecyclerViewEmptySupport mAdmissionListView;
    private TextView tvEmptyView;
    private AdmissionListAdapter mAdmissionAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_update);
        // Turns on the Up arrow, which onOptionsItemSelected handles as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
    }

    private void init() {
        setViews();
        // When offline, no request is sent and only the empty view is shown. Nothing here retries
        // when the connection returns.
        if (Utils.isNetworkAvailable(this)) {
            getAdmissionList();
        } else {
            tvEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void setViews() {
        mAdmissionListView = findViewById(R.id.rlv_admissions);
        gProgressBar = findViewById(R.id.google_progress_bar_pay_update);
        tvEmptyView = findViewById(R.id.list_empty);
    }

    private void getAdmissionList() {
        showProgressDialog();
        StudentServices studentServices = new StudentServices();
        studentServices.getMyAdmissionList(this, this);
    }

    private void onItemSelected(String registerNumber) {
        showProgressDialog();
        StudentServices studentServices = new StudentServices();
        studentServices.getPaymentStatus(this, registerNumber, this);
    }

    private void showProgressDialog() {
        // Hides the empty view so it does not show together with the spinner while a request runs.
        tvEmptyView.setVisibility(View.GONE);
        if (gProgressBar != null) {
            gProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressDialog() {
        // The empty view is shown only when an adapter already exists and holds no items. On the
        // first list response the adapter is still null here, because showResponse calls this
        // before setAdmissionList creates it. The empty state for that list comes from
        // setEmptyView.
        if (mAdmissionAdapter != null && mAdmissionAdapter.getItemCount() <= 0) {
            tvEmptyView.setVisibility(View.VISIBLE);
        }
        if (gProgressBar != null) {
            gProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new layout manager and adapter from the parsed list on each list response,
     * replacing whatever the RecyclerView showed before.
     */
    private void setAdmissionList(ArrayList<AdmissionListPojo> admissionList) {

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mAdmissionListView.setLayoutManager(mLayoutManager);
        mAdmissionListView.setEmptyView(tvEmptyView);

        mAdmissionAdapter = new AdmissionListAdapter(admissionList);
        mAdmissionListView.setAdapter(mAdmissionAdapter);

        mAdmissionListView.addOnItemTouchListener(new RecyclerItemClickListener(this,
                mAdmissionListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped row is read from the static AdmissionListAdapter.admissionList at
                // that position. Its bookingRefId holds the registrationNumber parsed in
                // showResponse, and that value is sent to getPaymentStatus.
                onItemSelected(AdmissionListAdapter.admissionList.get(position).getBookingRefId());
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The Up arrow (android.R.id.home) acts like the back key; other items go to the default
        // handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void showResponse(RestSingleResponseDto response) {
        try {
            // Hiding the spinner first means that every branch below, including errors, ends with
            // the spinner gone.
            hideProgressDialog();
            Log.i(TAG, "Response on payment update activity : " + response.getCode());
            int code = response.getCode();
            if (code == 200) {
                try {
                    JSONObject jsonResponse = response.getResponseJson();
                    String responseCode = jsonResponse.getString("code");

                    // "10101" marks the admission list response; its "response" field is an array.
                    if (responseCode.equals("10101")) {

                        JSONArray resJsonArray = jsonResponse.getJSONArray("response");
                        ArrayList<AdmissionListPojo> admissionList = new ArrayList<>();
                        Log.i(TAG, "Json array for the payment update response..." + resJsonArray.toString());
                        // Every element needs all five keys. One missing key throws JSONException,
                        // the whole list is dropped, and the alert is shown. With three entries
                        // where the second lacks "guardian", no list is displayed.
                        for (int i = 0; i < resJsonArray.length(); i++) {
                            JSONObject admissionJson = resJsonArray.getJSONObject(i);
                            AdmissionListPojo admission = new AdmissionListPojo();

                            String studentName = admissionJson.getString("name");
                            String guardianName = admissionJson.getString("guardian");
                            String schoolName = admissionJson.getString("nameOfInstitution");
                            String paymentStatus = admissionJson.getString("paymentStatus");
                            String registerNumber = admissionJson.getString("registrationNumber");

                            admission.setPaymentStatus(paymentStatus);
                            admission.setBookingRefId(registerNumber);
                            admission.setStudentName(studentName);
                            // The "guardian" value is stored with setFatherName, and
                            // "registrationNumber" with setBookingRefId.
                            admission.setFatherName(guardianName);
                            admission.setSchoolName(schoolName);
                            admissionList.add(admission);
                        }
                        setAdmissionList(admissionList);
                    } else if (responseCode.equals("10104")) {

                        // Every field, including the nested student id, is read before anything is
                        // saved. A missing key stops the branch before saveBookingDetails or the
                        // preference write runs.
                        JSONObject resJson = jsonResponse.getJSONObject("response");
                        int id = resJson.getInt("id");
                        String refNumber = resJson.getString("referenceNumber");
                        String advance = resJson.getString("advance");
                        String paymentTerms = resJson.getString("paymentTerms");
                        String bankName = resJson.getString("bankName");
                        String expectedDate = resJson.getString("expectedDate");
                        String paymentStatus = resJson.getString("paymentStatus");

                        JSONObject studentRes = resJson.getJSONObject("student");
                        int studentId = studentRes.getInt("id");

                        StudentServices studentServices = new StudentServices();
                        studentServices.saveBookingDetails(this, advance, paymentTerms, bankName, expectedDate,
                                paymentStatus, id);

                        // Saved under "student_id" before BookingDetailsActivity starts.
                        MySharedPreference.writeInteger(this, "student_id", studentId);

                        openBookingDetails();
                    } else {
                        Utils utils = new Utils();
                        utils.showOkayAlertDialog(this, getResources().getString(R.string.unable_pay_status));
                    }
                } catch (JSONException err) {
                    err.printStackTrace();
                    Utils utils = new Utils();
                    utils.showOkayAlertDialog(this, getResources().getString(R.string.unable_pay_status));
                }
            } else if (code == 400) {
                // The 400 body is parsed from the raw content string. If it is not JSON or has no
                // "message", the outer catch shows the generic payment-status error.
                JSONObject jsonResponse = new JSONObject(response.getContent());
                String message = jsonResponse.getString("message");
                Utils utils = new Utils();
                utils.showOkayAlertDialog(this, message);
            } else {
                Utils utils = new Utils();
                utils.showOkayAlertDialog(this, getResources().getString(R.string.unable_pay_status));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils utils = new Utils();
            utils.showOkayAlertDialog(this, getResources().getString(R.string.unable_pay_status));
        }
    }

    /**
     * Starts BookingDetailsActivity with the PAYMENT_UPDATE extra set to true and finishes this
     * screen. The booking data is not passed as extras; it was stored just before through
     * saveBookingDetails and the "student_id" preference.
     */
    private void openBookingDetails() {
        Intent bookingIntent = new Intent();
        bookingIntent.setClass(this, BookingDetailsActivity.class);
        bookingIntent.putExtra(Constants.PAYMENT_UPDATE, true);
        startActivity(bookingIntent);
        finish();
    }
}
