/*
 * Shows a four-entry grid menu whose taps open the prospectus, concession, admission-form and
 * payment-status screens. On creation it sets the title from the stored agent name, then runs the
 * storage permission check; the college details are fetched once that permission is already held
 * or is granted. Each time the screen resumes, the saved form details are cleared. Leaving needs
 * two back presses within two seconds, tracked by a flag that a delayed runnable resets.
 */
package com.lanvazo.studentliaison.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.lanvazo.studentliaison.R;
import com.lanvazo.studentliaison.adapters.GridAdapter;
import com.lanvazo.studentliaison.preferences.MySharedPreference;
import com.lanvazo.studentliaison.services.CollegeProfileServices;
import com.lanvazo.studentliaison.services.StudentServices;

public class LandingActivity extends AppCompatActivity {

    /**
     * Labels by grid position, kept in the same order as mMenuImages and as the cases in
     * onItemClick. Position 2, for example, pairs "Admission Form" with form_icon and opens
     * StudentDetailsActivity, so reordering one array means reordering all three.
     */
    private static String[] mMenuList = {"College Prospectus", "Student Concession",
            "Admission Form", "Payment Status"};

    private static int[] mMenuImages = {R.drawable.college_icon, R.drawable.college_offers,
            R.drawable.form_icon, R.drawable.payment_status_icon};

    private GridView gridView;
    /**
     * Set by the first back press and cleared 2000 ms later; while it is true, the next back press
     * exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so the
     * permission result is routed back to this check.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 121;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        // Runs before the grid is built, so the permission dialog or rationale can appear over the
        // menu while it is still loading.
        init();
        gridView = findViewById(R.id.gridView);
        gridView.setAdapter(new GridAdapter(this, mMenuList, mMenuImages));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only positions 0 to 3 exist in the adapter arrays; any other position matches no
                // case and does nothing.
                switch (position) {
                    case 0:
                        Intent collegeProfileIntent = new Intent(getApplicationContext(),
                                CollegeProfileActivity.class);
                        startActivity(collegeProfileIntent);
                        break;
                    case 1:
                        Intent studentOfferIntent = new Intent(getApplicationContext(),
                                StudentOfferActivity.class);
                        startActivity(studentOfferIntent);
                        break;
                    case 2:
                        Intent studentDetailsIntent = new Intent(getApplicationContext(),
                                StudentDetailsActivity.class);
                        startActivity(studentDetailsIntent);
                        break;
                    case 3:
                        Intent paymentUpdateIntent = new Intent(getApplicationContext(),
                                PaymentUpdateActivity.class);
                        startActivity(paymentUpdateIntent);
                        break;
                }
            }
        });
    }

    private void init() {
        String defaultLabel = getResources().getString(R.string.landing_label);
        // defaultLabel is passed as the fallback, and the same string is compared below to tell
        // whether a name was stored. A stored name N becomes the title "Hi N"; with no name
        // stored, the plain label is used without the greeting.
        String title = MySharedPreference.readString(this, "agent_name", defaultLabel);
        if (!title.equals(defaultLabel)) {
            title = "Hi " + title;
        }
        setTitle(title);
        checkStoragePermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from any grid screen, so form details saved
        // during one visit are cleared when the user comes back here.
        StudentServices studentServices = new StudentServices();
        studentServices.clearFormDetails(this);
    }

    @Override
    public void onBackPressed() {
        // The second press inside the window goes to the default handler, which closes the
        // activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            String msg = getResources().getString(R.string.back_exit);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            // The Handler is created on the main thread and posts back to it. A press at 0 s and
            // another at 1.5 s exits; a press at 0 s and another at 2.5 s only shows the toast
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    private void checkStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            // True when the user has denied the permission before; a short explanation is shown
            // before the system prompt appears again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getResources().getString(R.string.access_storage);
                // OK repeats the request. Cancel has a null listener, so it only closes the
                // dialog, and the college details are not fetched.
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Write and read storage are requested together, but the result
                                // handler checks only index 0, the write permission.
                                ActivityCompat.requestPermissions(LandingActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        } else {
            // The permission is already held, so no prompt is shown and the fetch starts at once.
            getCollegeProfile();
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // grantResults can be empty when the request is interrupted. On denial nothing
                // happens, so the college details are not fetched in this session.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getCollegeProfile();
                }
            }
        }
    }

    private void getCollegeProfile() {
        // getCollegeDetails takes no listener or context, so this activity receives no result from
        // the call.
        CollegeProfileServices collegeProfileServices = new CollegeProfileServices();
        collegeProfileServices.getCollegeDetails();
    }
}
