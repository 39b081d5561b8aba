/*
 * Collects a student's academic details on one screen and stores them through StudentServices and
 * MySharedPreference. onCreate runs init, which asks StudentServices for the course list with this
 * activity as the listener whose showResponse fills the course spinner, then binds views and
 * attaches watchers in setViews, and finally restores saved values in loadData. As the user types,
 * text watchers recompute a cutoff from the three subject marks, a percentage from the total and
 * maximum marks, or a diploma percentage from two semester values, and write each to a label and
 * to preferences. myCalendar is shared by the date picker, loadData and isValidDetails, and
 * mCourseDetails is replaced by showResponse and indexed by spinner position in both save paths.
 * Moving forward through openBookingDetails or back through openContactDetails saves the fields
 * first, while the back button only asks whether to exit.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvazo.studentliaison.R;
import com.lanvazo.studentliaison.common.Constants;
import com.lanvazo.studentliaison.common.Utils;
import com.lanvazo.studentliaison.listeners.HttpResponseListener;
import com.lanvazo.studentliaison.model.CourseResponse;
import com.lanvazo.studentliaison.model.RestSingleResponseDto;
import com.lanvazo.studentliaison.preferences.MySharedPreference;
import com.lanvazo.studentliaison.services.StudentServices;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements HttpResponseListener so that the course request started in getCourse can hand its
 * result to showResponse. Every view field is found in setViews, so each stays null until init has
 * run.
 */
public class AcademicDetailsActivity extends AppCompatActivity implements HttpResponseListener {

    private static final String TAG = AcademicDetailsActivity.class.getCanonicalName();

    /**
     * edtYearPassing only shows the date as text; the date itself lives in myCalendar, which
     * isValidDetails formats before saving.
     */
    private EditText edtInstitueName, edtYearPassing;

    private Spinner spnBoardStudied;
    private Spinner spnCourseDetails;
    private Spinner spnStudentType;

    /**
     * Only the three subject Expected fields feed the cutoff, and only the total pair feeds the
     * percentage; the subject Max fields and the language, English and biology fields are only
     * saved and restored.
     */
    private EditText edtMathsExpected, edtMathsMax, edtPhyExpected,
            edtPhyMax, edtChemisExpected, edtChemisMax, edtTotalExpected, edtTotalMax;
    private EditText edtLanguage;
    private EditText edtEnglish;
    private EditText edtBiology_Comp;
    /**
     * Labels for derived values; the watchers and loadData each rewrite them behind a fixed
     * prefix.
     */
    private TextView tv_stud_cutoff;
    private TextView tv_stud_percentage;
    private TextView mdiplomaPercentage;
    private EditText edtSem1Percentage, edtSem2Percentage;
    /**
     * The student type spinner swaps these two layouts: position 0 shows mMarkLayout and position
     * 1 shows mSemPercentageLayout.
     */
    private LinearLayout mMarkLayout, mSemPercentageLayout;
    /**
     * Runs parallel to the course spinner's adapter, so index i here is spinner position i, and
     * that is how saveData and isValidDetails turn a selected position into a course id. It is
     * empty until showResponse replaces it.
     */
    private ArrayList<CourseResponse> mCourseDetails = new ArrayList<>();

    /**
     * Starts at the current date and time. loadData overwrites it with the saved date when that
     * parses, each pick in the date dialog sets it again, and showDatePicker opens at it.
     */
    private Calendar myCalendar = Calendar.getInstance();

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

        // The picker's month is zero-based, hence month + 1 in the text: month index 2 and day 5
        // show as 5/3/ followed by the year, with neither part zero-padded.
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            myCalendar.set(year, month, day);
            edtYearPassing.setText(day + "/" + (month + 1) + "/" + year);
        }
    };

    /**
     * Used on click; the focus listener in setViews repeats the same two steps, so reaching the
     * field by focus also opens the dialog.
     */
    private View.OnClickListener datePickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyPad();
            showDatePicker();
        }
    };

    /**
     * Recomputes the overall percentage when the obtained total changes; maximumMarkWatcher does
     * the same when the maximum changes.
     */
    private final TextWatcher percentageWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An emptied field skips the update, so the label and the stored "twelfth_percent"
            // keep their last value. This field is parsed as a whole int, and an empty maximum
            // counts as 0.
            if (s.length() != 0) {
                int totalMarks = Integer.parseInt(edtTotalExpected.getText().toString().trim());
                int maximumMarks = 0;
                String maximumMark = edtTotalMax.getText().toString().trim();
                if (maximumMark.length() >= 1) {
                    maximumMarks = Integer.parseInt(maximumMark);
                }
                updatePercentage(totalMarks, maximumMarks);
            }
        }
    };

    private final TextWatcher maximumMarkWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Mirror of percentageWatcher: here the maximum must parse and an empty total counts
            // as 0, so total "" and maximum "600" give updatePercentage(0, 600).
            if (s.length() != 0) {
                int maximumMarks = Integer.parseInt(edtTotalMax.getText().toString().trim());
                int totalMarks = 0;
                String totalMark = edtTotalExpected.getText().toString().trim();
                if (totalMark.length() >= 1) {
                    totalMarks = Integer.parseInt(totalMark);
                }
                updatePercentage(totalMarks, maximumMarks);
            }
        }
    };

    /**
     * The three subject watchers differ only in which field fired: that field is parsed directly
     * and the other two count as 0 while empty, so typing 90 into physics alone gives
     * updateCutOffMarks(90, 0, 0).
     */
    private final TextWatcher physicsWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the field skips the update, which leaves the last cutoff in the label and
            // in preferences.
            if (s.length() != 0) {
                int physicsMarks = Integer.parseInt(edtPhyExpected.getText().toString().trim());
                int chemistryMarks = 0;
                int mathsMarks = 0;
                String chemistryMark = edtChemisExpected.getText().toString().trim();
                if (chemistryMark.length() >= 1) {
                    chemistryMarks = Integer.parseInt(chemistryMark);
                }
                String maths = edtMathsExpected.getText().toString().trim();
                if (maths.length() >= 1) {
                    mathsMarks = Integer.parseInt(maths);
                }
                updateCutOffMarks(physicsMarks, chemistryMarks, mathsMarks);
            }
        }
    };

    private final TextWatcher chemistryWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() != 0) {
                int physicsMarks = 0;
                int chemistryMarks = Integer.parseInt(edtChemisExpected.getText().toString().trim());
                int mathsMarks = 0;
                String physicMark = edtPhyExpected.getText().toString().trim();
                if (physicMark.length() >= 1) {
                    physicsMarks = Integer.parseInt(physicMark);
                }
                String maths = edtMathsExpected.getText().toString().trim();
                if (maths.length() >= 1) {
                    mathsMarks = Integer.parseInt(maths);
                }
                updateCutOffMarks(physicsMarks, chemistryMarks, mathsMarks);
            }
        }
    };

    private final TextWatcher mathsWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() != 0) {
                int physicsMarks = 0;
                int chemistryMarks = 0;
                int mathsMarks = Integer.parseInt(edtMathsExpected.getText().toString().trim());
                String physicMark = edtPhyExpected.getText().toString().trim();
                if (physicMark.length() >= 1) {
                    physicsMarks = Integer.parseInt(physicMark);
                }
                String chemistry = edtChemisExpected.getText().toString().trim();
                if (chemistry.length() >= 1) {
                    chemistryMarks = Integer.parseInt(chemistry);
                }
                updateCutOffMarks(physicsMarks, chemistryMarks, mathsMarks);
            }
        }
    };

    /**
     * Feeds diplomaPercetage from both semester fields and is attached to the first-semester field
     * in setViews.
     */
    private final TextWatcher diplomaSem1Watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Semester percentages are parsed as doubles, so decimal input such as 78.5 is accepted.
        // An empty other semester counts as 0. A lone "." is no number yet and changes nothing.
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() != 0) {
                try {
                    double sem1Percentage = Double.parseDouble(edtSem1Percentage.getText().toString().trim());
                    double sem2Percentage = 0;
                    String sem2_Percentage = edtSem2Percentage.getText().toString().trim();
                    if (sem2_Percentage.length() >= 1) {
                        sem2Percentage = Double.parseDouble(sem2_Percentage);
                    }
                    diplomaPercetage(sem1Percentage,sem2Percentage);
                } catch (NumberFormatException e) {
                    // the mean shown and saved stays until the field holds a number
                }
            }
        }
    };

    /**
     * Same as diplomaSem1Watcher with the roles swapped: the second-semester field must parse, and
     * an empty first semester counts as 0.
     */
    private final TextWatcher diplomaSem2Watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() != 0) {
                try {
                    double sem2Percentage = Double.parseDouble(edtSem2Percentage.getText().toString().trim());
                    double sem1Percentage = 0;
                    String sem1_Percentage = edtSem1Percentage.getText().toString().trim();
                    if (sem1_Percentage.length() >= 1) {
                        sem1Percentage = Double.parseDouble(sem1_Percentage);
                    }
                    diplomaPercetage(sem1Percentage,sem2Percentage);
                } catch (NumberFormatException e) {
                    // the mean shown and saved stays until the field holds a number
                }
            }
        }
    };

    /**
     * The layout must be set before init, because setViews looks up every view in it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acedemic_details);
        init();
    }

    /**
     * setViews must run before loadData, since loadData writes into the views. The watchers are
     * already attached by then, so restoring the mark fields re-runs the calculations and rewrites
     * the derived values in preferences before loadData reads them back for the labels.
     */
    private void init() {
        getCourse();
        setViews();
        loadData();
    }

    private void setViews() {
        TextView tvAcademicDetails = findViewById(R.id.tv_academic_header);
        if (tvAcademicDetails != null) {
            // ORs the underline flag into the existing paint flags so that the other flags stay
            // set.
            tvAcademicDetails.setPaintFlags(tvAcademicDetails.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        edtInstitueName = findViewById(R.id.edt_institude_name);
        edtYearPassing = findViewById(R.id.edt_year_passing);
        spnBoardStudied = findViewById(R.id.spn_select_board);
        spnCourseDetails = findViewById(R.id.spn_course_expected);
        spnStudentType = findViewById(R.id.spn_education_mode);
        edtMathsExpected = findViewById(R.id.edt_maths_expected);
        edtLanguage = findViewById(R.id.edt_language_expected);
        edtEnglish = findViewById(R.id.edt_english_expected);
        edtBiology_Comp = findViewById(R.id.edt_cs_biology_expected);
        tv_stud_cutoff = findViewById(R.id.tv_stud_cutoff);
        tv_stud_percentage = findViewById(R.id.tv_stud_percentage);
        mdiplomaPercentage = findViewById(R.id.tv_sem_overall_percentage);
        edtMathsExpected.addTextChangedListener(mathsWatcher);
        edtMathsMax = findViewById(R.id.edt_maths_max);
        edtPhyExpected = findViewById(R.id.edt_physics_expected);
        edtPhyExpected.addTextChangedListener(physicsWatcher);
        edtPhyMax = findViewById(R.id.edt_physics_max);
        edtChemisExpected = findViewById(R.id.edt_chemistry_expected);
        edtChemisExpected.addTextChangedListener(chemistryWatcher);
        edtChemisMax = findViewById(R.id.edt_chemistry_max);
        edtTotalExpected = findViewById(R.id.edt_total_expected);
        edtTotalExpected.addTextChangedListener(percentageWatcher);
        edtTotalMax = findViewById(R.id.edt_total_max);
        edtTotalMax.addTextChangedListener(maximumMarkWatcher);
        edtSem1Percentage = findViewById(R.id.edt_sem1_percentage);
        edtSem1Percentage.addTextChangedListener(diplomaSem1Watcher);
        edtSem2Percentage = findViewById(R.id.edt_sem2_percentage);
        edtSem2Percentage.addTextChangedListener(diplomaSem2Watcher);
        mMarkLayout = findViewById(R.id.layout1);
        mSemPercentageLayout = findViewById(R.id.layout_lateral_entry);
        // A click and a gained focus both hide the keyboard and open the date dialog.
        if (edtYearPassing != null) {
            edtYearPassing.setOnClickListener(datePickListener);
        }

        edtYearPassing.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyPad();
                    showDatePicker();
                }
            }
        });

        spnCourseDetails.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The position is stored so that showResponse can restore this selection once the
                // course list has loaded.
                MySharedPreference.writeInteger(AcademicDetailsActivity.this, "course_select_spn", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        spnStudentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 shows the marks layout and position 1 the semester layout, while any
                // other position leaves both as they are. When saving, the same positions map to
                // STUDENT_TYPE_FRESHER and STUDENT_TYPE_LATERAL.
                switch (position) {
                    case 0:
                        mMarkLayout.setVisibility(View.VISIBLE);
                        mSemPercentageLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        mMarkLayout.setVisibility(View.GONE);
                        mSemPercentageLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        final AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
        myAlertDialog.setTitle(R.string.want_exit_title);
        myAlertDialog.setMessage(R.string.want_exit);
        myAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            // Finishes without saveData, so edits since the last save are not stored, apart from
            // the derived values the watchers already wrote to preferences.
            public void onClick(DialogInterface dialog, int which) {
                finish();

            }
        });
        myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            // Does nothing; the dialog closes and the screen stays.
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        myAlertDialog.show();
    }

    private void hideKeyPad() {
        // Hides the keyboard through the focused view if there is one, then again through
        // edtYearPassing's window token, which works even when nothing has focus.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtYearPassing.getWindowToken(), 0);
    }

    private void showDatePicker() {
        // Opens at myCalendar's date, which is the last picked date, the restored date, or the
        // current date when neither exists.
        new DatePickerDialog(AcademicDetailsActivity.this, myDateListener, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void getCourse() {
        // The course list comes back through showResponse on this activity, which is passed as the
        // listener.
        StudentServices studentServices = new StudentServices();
        studentServices.getCourseDetails(AcademicDetailsActivity.this, this);
    }

    /**
     * Saves the raw field values, then replaces this screen with ContactDetailsActivity, and
     * finish() keeps this activity off the back stack. The View parameter fits the android:onClick
     * handler signature.
     */
    public void openContactDetails(View view) {
        saveData();
        Intent contactIntent = new Intent();
        contactIntent.setClass(this, ContactDetailsActivity.class);
        startActivity(contactIntent);
        overridePendingTransition(R.anim.slide_down, R.anim.stay);
        finish();
    }

    public void openBookingDetails(View view) {

        // isValidDetails saves the fields and returns true on every path that does not throw, so
        // the move to BookingDetailsActivity follows each call.
        if (isValidDetails()) {
            Intent bookingIntent = new Intent();
            bookingIntent.setClass(this, BookingDetailsActivity.class);
            startActivity(bookingIntent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            finish();
        }
    }

    /**
     * Gathers every field and saves it through StudentServices.saveAcademicDetails, as saveData
     * does, except that the passing date is re-formatted from myCalendar by Utils.formatMyDate
     * instead of taken as the field's text.
     */
    private boolean isValidDetails() {
        String institudeName = edtInstitueName.getText().toString().trim();
        String yearOfPass = edtYearPassing.getText().toString().trim();
        // An empty field stays empty; otherwise the saved date comes from myCalendar, not from the
        // text.
        if (!yearOfPass.equals("")) {
            Date date = myCalendar.getTime();
            Utils utils = new Utils();
            yearOfPass = utils.formatMyDate(date);
        }
        String boardStudied = spnBoardStudied.getSelectedItem().toString();
        int courseSelectionId = spnCourseDetails.getSelectedItemPosition();
        // The saved course id is kept when the course list has not loaded yet or nothing is
        // selected. In that case get() throws and the exception is caught below.
        int courseId = MySharedPreference.readInteger(this, "course_expect_id", 0);
        try {
            courseId = mCourseDetails.get(courseSelectionId).getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Spinner position is mapped to the stored student type: position 0 becomes a fresher,
        // position 1 a lateral entry, and any other position falls back to a fresher. loadData
        // reverses this mapping from "student_type".
        int studentType = spnStudentType.getSelectedItemPosition();
        switch (studentType) {
            case 0:
                studentType = Constants.STUDENT_TYPE_FRESHER;
                break;
            case 1:
                studentType = Constants.STUDENT_TYPE_LATERAL;
                break;
            default:
                studentType = Constants.STUDENT_TYPE_FRESHER;
                break;
        }

        String mathsExpected = edtMathsExpected.getText().toString().trim();
        String mathsMax = edtMathsMax.getText().toString().trim();
        String phyExpected = edtPhyExpected.getText().toString().trim();
        String phyMax = edtPhyMax.getText().toString().trim();
        String chemisExpected = edtChemisExpected.getText().toString().trim();
        String chemisMax = edtChemisMax.getText().toString().trim();
        String totalExpected = edtTotalExpected.getText().toString().trim();
        String totalMax = edtTotalMax.getText().toString().trim();
        String language = edtLanguage.getText().toString().trim();
        String english = edtEnglish.getText().toString().trim();
        String biology_computer = edtBiology_Comp.getText().toString().trim();
        String latralEntrySem1 = edtSem1Percentage.getText().toString().trim();
        String latralEntrySem2 = edtSem2Percentage.getText().toString().trim();

        // Same call and argument order as in saveData; only the form of yearOfPass differs.
        StudentServices studentServices = new StudentServices();
        studentServices.saveAcademicDetails(this, institudeName, yearOfPass, boardStudied, courseId, mathsExpected
                , mathsMax, phyExpected, phyMax, chemisExpected, chemisMax, totalExpected, totalMax, latralEntrySem1, latralEntrySem2, language, english, biology_computer, studentType);
        return true;
    }

    /**
     * Saves what the fields hold, with the passing date as the field's text rather than the
     * formatted form that isValidDetails uses.
     */
    private void saveData() {
        String instituteName = edtInstitueName.getText().toString().trim();
        String yearOfPass = edtYearPassing.getText().toString().trim();
        String boardStudied = spnBoardStudied.getSelectedItem().toString();
        int courseSelectionId = spnCourseDetails.getSelectedItemPosition();
        // Falls back to the stored course id when the list has no entry at the selected position,
        // following the same rule as isValidDetails.
        int courseId = MySharedPreference.readInteger(this, "course_expect_id", 0);
        try {
            courseId = mCourseDetails.get(courseSelectionId).getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String mathsExpected = edtMathsExpected.getText().toString().trim();
        String mathsMax = edtMathsMax.getText().toString().trim();
        String phyExpected = edtPhyExpected.getText().toString().trim();
        String phyMax = edtPhyMax.getText().toString().trim();
        String chemisExpected = edtChemisExpected.getText().toString().trim();
        String chemisMax = edtChemisMax.getText().toString().trim();
        String totalExpected = edtTotalExpected.getText().toString().trim();
        String totalMax = edtTotalMax.getText().toString().trim();
        String latralEntrySem1 = edtSem1Percentage.getText().toString().trim();
        String latralEntrySem2 = edtSem2Percentage.getText().toString().trim();
        String language = edtLanguage.getText().toString().trim();
        String english = edtEnglish.getText().toString().trim();
        String biology_computer = edtBiology_Comp.getText().toString().trim();
        int studentType = spnStudentType.getSelectedItemPosition();
        // Maps spinner position to stored type exactly as isValidDetails does; loadData reverses
        // this mapping, so the three must change together.
        switch (studentType) {
            case 0:
                studentType = Constants.STUDENT_TYPE_FRESHER;
                break;
            case 1:
                studentType = Constants.STUDENT_TYPE_LATERAL;
                break;
            default:
                studentType = Constants.STUDENT_TYPE_FRESHER;
                break;
        }
        StudentServices studentServices = new StudentServices();
        studentServices.saveAcademicDetails(this, instituteName, yearOfPass, boardStudied, courseId, mathsExpected
                , mathsMax, phyExpected, phyMax, chemisExpected, chemisMax, totalExpected, totalMax, latralEntrySem1, latralEntrySem2, language, english, biology_computer, studentType);
    }

    /**
     * Restores the screen from preferences. A null read means the key was never written, and each
     * null leaves its field as the layout defines it.
     */
    private void loadData() {

        String institudeName = MySharedPreference.readString(this, "last_studied", null);
        String yearOfPass = MySharedPreference.readString(this, "year_passing", null);
        String boardStudied = MySharedPreference.readString(this, "board_studied", null);
        String mathsExpected = MySharedPreference.readString(this, "maths_expected", null);
        String mathsMax = MySharedPreference.readString(this, "maths_max", null);
        String phyExpected = MySharedPreference.readString(this, "physics_expected", null);
        String phyMax = MySharedPreference.readString(this, "physics_max", null);
        String chemisExpected = MySharedPreference.readString(this, "chemistry_expected", null);
        String chemisMax = MySharedPreference.readString(this, "chemistry_max", null);
        String totalExpected = MySharedPreference.readString(this, "total_expected", null);
        String totalMax = MySharedPreference.readString(this, "total_max", null);
        String latralEntrySem1 = MySharedPreference.readString(this, "late_sem_one", null);
        String latralEntrySem2 = MySharedPreference.readString(this, "late_sem_two", null);
        String language = MySharedPreference.readString(this, "language_expected", null);
        String english = MySharedPreference.readString(this, "english_expected", null);
        String biology_computer = MySharedPreference.readString(this, "bio_comp_expected", null);
        // The board adapter is built here, not in setViews, so that the saved board name can be
        // looked up in it right after.
        ArrayAdapter<CharSequence> boardAdapter = ArrayAdapter.createFromResource(
                this, R.array.board_list, android.R.layout.simple_spinner_item);

        boardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spnBoardStudied.setAdapter(boardAdapter);
        // A missing or empty saved board name selects position 0. A name not found in board_list
        // makes getPosition return -1, which is passed on to setSelection as is.
        if (boardStudied == null) {
            spnBoardStudied.setSelection(0);
        } else if (!boardStudied.equals("")) {

            int spinnerPosition = boardAdapter.getPosition(boardStudied);
            spnBoardStudied.setSelection(spinnerPosition);
        } else {
            spnBoardStudied.setSelection(0);
        }

        // Defaults to a fresher when nothing has been stored yet, which selects the mark-entry
        // layout below.
        int studentType = MySharedPreference.readInteger(this, "student_type", Constants.STUDENT_TYPE_FRESHER);
        // The course spinner gets position 0 for a fresher and 1 for a lateral entry, and any
        // other stored type leaves it unchanged. showResponse sets its own selection from
        // "course_select_spn" when the course list arrives.
        switch (studentType) {
            case Constants.STUDENT_TYPE_FRESHER:
                spnCourseDetails.setSelection(0);
                break;
            case Constants.STUDENT_TYPE_LATERAL:
                spnCourseDetails.setSelection(1);
        }


        if (institudeName != null) {
            edtInstitueName.setText(institudeName);
        }
        // The date text is shown as stored. myCalendar follows only if Utils.convertStringToDate
        // returns a date, otherwise the picker keeps opening at the current date.
        if (yearOfPass != null) {
            if (!yearOfPass.equals("")) {
                edtYearPassing.setText(yearOfPass);

                Utils utils = new Utils();
                Date date = utils.convertStringToDate(yearOfPass);
                if (date != null) {
                    myCalendar.setTime(date);
                }
            }
        }

        // Only the group for the stored type is restored, and the other group's fields keep their
        // layout defaults even if values for them are stored.
        switch (studentType) {
            case Constants.STUDENT_TYPE_FRESHER:
                spnStudentType.setSelection(0);
                if (mathsExpected != null) {
                    edtMathsExpected.setText(mathsExpected);
                }
                if (mathsMax != null) {
                    edtMathsMax.setText(mathsMax);
                }
                if (phyExpected != null) {
                    edtPhyExpected.setText(phyExpected);
                }
                if (phyMax != null) {
                    edtPhyMax.setText(phyMax);
                }
                if (chemisExpected != null) {
                    edtChemisExpected.setText(chemisExpected);
                }
                if (chemisMax != null) {
                    edtChemisMax.setText(chemisMax);
                }
                if (language != null) {
                    edtLanguage.setText(language);
                }
                if (english != null) {
                    edtEnglish.setText(english);
                }
                if (biology_computer != null) {
                    edtBiology_Comp.setText(biology_computer);
                }
                // Total is restored before maximum. The first setText fires percentageWatcher with
                // an empty maximum counted as 0, and the second fires maximumMarkWatcher with both
                // values, which sets the final label and "twelfth_percent".
                if (totalExpected != null) {
                    edtTotalExpected.setText(totalExpected);
                }
                if (totalMax != null) {
                    edtTotalMax.setText(totalMax);
                }
                // Read after the mark fields were set, so these are the values the watchers just
                // recomputed whenever those fields held numbers; the labels are then set again
                // here with the same prefix.
                String cutoff = MySharedPreference.readString(this, "cutoff_marks", null);
                String twelthPercent = MySharedPreference.readString(this, "twelfth_percent", null);
                if (cutoff != null) {
                    tv_stud_cutoff.setText("CutOff Marks : " + cutoff);
                }
                if (twelthPercent != null) {
                    tv_stud_percentage.setText("Overall Percentage : " + twelthPercent);
                }

                break;
            case Constants.STUDENT_TYPE_LATERAL:
                spnStudentType.setSelection(1);
                // Read before the semester fields are set. Setting them fires the semester
                // watchers, which recompute and store "late_overall" and set the label, and the
                // setText below then replaces that label with this earlier stored string.
                String latralOverallPercentage = MySharedPreference.readString(this, "late_overall", null);
                if (latralEntrySem1 != null) {
                    edtSem1Percentage.setText(latralEntrySem1);
                }
                if (latralEntrySem2 != null) {
                    edtSem2Percentage.setText(latralEntrySem2);
                }
                if (latralOverallPercentage != null) {
                    mdiplomaPercentage.setText("Overall Percentage : " + latralOverallPercentage);
                }

                break;
        }
    }

    /**
     * Handles the course-list reply. Only response code 200 with a body "code" of "10100" is used;
     * any other reply, or any parse failure, is just printed and leaves the spinner and
     * mCourseDetails as they were.
     */
    @Override
    public void showResponse(RestSingleResponseDto response) {
        try {
            JSONObject jsonObject = response.getResponseJson();
            int code = response.getCode();
            Log.i(TAG, "Response code for login : " + code);
            if (code == 200) {

                try {

                    if (jsonObject.getString("code").equals("10100")) {

                        JSONArray resJsonArray = jsonObject.getJSONArray("response");

                        // Builds the spinner names and the CourseResponse list side by side, so
                        // spinner position i matches entry i in mCourseDetails. The field is
                        // replaced only after the whole array has parsed, so a bad entry leaves
                        // the old list in place.
                        ArrayList<CourseResponse> courseDetails = new ArrayList<>();
                        List<String> courses = new ArrayList<>();
                        for (int i = 0; i < resJsonArray.length(); i++) {
                            CourseResponse course = new CourseResponse();

                            JSONObject jsonobject = resJsonArray.getJSONObject(i);
                            int id = jsonobject.getInt("id");
                            String courseName = jsonobject.getString("name");
                            course.setId(id);
                            course.setName(courseName);
                            courses.add(courseName);
                            courseDetails.add(course);
                        }
                        mCourseDetails = courseDetails;
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                                android.R.layout.simple_spinner_dropdown_item, courses);
                        // attaching data adapter to spinner
                        spnCourseDetails.setAdapter(adapter);

                        int courseSpinnerValue = MySharedPreference.readInteger(this, "course_select_spn", 0);
                        // With an empty list no selection is set; otherwise the position saved by
                        // the course spinner listener is applied.
                        if (courses.size() > 0) {
                            spnCourseDetails.setSelection(courseSpinnerValue);
                        }
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the subject watchers with physics first, while the call below passes the marks in
     * the order maths, physics, chemistry. Each call creates a new StudentServices.
     */
    private void updateCutOffMarks(int physics, int chemistry, int maths) {
        StudentServices studentServices = new StudentServices();
        double cutOff = studentServices.getCutoffMarks(maths, physics, chemistry);
        // "#.##" keeps at most two decimals and drops trailing zeros, for example 187.456 becomes
        // "187.46" and 190.0 becomes "190", with a "." whatever the device's locale, so that the
        // stored value parses back. The stored value has no label, while the label is added only
        // for display.
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        MySharedPreference.writeString(this, "cutoff_marks", df.format(cutOff));
        tv_stud_cutoff.setText("CutOff Marks : " + df.format(cutOff));
    }

    /**
     * Called by both semester watchers. It stores the rounded value under "late_overall", which
     * loadData shows for a lateral entry, and the label shows the double as is, for example
     * "Overall Percentage : 80.0".
     */
    private void diplomaPercetage(double sem_1, double sem_2) {
        StudentServices studentServices = new StudentServices();
        double OverallPercentage = studentServices.getDiplomaPercentage(sem_1, sem_2);
        // Rounds to two decimals by formatting and parsing again. String.valueOf then always shows
        // at least one decimal, so 80 becomes "80.0" and 81.456 becomes "81.46". The format always
        // writes a ".", so the device's locale can't make it unparsable.
        OverallPercentage = Double.parseDouble(new DecimalFormat("##.##",
                DecimalFormatSymbols.getInstance(Locale.US)).format(OverallPercentage));
        String OverallDiplomaPercentage = String.valueOf(OverallPercentage);
        MySharedPreference.writeString(this, "late_overall", OverallDiplomaPercentage);
        mdiplomaPercentage.setText("Overall Percentage : " + OverallPercentage);
    }

    /**
     * An infinite result clears the number from the label and writes nothing, so "twelfth_percent"
     * keeps its last value. A finite result uses the same "#.##" formatting as the cutoff and is
     * stored without the label prefix.
     */
    private void updatePercentage(int marksObtained, int maximumMarks) {
        StudentServices studentServices = new StudentServices();
        double percentage = studentServices.getPercentage(marksObtained, maximumMarks);
        if (Double.isInfinite(percentage)) {
            tv_stud_percentage.setText("Overall Percentage : ");
        } else {
            DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            MySharedPreference.writeString(this, "twelfth_percent", df.format(percentage));
            tv_stud_percentage.setText("Overall Percentage : " + df.format(percentage));
        }
    }
}
