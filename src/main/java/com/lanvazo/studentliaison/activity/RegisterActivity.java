/*
 * Collects an agent's registration details, fills four pick lists from the server, sends the
 * registration, then logs the agent in and opens LandingActivity. Every server reply, whatever
 * request sent it, arrives in showResponse, which branches first on the HTTP code and then on the
 * "code" string in the JSON body to decide which list to fill or which step comes next. Choosing a
 * country fetches its states and choosing a state fetches its cities, so the spinners cascade.
 * Each spinner's position indexes a parallel list of CourseResponse objects that hold the ids sent
 * with the registration. The typed password is kept in a field between the registration request
 * and the follow-up login, and the email is kept in shared preferences.
 */
package com.lanvazo.studentliaison.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.lanvazo.studentliaison.R;
import com.lanvazo.studentliaison.common.Utils;
import com.lanvazo.studentliaison.listeners.HttpResponseListener;
import com.lanvazo.studentliaison.model.CourseResponse;
import com.lanvazo.studentliaison.model.RestSingleResponseDto;
import com.lanvazo.studentliaison.preferences.MySharedPreference;
import com.lanvazo.studentliaison.services.LoginServices;
import com.lanvazo.studentliaison.services.StudentServices;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements HttpResponseListener {
    private static final String TAG = LoginActivity.class.getCanonicalName();
    /**
     * Text fields bound in setViews and read only when Register is pressed.
     */
    private EditText edtName,edtEmail, edtAgentAddress1,edtAgentAddress2,edtAgentPincode,edtPassword,edtMobile;
    /**
     * Each spinner's selected position indexes the list below of the same kind, which holds the id
     * behind the shown text.
     */
    private Spinner spnAgentCountry,spnAgentState,spnAgentcity,spnAgentCategory;
    private Button btnRegister;
    private CheckBox chkIsTerms;
    private GoogleProgressBar gProgressBar;
    /**
     * Index i of each list matches entry i of its spinner's adapter. Country and category replies
     * append to their lists, while state and city replies clear their lists first.
     */
    private ArrayList<CourseResponse> mAgentCountry = new ArrayList<CourseResponse>();
    private ArrayList<CourseResponse> mAgentState = new ArrayList<CourseResponse>();
    private ArrayList<CourseResponse> mAgentCity = new ArrayList<CourseResponse>();
    private ArrayList<CourseResponse> mAgentCategory = new ArrayList<CourseResponse>();
    private ImageButton showPassword;
    /**
     * Starts true, so the first tap on the eye button masks the password, and each later tap flips
     * between masked and plain.
     */
    private boolean isShowPassword = true;
    /**
     * Holds the submitted password from the registration request until the follow-up login is
     * sent, then set to null.
     */
    private String registrationPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }
    /**
     * Sends the country and category requests and binds the views. Both replies come back to
     * showResponse, which writes to spinners bound in setViews.
     */
    private void init(){
        getAgentCountry();
        setViews();
        getAgentCatagoryList();
    }
    private void setViews(){
        edtName = findViewById(R.id.edt_name);
        edtMobile = findViewById(R.id.edt_mobile);
        edtEmail = findViewById(R.id.edt_reg_email);
        edtPassword = findViewById(R.id.edt_reg_password);
        chkIsTerms = findViewById(R.id.reg_checkbox);

        edtAgentAddress1 = findViewById(R.id.edt_agent_addr_1);
        edtAgentAddress2 = findViewById(R.id.edt_agent_addr_2);
        spnAgentCountry = findViewById(R.id.country_agent_spinner);
        edtAgentPincode = findViewById(R.id.edt_agent_pincode);
        spnAgentState = findViewById(R.id.states_agent_spinner);
        spnAgentcity = findViewById(R.id.spn_agent_city);
        spnAgentCategory = findViewById(R.id.spn_agent_category);
        showPassword = findViewById(R.id.show_password);
        btnRegister = findViewById(R.id.btn_register);
        gProgressBar = findViewById(R.id.google_progress_bar_register);

        // Both click listeners are fields set by the time setViews runs, because field
        // initialisers run before onCreate.
        showPassword.setOnClickListener(onShowPasswordClicked);
        btnRegister.setOnClickListener(onRegisterButtonClicked);

    }
    private View.OnClickListener onRegisterButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            validateDetailsAndRegister();
        }
    };
    private void showProgressDialog() {
        // The bar is null until setViews has run or if the layout lacks it, so the check keeps
        // early calls from throwing.
        if(gProgressBar != null) {
            gProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressDialog() {
        if(gProgressBar != null) {
            gProgressBar.setVisibility(View.GONE);
        }
    }
    private void openHomeScreen(){
        // Start home activity
        Intent homeIntent = new Intent();
        homeIntent.setClass(this, LandingActivity.class);
        startActivity(homeIntent);
        // close register activity
        finish();
    }
    private void getAgentCountry(){
        // Each request passes this activity as both context and listener, so its reply is handled
        // by showResponse.
        StudentServices agentCountryServices = new StudentServices();
        agentCountryServices.getAgentCountry(RegisterActivity.this,this);
    }
    /**
     * Takes a country id from mAgentCountry, not a spinner position.
     */
    private void getAgentStateList(int id){
        StudentServices agentStateListServices = new StudentServices();
        agentStateListServices.getAgentStateList(RegisterActivity.this,this,id);
    }
    /**
     * Takes a state id from mAgentState, not a spinner position.
     */
    private void getAgentCityList(int stateId){
        StudentServices agentCityListServices = new StudentServices();
        agentCityListServices.getAgentCityList(RegisterActivity.this,this,stateId);
    }
    private void getAgentCatagoryList(){
        StudentServices agentCatagoryListServices = new StudentServices();
        agentCatagoryListServices.getAgentCatagory(RegisterActivity.this,this);
    }
    /**
     * Checks run in a fixed order and stop at the first failure, so only one field gets an error
     * and focus per tap. The second address line is optional and the mobile number is only checked
     * for being non-empty. A pincode of "1234" passes the empty check but fails the length check
     * of six, giving the invalid pin error.
     */
    private  void validateDetailsAndRegister(){
        String emailId = edtEmail.getText().toString().trim();
        String password = edtPassword.getText().toString().trim();
        String name = edtName.getText().toString().trim();
        String mobile = edtMobile.getText().toString().trim();
        String Address1 = edtAgentAddress1.getText().toString().trim();
        String Address2 = edtAgentAddress2.getText().toString().trim();
        String zipCode = edtAgentPincode.getText().toString().trim();

        if(name.equals("")) {
            edtName.setError(getResources().getString(R.string.err_enter_name));
            edtName.requestFocus();
        }else if(emailId.equals("")) {
            edtEmail.setError(getResources().getString(R.string.err_enter_email));
            edtEmail.requestFocus();
        }else if(!Utils.isEmailValid(emailId)) {
            edtEmail.setError(getResources().getString(R.string.err_invalid_email));
            edtEmail.requestFocus();
        }else if(mobile.equals("")) {
            edtMobile.setError(getResources().getString(R.string.err_enter_mobile));
            edtMobile.requestFocus();
        }else if(password.equals("")) {
            edtPassword.setError(getResources().getString(R.string.err_enter_password));
            edtPassword.requestFocus();
        }else if( Address1.equals("")) {
            edtAgentAddress1.setError(getResources().getString(R.string.err_enter_address1));
            edtAgentAddress1.requestFocus();
        }else if(zipCode.equals("")) {
            edtAgentPincode.setError(getResources().getString(R.string.err_enter_pincode));
            edtAgentPincode.requestFocus();
        }else if(zipCode.length()<6){
            edtAgentPincode.setError(getResources().getString(R.string.err_invalid_pin));
            edtAgentPincode.requestFocus();
        }else if(!chkIsTerms.isChecked()) {
            Toast.makeText(getApplicationContext(),"Check the terms and condition",Toast.LENGTH_LONG).show();
        }else if(spnAgentCountry.getSelectedItemPosition() < 0 || spnAgentState.getSelectedItemPosition() < 0
                || spnAgentcity.getSelectedItemPosition() < 0 || spnAgentCategory.getSelectedItemPosition() < 0) {
            // A list not loaded yet, or empty, leaves its spinner at position -1.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.err_select_lists), Toast.LENGTH_LONG).show();
        }else{
            // Each of the four spinners has a selection, and its position indexes its list.
            int countrySpnPos = spnAgentCountry.getSelectedItemPosition();
            // Position turns into a server id through the parallel list: picking the second
            // country gives position 1 and sends mAgentCountry.get(1).getId().
            int agentCountry = mAgentCountry.get(countrySpnPos).getId();
            int stateSpnPos = spnAgentState.getSelectedItemPosition();
            int agentState = mAgentState.get(stateSpnPos).getId();
            int citySpnPos = spnAgentcity.getSelectedItemPosition();
            int agentCity = mAgentCity.get(citySpnPos).getId();
            int categorySpnPos = spnAgentCategory.getSelectedItemPosition();
            int agentCategory = mAgentCategory.get(categorySpnPos).getId();
            // Saved so the login sent after registration can read the same email back.
            MySharedPreference.writeString(RegisterActivity.this, "agent_mail_login", emailId);
            registrationPassword = password;

            // Shown until showResponse hides it on whichever reply arrives next.
            showProgressDialog();

            LoginServices registerService = new LoginServices();
            // Ids are sent in the order category, country, state, city, after the two address
            // lines and before the pincode.
            registerService.doRegistration(name,emailId,mobile,password,Address1,Address2,agentCategory,agentCountry,agentState,agentCity,zipCode,this);
        }
    }
    @Override
    public void showResponse(RestSingleResponseDto response) {
        // One callback for all requests: list replies, the registration reply and the login reply.
        Log.i(TAG, "Response code for Main activity : " + response.getCode());

        try {
            // Hidden before any branch, so the bar also goes away for HTTP codes that match none
            // of the branches below.
            hideProgressDialog();
            int code = response.getCode();

            if(code == 200) {
                try {
                    // Any JSON or indexing failure in this block is printed and the rest of the
                    // branch is skipped, leaving the screen as it was.
                    JSONObject jsonResponse = response.getResponseJson();

                    // The body's own "code" string, not the HTTP status, picks which list or step
                    // this reply belongs to.
                    final String responseCode = jsonResponse.getString("code");
                    if (responseCode.equals("9092")) {
                        JSONArray resJsonArray = jsonResponse.getJSONArray("response");
                        List<String> agentCountry = new ArrayList<>();
                        // Each element must carry an int "id" and a string "name"; if one is
                        // missing, getInt or getString throws and the catch below ends the branch.
                        for (int index = 0; index < resJsonArray.length(); index++) {
                            CourseResponse country = new CourseResponse();
                            JSONObject jsonobject = resJsonArray.getJSONObject(index);
                            int id = jsonobject.getInt("id");
                            String countryName = jsonobject.getString("name");
                            country.setId(id);
                            country.setName(countryName);
                            agentCountry.add(countryName);
                            mAgentCountry.add(country);
                        }

                        // Adapter entries follow the same order as mAgentCountry, which keeps
                        // positions and ids aligned.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, agentCountry);
                        spnAgentCountry.setAdapter(adapter);
                        // A spinner also reports its first selection once an adapter with items is
                        // set, so the states of the first country are fetched without a tap.
                        spnAgentCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Position indexes mAgentCountry, so the state request carries the
                                // chosen country's server id.
                                int countryId = mAgentCountry.get(position).getId();

                                getAgentStateList(countryId);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                                // With nothing selected, the current state list is left as it is.
                                return;
                            }
                        });
                    }else if (responseCode.equals("9096")) {
                        JSONArray resJsonArray = jsonResponse.getJSONArray("response");
                        List<String> agentState = new ArrayList<>();
                        // keep the list in step with the adapter when the country changes
                        mAgentState.clear();
                        for (int index = 0; index < resJsonArray.length(); index++) {
                            CourseResponse state = new CourseResponse();
                            JSONObject jsonobject = resJsonArray.getJSONObject(index);
                            int id = jsonobject.getInt("id");
                            String stateName = jsonobject.getString("name");
                            state.setId(id);
                            state.setName(stateName);
                            agentState.add(stateName);
                            mAgentState.add(state);
                        }

                        // Setting a new adapter resets the state selection, and its first report
                        // fetches cities for the first state.
                        ArrayAdapter<String> agentStateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, agentState);
                        spnAgentState.setAdapter(agentStateAdapter);
                        spnAgentState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Position indexes mAgentState, so the city request carries the
                                // chosen state's id.
                                int stateId = mAgentState.get(position).getId();

                                getAgentCityList(stateId);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                                return;
                            }
                        });
                    }else if (responseCode.equals("5008")) {
                        JSONArray resJsonArray = jsonResponse.getJSONArray("response");
                        List<String> agentCity = new ArrayList<>();
                        // keep the list in step with the adapter when the state changes
                        mAgentCity.clear();
                        for (int index = 0; index < resJsonArray.length(); index++) {
                            CourseResponse city = new CourseResponse();
                            JSONObject jsonobject = resJsonArray.getJSONObject(index);
                            int id = jsonobject.getInt("id");
                            String cityName = jsonobject.getString("name");
                            city.setId(id);
                            city.setName(cityName);
                            agentCity.add(cityName);
                            mAgentCity.add(city);
                        }

                        // No listener is set on the city spinner; its position is read only when
                        // Register is pressed.
                        ArrayAdapter<String> agentCityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, agentCity);
                        spnAgentcity.setAdapter(agentCityAdapter);

                    }else if (responseCode.equals("10140")) {
                        JSONArray resJsonArray = jsonResponse.getJSONArray("response");
                        List<String> agentCategory = new ArrayList<>();
                        // Category elements carry "value" rather than "name", so the text goes
                        // into setValue.
                        for (int index = 0; index < resJsonArray.length(); index++) {
                            CourseResponse category = new CourseResponse();
                            JSONObject jsonobject = resJsonArray.getJSONObject(index);
                            int id = jsonobject.getInt("id");
                            String value = jsonobject.getString("value");
                            category.setId(id);
                            category.setValue(value);
                            agentCategory.add(value);
                            mAgentCategory.add(category);
                        }

                        ArrayAdapter<String> agentCategoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, agentCategory);
                        spnAgentCategory.setAdapter(agentCategoryAdapter);

                    }else if (responseCode.equals("10107")) {

                        // Logs in with the email saved when Register was pressed and the password
                        // held in registrationPassword; the reply comes back to showResponse.
                        LoginServices springLoginService = new LoginServices();
                        String mailId = MySharedPreference.readString(RegisterActivity.this, "agent_mail_login", null);
                        String password = registrationPassword;
                        springLoginService.doLogin(mailId,password,this);
                        // Cleared once the login is sent, so the password is no longer held by the
                        // activity.
                        registrationPassword = null;

                    }else if (responseCode.equals("1013")) {

                        // Here "response" is a single object, not an array, and must hold userId,
                        // userName and sessionId.
                        JSONObject resJson = jsonResponse.getJSONObject("response");

                        int userId = resJson.getInt("userId");
                        String userName = resJson.getString("userName");
                        String sessionId = resJson.getString("sessionId");

                        MySharedPreference.writeString(RegisterActivity.this, "agent_name", userName);
                        MySharedPreference.writeInteger(RegisterActivity.this, "user_id", userId);
                        MySharedPreference.writeString(RegisterActivity.this, "session_id", sessionId);
                        // SplashActivity reads "is_logged_in" on later launches to go straight to
                        // LandingActivity.
                        MySharedPreference.writeBoolean(RegisterActivity.this, "is_logged_in", true);

                        openHomeScreen();
                    }else{
                        // Any other body code is shown to the user through the server's
                        // "description" text.
                        String message = jsonResponse.getString("description");
                        Utils utils = new Utils();
                        utils.showOkayAlertDialog(RegisterActivity.this, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(code == 400) {
                // A 400 reply is parsed from the raw content, and its "message" field is shown.
                JSONObject jsonResponse = new JSONObject(response.getContent());
                String message = jsonResponse.getString("message");
                Utils utils = new Utils();
                utils.showOkayAlertDialog(RegisterActivity.this, message);
            }
            else if(code == 600) {
                // HTTP code 600 shows the check-internet message.
                Utils utils = new Utils();
                utils.showOkayAlertDialog(RegisterActivity.this, getResources().getString(R.string.err_check_internet));
            }
        } catch (Exception e) {
            // Catches failures outside the 200 branch, such as a 400 body that is not JSON or
            // lacks "message".
            e.printStackTrace();
        }

    }
    private View.OnClickListener onShowPasswordClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Passing null as the transformation shows the text in plain form, and a
            // PasswordTransformationMethod masks it.
            if(isShowPassword) {
                edtPassword.setTransformationMethod(new PasswordTransformationMethod());
                isShowPassword=false;
            }
            else {
                edtPassword.setTransformationMethod(null);
                isShowPassword=true;
            }
        }
    };
}
