/*
 * Takes an email and password, checks them on the device, and sends them through LoginServices
 * with this activity as the HttpResponseListener. The login button starts the chain
 * validateDetails, then callLogin, then showResponse. A successful response writes the session
 * values to shared preferences and replaces this screen with LandingActivity. Every other outcome
 * shows an alert and leaves the user here to try again. The progress bar is visible only between
 * the request and its response.
 */
package com.lanvazo.studentliaison.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanvazo.studentliaison.R;
import com.lanvazo.studentliaison.common.Utils;
import com.lanvazo.studentliaison.listeners.HttpResponseListener;
import com.lanvazo.studentliaison.model.RestSingleResponseDto;
import com.lanvazo.studentliaison.preferences.MySharedPreference;
import com.lanvazo.studentliaison.services.LoginServices;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements HttpResponseListener {

    private EditText edtEmail, edtPassword;
    private static final String TAG = LoginActivity.class.getCanonicalName();
    private GoogleProgressBar gProgressBar;
    /**
     * The email and password of the login in progress, stored only once the server accepts them.
     */
    private String loginEmail, loginPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    private void init() {
        setViews();
    }

    private void setViews() {
        edtEmail = findViewById(R.id.edt_email);
        edtPassword = findViewById(R.id.edt_password);
        Button btnLogin = findViewById(R.id.btn_login);
        Button btnSignup = findViewById(R.id.btn_signup);
        gProgressBar = findViewById(R.id.google_progress_bar_login);

        // Starts hidden, because it only reflects a pending login request.
        hideProgressDialog();

        if (btnLogin != null) {
            btnLogin.setOnClickListener(onLoginButtonClicked);
        }
        btnSignup.setOnClickListener(onSignupButtonClicked);
    }

    private View.OnClickListener onLoginButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            validateDetails();
        }
    };

    private View.OnClickListener onSignupButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent signup = new Intent(getApplicationContext(), RegisterActivity.class);
            startActivity(signup);
        }
    };

    /**
     * Checks run in order: empty email, email format, then empty password. The first failure marks
     * that field, focuses it, and no request is sent. With both fields empty, only the email error
     * appears.
     */
    private void validateDetails() {
        String emailId = edtEmail.getText().toString().trim();
        String password = edtPassword.getText().toString().trim();

        if (emailId.equals("")) {
            edtEmail.setError(getResources().getString(R.string.err_enter_email));
            edtEmail.requestFocus();
        } else {
            if (!Utils.isEmailValid(emailId)) {
                edtEmail.setError(getResources().getString(R.string.err_invalid_email));
                edtEmail.requestFocus();
            } else if (password.equals("")) {
                edtPassword.setError(getResources().getString(R.string.err_enter_password));
                edtPassword.requestFocus();
            } else {
                // The response callback gets only a RestSingleResponseDto and not the credentials.
                // They are kept in fields here so showResponse can save them.
                loginEmail = emailId;
                loginPassword = password;
                callLogin(emailId, password);
            }
        }
    }

    private void callLogin(String userName, String password) {
        // Shown before the request starts; showResponse hides it before it looks at the result.
        showProgressDialog();
        LoginServices loginService = new LoginServices();
        loginService.doLogin(userName, password, this);
    }

    private void openHomeScreen() {
        Intent homeIntent = new Intent();
        homeIntent.setClass(this, LandingActivity.class);
        startActivity(homeIntent);
        // Finishing removes the login screen from the back stack, so pressing back on the landing
        // screen does not return here.
        finish();
    }

    @Override
    public void showResponse(RestSingleResponseDto response) {

        // The outer catch covers failures outside the 200 branch, such as a 400 body that is not
        // valid JSON or has no "message". Each of these ends in the generic login error.
        try {
            hideProgressDialog();
            Utils utils;
            int code = response.getCode();
            if (code == 200) {

                try {
                    JSONObject jsonResponse = response.getResponseJson();
                    // An HTTP 200 is not enough on its own; the body's "code" string must equal
                    // "1013" for the login to be accepted.
                    String responseCode = jsonResponse.getString("code");

                    if (responseCode.equals("1013")) {
                        JSONObject resJson = jsonResponse.getJSONObject("response");

                        // All three values are read before any preference is written. If a key is
                        // missing, JSONException goes to the inner catch and nothing is saved.
                        int userId = resJson.getInt("userId");
                        String userName = resJson.getString("userName");
                        String sessionId = resJson.getString("sessionId");

                        // The saved values include the password as typed. "agent_name" is the key
                        // that LandingActivity reads back for its title.
                        MySharedPreference.writeString(this, "agent_mail_login", loginEmail);
                        MySharedPreference.writeString(this, "agent_password", loginPassword);
                        MySharedPreference.writeString(this, "agent_name", userName);
                        MySharedPreference.writeInteger(this, "user_id", userId);
                        MySharedPreference.writeString(this, "session_id", sessionId);
                        MySharedPreference.writeBoolean(this, "is_logged_in", true);
                        openHomeScreen();
                    } else {
                        String message = jsonResponse.getString("message");
                        utils = new Utils();
                        utils.showOkayAlertDialog(this, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showLoginError();
                }

            } else if (code == 400) {
                // The 400 body is parsed from the raw content string, and its "message" is shown
                // to the user as returned.
                JSONObject jsonResponse = new JSONObject(response.getContent());
                String message = jsonResponse.getString("message");
                utils = new Utils();
                utils.showOkayAlertDialog(this, message);
            } else if (code == 600) {
                utils = new Utils();
                utils.showOkayAlertDialog(this, getResources().getString(R.string.err_check_internet));
            } else {
                // Any other status shows the generic login error.
                showLoginError();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            showLoginError();
        }

    }

    private void showLoginError() {
        Utils utils = new Utils();
        utils.showOkayAlertDialog(this, getResources().getString(R.string.err_login_error));
    }

    private void showProgressDialog() {
        if (gProgressBar != null) {
            gProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressDialog() {
        if (gProgressBar != null) {
            gProgressBar.setVisibility(View.GONE);
        }
    }
}
