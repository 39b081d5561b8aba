/*
 * Collects a student's permanent and communication addresses with mobile, landline and email,
 * restores earlier entries from shared preferences and saves them through StudentServices. On
 * start it binds the views, asks for the state list and fills the inputs from saved values. The
 * state reply fills both state spinners with one adapter and hooks each spinner so that picking a
 * state requests its cities. City replies also arrive in showResponse, where the isLoadCommState
 * field, set just before each city reply is handled, chooses which city spinner gets the list.
 * Moving on to the academic screen validates and saves the form, going back to the student screen
 * saves without checks, and the back key asks before closing.
 */
package com.lanvazo.studentliaison.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvazo.studentliaison.R;
import com.lanvazo.studentliaison.common.Utils;
import com.lanvazo.studentliaison.listeners.HttpResponseListener;
import com.lanvazo.studentliaison.model.CourseResponse;
import com.lanvazo.studentliaison.model.RestSingleResponseDto;
import com.lanvazo.studentliaison.preferences.MySharedPreference;
import com.lanvazo.studentliaison.services.StudentServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class ContactDetailsActivity
 * @brief It is a Activity class which binds views for Contact details
 */
public class ContactDetailsActivity extends AppCompatActivity implements HttpResponseListener{
    /**
     * Log tag for the reply bodies written in showResponse.
     */
    private static final String TAG = ContactDetailsActivity.class.getCanonicalName();
    /**
     * Permanent address inputs. Both state spinners stay empty until the state reply gives them
     * one shared adapter, and each city spinner stays empty until a city reply for its own state
     * arrives.
     */
    private EditText edtPermanentAddrL1;
    private EditText edtPermanentAddrL2;
    private EditText edtPermCountry;
    private Spinner spnPermState;
    private Spinner spnPermCity;
    private EditText edtPermPinCode;
    /**
     * Contact inputs. The landline is read and saved, but isValidDetails never checks it.
     */
    private EditText edtMobileNum;
    private EditText edtLandline;
    private EditText edtEmailId;
    /**
     * Its checked state is saved and restored. While it is ticked, a communication city reply
     * selects the permanent city.
     */
    private CheckBox chkIsSameAddress;
    /**
     * Communication address inputs, checked with the same rules as the permanent ones.
     */
    private EditText edtCommAddr1;
    private EditText edtCommAddr2;
    private EditText edtCommCountry;
    private Spinner spnCommState;
    private Spinner spnCommCity;
    private EditText edtCommPinCode;
    /**
     * This records which state spinner asked for the city list being shown: true for
     * communication, false for permanent. It decides which city spinner that list fills.
     */
    private boolean isLoadCommState;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because every findViewById in setViews searches it.
        setContentView(R.layout.activity_contact_details);
        init();
    }

    /**
     * Initialize views, request the state list and load saved data
     */
    private void init(){
        // Views are bound first because the state request and loadData both use the fields.
        // loadData sets the state spinners by saved position. They get their adapter and a
        // selection by saved name only when the state reply reaches showResponse.
        setViews();
        getStateList();
        loadData();
    }

    /**
     * Looks up every input once and keeps it in a field. Only the header and the checkbox are
     * null-checked, so the other ids must exist in the layout for later calls to work.
     */
    private void setViews(){
        TextView tvContactDetails = findViewById(R.id.tv_contact_header);
        edtPermanentAddrL1 = findViewById(R.id.edt_permanent_addr_1);
        edtPermanentAddrL2 = findViewById(R.id.edt_permanent_addr_2);
        edtPermCountry = findViewById(R.id.edt_country_name);
        spnPermState = findViewById(R.id.states_spinner);
        spnPermCity = findViewById(R.id.spn_permanent_city);
        edtPermPinCode = findViewById(R.id.edt_pincode);
        edtMobileNum = findViewById(R.id.edt_mobile_no);
        edtLandline = findViewById(R.id.edt_landline_no);
        edtEmailId = findViewById(R.id.edt_email_id);
        chkIsSameAddress = findViewById(R.id.checkbox_same_addr);
        if (chkIsSameAddress != null) {
            // chkListener is assigned in a field initializer, which runs at construction before
            // onCreate, so it is already set here.
            chkIsSameAddress.setOnCheckedChangeListener(chkListener);
        }
        edtCommAddr1 = findViewById(R.id.edt_communication_addr_1);
        edtCommAddr2 = findViewById(R.id.edt_communication_addr_2);
        edtCommCountry = findViewById(R.id.edt_comm_country_name);
        spnCommState = findViewById(R.id.comm_states_spinner);
        spnCommCity = findViewById(R.id.spn_comm_city);
        edtCommPinCode = findViewById(R.id.edt_comm_pincode);

        if (tvContactDetails != null) {
            // OR-ing in the underline flag keeps the header's other paint flags.
            tvContactDetails.setPaintFlags(tvContactDetails.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    /**
     * This method is used for get list of states.
     */
    private void getStateList() {
        StudentServices studentServices = new StudentServices();
        // The activity itself is the listener, so the state reply lands in showResponse and leaves
        // isLoadCommState as it was. The state branch never reads that flag.
        studentServices.getStateList(this,this,1);
    }

    /**
     * This method is used for get list of cities. The reply remembers which state spinner asked.
     */
    private void getCityList(int stateId, final boolean isCommState) {

        StudentServices studentServices = new StudentServices();
        // Each request gets its own listener, which captures isCommState. The field is set right
        // before delegating, so showResponse reads the flag of the request whose reply it is
        // handling, whichever of the two replies arrives first.
        studentServices.getCityList(this, new HttpResponseListener() {
            @Override
            public void showResponse(RestSingleResponseDto response) {
                isLoadCommState = isCommState;
                ContactDetailsActivity.this.showResponse(response);
            }
        }, stateId);
    }

    /**
     * Listener for the same-as-permanent-address checkbox
     */
    private CompoundButton.OnCheckedChangeListener chkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a tick copies the address. Unticking keeps whatever the communication inputs
            // hold.
            if (isChecked) {
                setSameAspermAddr();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so the back key closes this screen only through the
        // dialog's OK button.
        showExitDialog();
    }

    private void showExitDialog(){

        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
        myAlertDialog.setTitle(R.string.want_exit_title);
        myAlertDialog.setMessage(R.string.want_exit);
        myAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Closes the screen without calling saveData, so edits since the last save are not
                // stored.
                finish();
            }
        });
        myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing else happens here. The dialog closes after the button click and the form
                // stays as it was.
                return;
            }
        });

        myAlertDialog.show();
    }

    /*Open student details screen*/
    public void openStudentDetails(View view){

        // Saves without validation, so partly filled or blank fields are stored as they stand.
        saveData();
        Intent studentIntent = new Intent();
        studentIntent.setClass(this, StudentDetailsActivity.class);
        startActivity(studentIntent);
        overridePendingTransition(R.anim.slide_down, R.anim.stay);
        // After the student screen starts, finish removes this one, so it does not stay under it.
        finish();

    }

    /*Open academic details screen*/
    public void openAcademicDetails(View view){

        // Navigates only when isValidDetails returns true. That call also saves the form, so
        // moving forward stores only values that passed the checks.
        if(isValidDetails()){
            Intent academicIntent = new Intent();
            academicIntent.setClass(this, AcademicDetailsActivity.class);
            startActivity(academicIntent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            finish();
        }
    }

    /**
     * This method is used for set same as permanent address.
     */
    private void setSameAspermAddr() {
        String permanentAddr1 = edtPermanentAddrL1.getText().toString().trim();
        String permanentAddr2 = edtPermanentAddrL2.getText().toString().trim();
        String permanentCntry = edtPermCountry.getText().toString().trim();
        int permanentStatePos = spnPermState.getSelectedItemPosition();
        int permanentCitySpn = spnPermCity.getSelectedItemPosition();
        String permanentPinCode = edtPermPinCode.getText().toString().trim();
        // Computed before the communication state is changed, so it compares the old communication
        // state with the permanent one. Read afterwards, it would always be true. Example:
        // permanent state at position 3 and communication state at 3 means the communication city
        // list already holds the same cities, so copying the city position is enough. With the
        // communication state at 5, no direct city copy is made.
        boolean isSameState = spnCommState.getSelectedItemPosition() == permanentStatePos;

        edtCommAddr1.setText(permanentAddr1);
        edtCommAddr2.setText(permanentAddr2);
        edtCommCountry.setText(permanentCntry);
        // Both state spinners share one adapter, so the same position names the same state in
        // each.
        spnCommState.setSelection(permanentStatePos);
        // Another state's cities come with its city reply, which then selects the permanent city.
        if (isSameState) {
            spnCommCity.setSelection(permanentCitySpn);
        }
        edtCommPinCode.setText(permanentPinCode);
    }

    /**
     * This method is used for check is valid details or not.
     */
    private boolean isValidDetails() {
        String permanentAddr1 = edtPermanentAddrL1.getText().toString().trim();

        if(permanentAddr1.equals("")){

            edtPermanentAddrL1.setError(getResources().getString(R.string.err_should_not_blank));
            edtPermanentAddrL1.requestFocus();
            return false;
        }

        String permanentAddr2 = edtPermanentAddrL2.getText().toString().trim();
        String permanentCntry = edtPermCountry.getText().toString().trim();
        if(permanentCntry.equals("")){

            edtPermCountry.setError(getResources().getString(R.string.err_should_not_blank));
            edtPermCountry.requestFocus();
            return false;
        }

        // Before the state list has loaded nothing is selected, and the state is kept empty.
        String permanentState = spnPermState.getSelectedItem() != null ? spnPermState.getSelectedItem().toString() : "";
        int permanentStatePos = spnPermState.getSelectedItemPosition();

        String permanentCity = "";
        try{
           // With no city list loaded, getSelectedItem returns null and toString throws. The catch
           // leaves the city empty, and the check below reports it.
           permanentCity  =  spnPermCity.getSelectedItem().toString();
        }catch (Exception e){
            e.printStackTrace();
        }

        // A spinner has no setError, so a missing city is shown as a toast, with this one message
        // for both addresses.
        String cityErr=getResources().getString(R.string.err_city);

        if(permanentCity.equals("")){

            Toast.makeText(this, cityErr,Toast.LENGTH_LONG).show();
            return false;
        }

        String permanentPinCode = edtPermPinCode.getText().toString().trim();

        // Blank is tested before length so an empty pin gets the blank message rather than the
        // invalid one. Only a minimum length is checked: "56001" has 5 characters and fails,
        // "560001" passes, and longer values or non-digits are not rejected here.
        if(permanentPinCode.equals("")){

            edtPermPinCode.setError(getResources().getString(R.string.err_should_not_blank));
            edtPermPinCode.requestFocus();
            return false;
        } else if (permanentPinCode.length() < 6) {

            edtPermPinCode.setError(getResources().getString(R.string.err_invalid_pin));
            edtPermPinCode.requestFocus();
            return false;
        }

        String mobileNumber = edtMobileNum.getText().toString().trim();

        // Same shape as the pin check: "98765" fails with the invalid-number error, and any ten or
        // more characters pass.
        if(mobileNumber.equals("")){

            edtMobileNum.setError(getResources().getString(R.string.err_should_not_blank));
            edtMobileNum.requestFocus();
            return false;
        } else if (mobileNumber.length() < 10) {

            edtMobileNum.setError(getResources().getString(R.string.err_invalid_number));
            edtMobileNum.requestFocus();
            return false;
        }

        String landline = edtLandline.getText().toString().trim();
        String emailId = edtEmailId.getText().toString().trim();

        if(emailId.equals("")){

            edtEmailId.setError(getResources().getString(R.string.err_should_not_blank));
            edtEmailId.requestFocus();
            return false;
        } else if (!Utils.isEmailValid(emailId)) {
            edtEmailId.setError(getResources().getString(R.string.err_invalid_email));
            edtEmailId.requestFocus();
            return false;
        }

        // The tick is only passed on. The communication inputs below are checked whether or not it
        // is set.
        boolean isSameAddr = chkIsSameAddress.isChecked();
        String commAddr1 = edtCommAddr1.getText().toString().trim();

        if(commAddr1.equals("")){

            edtCommAddr1.setError(getResources().getString(R.string.err_should_not_blank));
            edtCommAddr1.requestFocus();
            return false;
        }

        String commAddr2 = edtCommAddr2.getText().toString().trim();
        String commCountry = edtCommCountry.getText().toString().trim();

        if(commCountry.equals("")){

            edtCommCountry.setError(getResources().getString(R.string.err_should_not_blank));
            edtCommCountry.requestFocus();
            return false;
        }

        String commState = spnCommState.getSelectedItem() != null ? spnCommState.getSelectedItem().toString() : "";
        int commStatePos = spnCommState.getSelectedItemPosition();

        String commCity = "";
        try{
            commCity  =  spnCommCity.getSelectedItem().toString();
        }catch (Exception e){
            e.printStackTrace();
        }

        // The city is empty when no city list is loaded or the spinner is empty, as handled for
        // the permanent city.
        if(commCity.equals("")){
            Toast.makeText(this, cityErr,Toast.LENGTH_LONG).show();
            return false;
        }

        String commPinCode = edtCommPinCode.getText().toString().trim();

        if(commPinCode.equals("")){

            edtCommPinCode.setError(getResources().getString(R.string.err_should_not_blank));
            edtCommPinCode.requestFocus();
            return false;
        } else if (commPinCode.length() < 6) {

            edtCommPinCode.setError(getResources().getString(R.string.err_invalid_pin));
            edtCommPinCode.requestFocus();
            return false;
        }

        // Reached only after every check passes. The values, with both state names and positions,
        // go to StudentServices in the same order saveData uses, and then true lets the caller
        // navigate.
        StudentServices studentServices = new StudentServices();
        studentServices.saveContactDetails(this,permanentAddr1,permanentAddr2, permanentCntry, permanentState,
                permanentStatePos, permanentCity, permanentPinCode, mobileNumber, landline, emailId, isSameAddr,
                commAddr1, commAddr2, commCountry, commState, commStatePos, commCity, commPinCode);

        return true;
    }

    /**
     * This method is used for saved data.
     */
    private void saveData() {
        // Gathers the same values, in the same order, as the success path of isValidDetails, but
        // rejects nothing.
        String permanentAddr1 = edtPermanentAddrL1.getText().toString().trim();
        String permanentAddr2 = edtPermanentAddrL2.getText().toString().trim();
        String permanentCntry = edtPermCountry.getText().toString().trim();
        // Before the state list has loaded nothing is selected, and the state is kept empty.
        String permanentState = spnPermState.getSelectedItem() != null ? spnPermState.getSelectedItem().toString() : "";
        int permanentStatePos = spnPermState.getSelectedItemPosition();

        // Same guard as in isValidDetails: with no city list loaded, the city is saved as an empty
        // string.
        String permanentCity = "";
        try{
            permanentCity  =  spnPermCity.getSelectedItem().toString();
        }catch (Exception e){
            e.printStackTrace();
        }

        String permanentPinCode = edtPermPinCode.getText().toString().trim();
        String mobileNumber = edtMobileNum.getText().toString().trim();
        String landline = edtLandline.getText().toString().trim();
        String emailId = edtEmailId.getText().toString().trim();
        boolean isSameAddr = chkIsSameAddress.isChecked();
        String commAddr1 = edtCommAddr1.getText().toString().trim();
        String commAddr2 = edtCommAddr2.getText().toString().trim();
        String commCountry = edtCommCountry.getText().toString().trim();
        String commState = spnCommState.getSelectedItem() != null ? spnCommState.getSelectedItem().toString() : "";
        int commStatePos = spnCommState.getSelectedItemPosition();

        String commCity = "";
        try{
            commCity  =  spnCommCity.getSelectedItem().toString();
        }catch (Exception e){
            e.printStackTrace();
        }

        String commPinCode = edtCommPinCode.getText().toString().trim();

        StudentServices studentServices = new StudentServices();
        studentServices.saveContactDetails(this,permanentAddr1,permanentAddr2, permanentCntry, permanentState,
                permanentStatePos, permanentCity, permanentPinCode, mobileNumber, landline, emailId, isSameAddr,
                commAddr1, commAddr2, commCountry, commState, commStatePos, commCity, commPinCode);
    }

    /**
     * This method is used for load previous data.
     */
    private void loadData(){

        // Text values default to null, so an unsaved key leaves its input untouched. State
        // positions default to 0, the first entry. No city is read here; each city reply selects
        // its own saved city.
        String permanentAddr1 = MySharedPreference.readString(this, "perman_addr1", null);
        String permanentAddr2 = MySharedPreference.readString(this, "perman_addr2", null);
        String permanentCntry = MySharedPreference.readString(this, "perman_cntry", null);
        int permanentStatePos = MySharedPreference.readInteger(this,"spn_perman_state",0);
        String permanentPinCode = MySharedPreference.readString(this, "perman_pincode", null);
        String mobileNumber = MySharedPreference.readString(this, "cont_mob_no", null);
        String landline = MySharedPreference.readString(this, "cont_landline", null);
        String emailId = MySharedPreference.readString(this, "cont_email", null);
        boolean isSameAddr = MySharedPreference.readBoolean(this, "cont_same_perm", false);
        String commAddr1 = MySharedPreference.readString(this, "comm_addr1", null);
        String commAddr2 = MySharedPreference.readString(this, "comm_addr2", null);
        String commCountry = MySharedPreference.readString(this, "comm_cntry", null);
        int commStatePos = MySharedPreference.readInteger(this,"spn_comm_state",0);
        String commPinCode = MySharedPreference.readString(this, "comm_pincode", null);

        if(permanentAddr1 != null) {
            edtPermanentAddrL1.setText(permanentAddr1);
        }

        if(permanentAddr2 != null){
            edtPermanentAddrL2.setText(permanentAddr2);
        }

        if(permanentCntry != null){
            edtPermCountry.setText(permanentCntry);
        }

        // Setting the state by position may be replaced when the state reply selects the saved
        // state by name.
        spnPermState.setSelection(permanentStatePos);
        if(permanentPinCode != null){
            edtPermPinCode.setText(permanentPinCode);
        }

        if(mobileNumber != null){
            edtMobileNum.setText(mobileNumber);
        }

        if(landline != null){
            edtLandline.setText(landline);
        }

        if(emailId != null) {
            edtEmailId.setText(emailId);
        }

        // setChecked runs chkListener when the state changes. A saved tick therefore copies the
        // permanent values just restored into the communication inputs and state, before the saved
        // communication values below overwrite them.
        chkIsSameAddress.setChecked(isSameAddr);

        if(commAddr1 != null) {
            edtCommAddr1.setText(commAddr1);
        }

        if(commAddr2 != null) {
            edtCommAddr2.setText(commAddr2);
        }

        if(commCountry != null){
            edtCommCountry.setText(commCountry);
        }

        spnCommState.setSelection(commStatePos);
        if(commPinCode != null){
            edtCommPinCode.setText(commPinCode);
        }
    }

    @Override
    public void showResponse(RestSingleResponseDto response) {
        // Logs the body of every reply that reaches here, state or city alike.
        Log.i(TAG, "Response for countries : " + response.getResponseJson());
        try {
            JSONObject jsonObject = response.getResponseJson();
            int code = response.getCode();
            // Only a code of 200 is parsed. Any other reply is logged and otherwise ignored.
            if (code == 200) {
                try {
                    // The body's own "code" string picks the branch. "9096" is parsed as the state
                    // list and "5008" as a city list; any other value changes nothing.
                    String responseCode = jsonObject.getString("code");
                    if (responseCode.equals("9096")) {
                        JSONArray resJsonArray = jsonObject.getJSONArray("response");
                        // stateList and stateNameList are filled in step, so one spinner position
                        // indexes both. stateList is final because the selection listeners below
                        // capture it.
                        final ArrayList<CourseResponse> stateList = new ArrayList<>();
                        List<String> stateNameList = new ArrayList<>();
                        for (int i = 0; i < resJsonArray.length(); i++) {
                            CourseResponse state = new CourseResponse();
                            JSONObject jsonobject = resJsonArray.getJSONObject(i);
                            long idLong = jsonobject.getLong("id");
                            String stateName = jsonobject.getString("name");

                            state.setName(stateName);
                            state.setId((int) idLong);
                            stateNameList.add(stateName);
                            stateList.add(state);

                        }

                        // One adapter serves both state spinners, so they always list the same
                        // states in the same order. setSameAspermAddr relies on this when it
                        // copies a position.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                                android.R.layout.simple_spinner_dropdown_item, stateNameList);
                        spnPermState.setAdapter(adapter);
                        spnCommState.setAdapter(adapter);

                        String permanentState = MySharedPreference.readString(this,
                                "perman_state", null);
                        String commState = MySharedPreference.readString(this,
                                "comm_state", null);
                        int spinnerPosition;

                        // A missing or empty saved name selects the first state. Otherwise the
                        // saved name is looked up in the new list.
                        if (permanentState == null){
                            spnPermState.setSelection(0);
                        } else {
                            if(!permanentState.equals("")){
                                spinnerPosition = adapter.getPosition(permanentState);
                                spnPermState.setSelection(spinnerPosition);
                            } else {
                                spnPermState.setSelection(0);
                            }
                        }

                        if(commState == null){
                            spnCommState.setSelection(0);
                        } else {
                            if (!commState.equals("")) {
                                spinnerPosition = adapter.getPosition(commState);
                                spnCommState.setSelection(spinnerPosition);
                            } else {
                                spnCommState.setSelection(0);
                            }
                        }

                        // Listeners are attached after the saved selections are made. Choosing a
                        // state requests its cities using the id at the same position, and false
                        // sends that reply to the permanent city spinner.
                        spnPermState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                getCityList(stateList.get(position).getId(), false);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                        spnCommState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // true sends this reply to the communication city spinner.
                                getCityList(stateList.get(position).getId(), true);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }

                    // A separate test from the state branch; one reply body matches at most one of
                    // the two codes.
                    if (responseCode.equals("5008")) {
                        JSONArray resJsonArray = jsonObject.getJSONArray("response");
                        ArrayList<CourseResponse> cityList = new ArrayList<>();
                        List<String> cityNameList = new ArrayList<>();
                        for (int i = 0; i < resJsonArray.length(); i++) {
                            CourseResponse city = new CourseResponse();
                            JSONObject jsonobject = resJsonArray.getJSONObject(i);
                            long idLong = jsonobject.getLong("id");
                            String cityName = jsonobject.getString("name");

                            city.setName(cityName);
                            city.setId((int) idLong);
                            cityNameList.add(cityName);
                            cityList.add(city);

                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                                android.R.layout.simple_spinner_dropdown_item, cityNameList);

                        // The list fills the city spinner of the state spinner that asked for it,
                        // and selects the city saved for that address; while "same as permanent"
                        // is ticked, the communication address takes the permanent city shown.
                        Spinner citySpinner = isLoadCommState ? spnCommCity : spnPermCity;
                        // Example: with the box ticked and the permanent city spinner showing "X",
                        // a communication reply selects "X" if the new list holds it. Unticked, or
                        // for a permanent reply, the name saved under the matching preference key
                        // is used instead.
                        String savedCity = isLoadCommState && chkIsSameAddress.isChecked()
                                && spnPermCity.getSelectedItem() != null
                                ? spnPermCity.getSelectedItem().toString()
                                : MySharedPreference.readString(this,
                                isLoadCommState ? "comm_city" : "perman_city", null);
                        citySpinner.setAdapter(adapter);

                        // A missing or empty saved name selects the first city.
                        // ArrayAdapter.getPosition gives -1 when a name is not in the list.
                        if (savedCity == null || savedCity.equals("")){
                            citySpinner.setSelection(0);
                        }else {
                            citySpinner.setSelection(adapter.getPosition(savedCity));
                        }
                    }
                } catch (JSONException e) {
                    // A missing key or wrong type stops parsing. Adapters are set only after their
                    // loops finish, so such a reply leaves the spinners as they were.
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            // Any other failure, such as a null body, is printed, and the screen keeps its current
            // lists.
            e.printStackTrace();
        }

    }
}
