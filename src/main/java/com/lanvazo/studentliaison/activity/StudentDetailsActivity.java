/*
 * Drives a form for a student's personal details: it restores earlier entries from shared
 * preferences, lets the user set a profile picture and date of birth, validates the form and saves
 * it through StudentServices, then moves on to the contact-details screen. onCreate finds the
 * views, asks StudentServices for the category list with this activity as listener, and fills the
 * fields; showResponse later fills the category spinner from the reply. The picture goes through
 * Constants.STUDENT_PROFILE_IMG as a Base64 string, whether it comes from the camera or from
 * CropImageActivity. myCalendar is shared by the date picker, loadData and validation. The
 * guardian and category spinner positions are written to preferences on each selection and read
 * back from there instead of from the spinners.
 */
package com.lanvazo.studentliaison.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HttpResponseListener so that the StudentServices category request, started with this
 * activity as listener, delivers its reply to showResponse.
 */
public class StudentDetailsActivity extends AppCompatActivity implements
		HttpResponseListener {
	private static final String TAG = StudentDetailsActivity.class
			.getCanonicalName();
	private EditText edtApplicantName, edtRegisterNumber, edtGuardianName,
			edtGuardianRelation, edtRemarks;

	private Spinner spnGuardianType,spnStudentCatagory,spnReligion,spnAdmissionType,spnStudentType,spnCommunity;

	private Spinner spnGender;
	private EditText edtDob;
	private ImageView iv_upload_pic;
	/**
	 * Request codes for startActivityForResult and requestPermissions; their distinct values let
	 * onActivityResult and onRequestPermissionsResult tell the gallery, camera and permission
	 * paths apart.
	 */
	private static final int RESULT_CROPPED_IMAGE = 12;
	private static final int REQUEST_IMAGE_CAPTURE = 41;
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 16;
	/**
	 * Category entries in the same order as the category spinner's items, so spinner position i
	 * maps to mStudentCatagory.get(i); it stays empty until showResponse replaces it.
	 */
	private ArrayList<StudentCatagory> mStudentCatagory =new ArrayList<StudentCatagory>();

	/**
	 * Holds the chosen date of birth; it starts at the current time and is overwritten by the
	 * picker or by the date restored in loadData, and validation formats the saved value from it.
	 */
	private Calendar myCalendar = Calendar.getInstance();
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_details);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
        iv_upload_pic=findViewById(R.id.iv_upload_pic);
        iv_upload_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showSelectPicMenu();
            }
        });

	}

    /**
     * setViews must run before loadData, because loadData writes into the views that setViews
     * looks up; the category request is started between the two.
     */
    private void init() {
        setViews();
        getStudentCatagoryList();
        loadData();


    }

    private void showSelectPicMenu() {
        String[] option={"Camera","Gallery"};
        ArrayAdapter<String> adapter;
        adapter=new ArrayAdapter<String>(this,android.R.layout.select_dialog_item,option);
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("Select Option");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into the option array, so 0 is Camera and 1 is Gallery.
                switch (which) {
                    case 0:
                        StudentDetailsActivity.this.checkCameraPermission();
                        break;
                    case 1:
                        // The gallery path goes through CropImageActivity, and onActivityResult
                        // reads the picked image from Constants.STUDENT_PROFILE_IMG, not from the
                        // returned Intent.
                        Intent pictureIntent = new Intent(StudentDetailsActivity.this, CropImageActivity.class);
                        startActivityForResult(pictureIntent, RESULT_CROPPED_IMAGE);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }


    /**
     * Three outcomes: if permission is already granted the camera opens at once; if the user
     * denied it before, a rationale dialog asks first and requests only on OK; otherwise it
     * requests directly, and the answer arrives in onRequestPermissionsResult.
     */
    private void checkCameraPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                showMessageOKCancel(getResources().getString(R.string.access_camera),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(StudentDetailsActivity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        MY_PERMISSIONS_REQUEST_CAMERA);
                            }
                        });
            } else
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:
                // grantResults can be empty when the permission request is interrupted, so the
                // length check comes before reading the first entry; a denial simply leaves the
                // camera closed.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
        }
    }


    // Method to show message based on ok/cancel
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // Cancel has no listener, so it only dismisses the dialog and no permission request is
        // made.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    // Method to open camera
    private void openCamera() {
        Intent takePictureIntent = null;
        try {
            takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no app can handle image capture; in that case
            // nothing starts and the user sees no feedback.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }





    private void getStudentCatagoryList() {
        StudentServices studentServices = new StudentServices();
        studentServices.getStudentCatagory(this, this);
    }

	private void setViews() {
		TextView tvStudentDetails=findViewById(R.id.tv_stud_header);
		if (tvStudentDetails != null) {
			// ORing in the underline flag keeps the paint flags the TextView already has.
			tvStudentDetails.setPaintFlags(tvStudentDetails.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
		edtApplicantName=findViewById(R.id.edt_applicant_name);
		edtRegisterNumber =findViewById(R.id.edt_register_number);
		edtRemarks =findViewById(R.id.edt_remarks);
		edtGuardianName=findViewById(R.id.edt_applicant_guardian);
		edtGuardianRelation =findViewById(R.id.edt_guardian_relationship);
		spnGender =findViewById(R.id.spn_gender);
		spnGuardianType =findViewById(R.id.spn_guardian_type);
        spnStudentCatagory =findViewById(R.id.spn_catagory_type);
		spnReligion =findViewById(R.id.spn_religion_type);
		spnAdmissionType=findViewById(R.id.spn_admission_type);
		spnStudentType=findViewById(R.id.spn_student_type);
		spnCommunity=findViewById(R.id.spn_community_list);

        edtDob=findViewById(R.id.edt_date_of_birth);
        if(edtDob!=null)
        {
            edtDob.setOnClickListener(datePickListener);
        }
		// With both listeners, the first tap that gives the field focus opens the picker through
		// onFocusChange, and later taps while it keeps focus open it through datePickListener.
		edtDob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hideKeyPad();
					showDatePicker();
				}
			}
		});

		spnGuardianType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

				// The position is saved on every selection because isValidateDetails and loadData
				// read the guardian type from preferences under "spn_guardian", not from the
				// spinner.
				MySharedPreference.writeInteger(StudentDetailsActivity.this,"spn_guardian",position);
				// Positions 0 and 1 hide the free-text relation field and position 2 shows it,
				// matching the mapping in isValidateDetails: 0 is Father, 1 is Mother, 2 is the
				// typed text. Any other position leaves the visibility unchanged.
				switch(position) {
					case 0:
					case 1:
                        edtGuardianRelation.setVisibility(View.GONE);
						break;
					case 2:
                        edtGuardianRelation.setVisibility(View.VISIBLE);
						break;

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
        spnStudentCatagory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Saved so that showResponse can restore this position after it rebuilds the
                // category list.
                MySharedPreference.writeInteger(StudentDetailsActivity.this,"spn_category_stud",position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


	}
	
	/**
	 * Back does not leave directly; the activity finishes only when the user presses OK in the
	 * exit dialog.
	 */
	@Override
    public void onBackPressed() {
        // Display dialog ask whether exit app or not
        showExitDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The cropped image is not in the result Intent; it is decoded from the Base64 string
        // CropImageActivity leaves in Constants.STUDENT_PROFILE_IMG. A decode failure is caught
        // and only logged.
        if (requestCode == RESULT_CROPPED_IMAGE) {
            if (resultCode == RESULT_OK) {
                try {
                    byte[] decodedString = Base64.decode(Constants.STUDENT_PROFILE_IMG, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    iv_upload_pic.setImageBitmap(decodedByte);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        else if(requestCode==REQUEST_IMAGE_CAPTURE)
        {
            if (resultCode == RESULT_OK) {
                try {
                    // For ACTION_IMAGE_CAPTURE without an output URI, the camera app returns a
                    // small thumbnail Bitmap in the "data" extra; a null Intent or extra throws
                    // here and ends in the catch.
                    Bundle extras = data.getExtras();
                    Bitmap imageBitmap = (Bitmap) extras.get("data");
                    iv_upload_pic.setImageBitmap(imageBitmap);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Re-encodes the thumbnail as JPEG at quality 100 and stores it as Base64 in
                    // the same static field the gallery path reads, so both sources leave the
                    // picture in one place.
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    Constants.STUDENT_PROFILE_IMG = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * OK finishes the activity; Cancel's listener is empty, so the dialog just closes and the form
     * stays.
     */
    private void showExitDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
        // Setting Dialog Title
        myAlertDialog.setTitle(R.string.want_exit_title);
        // Setting Dialog Message
        myAlertDialog.setMessage(R.string.want_exit);
        // Setting positive button
        myAlertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        // Setting negative button
        myAlertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        myAlertDialog.show();
    }



    /**
     * Hides the soft keyboard using both the focused view's window token and edtDob's, so it is
     * dismissed before the date picker opens.
     */
    private void hideKeyPad()
    {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        InputMethodManager imm=(InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtDob.getWindowToken(),0);
    }
    //Method to show datepicker dialog
    private void showDatePicker() {

        // The picker always opens at year 1996, with the month and day taken from myCalendar,
        // which is today's date unless a picked or restored date has replaced it.
        new DatePickerDialog(this, myDateListener, 1996,myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month,
                              int day) {
            // Calendar and DatePicker months are zero-based, so one is added for display; picking
            // 5 March 2001 gives month 2, the text "5/3/2001", and myCalendar set to that date.
            myCalendar.set(year, month, day);
            edtDob.setText(day+"/"+(month+1)+"/"+year);
        }
    };

    /**
     * implement OnClickListener for datePickerDialog
     */

    private View.OnClickListener datePickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            hideKeyPad();
            showDatePicker();



        }
    };

	
	/**
	 * Navigates only when validation passes; finish removes this screen, so back from the contact
	 * screen does not return here.
	 */
	public void openContactDetails(View view) {
		if(isValidateDetails())
		{

			Intent contactIntent = new Intent();
			contactIntent.setClass(this, ContactDetailsActivity.class);
			startActivity(contactIntent);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			finish();
		}

	}
	
	/**
	 * Checks the applicant name, then the register number, each trimmed; the first blank one gets
	 * an error and focus, and false is returned. When both are filled it gathers the remaining
	 * fields, calls saveStudentDetails, and returns true once that call has been made.
	 */
	private boolean isValidateDetails() {
		boolean isValidate;
		String applicantName = edtApplicantName.getText().toString().trim();
		if (applicantName.equals("")) {
			edtApplicantName.setError(getResources().getString(
					R.string.err_should_not_blank));
			edtApplicantName.requestFocus();
			isValidate=false;
		} else {
			String registerNo =edtRegisterNumber.getText().toString().trim();
			if (registerNo.equals("")) {
				edtRegisterNumber.setError(getResources().getString(
						R.string.err_should_not_blank));
				edtRegisterNumber.requestFocus();
				isValidate=false;
			} else {
                String remarks=edtRemarks.getText().toString().trim();
                int studentCategorySpinner = spnStudentCatagory.getSelectedItemPosition();
                // The id stays 0 when the list is empty or no item is selected, because get then
                // throws (a position of -1 means nothing is selected), and the catch only logs it.
                int studentCategoryId=0;

                try {
                    studentCategoryId = mStudentCatagory.get(studentCategorySpinner).getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String guardianName=edtGuardianName.getText().toString().trim();
                // The relation comes from the stored spinner position, defaulting to 0 (Father);
                // only position 2 uses the typed relation text, and any other value keeps
                // "Father".
                int relationType=MySharedPreference.readInteger(StudentDetailsActivity.this,"spn_guardian", 0);
                String guardianRelation="Father";
                switch(relationType) {
                    case 0:
                        guardianRelation="Father";
                        break;
                    case 1:
                        guardianRelation="Mother";
                        break;
                    case 2:
                        guardianRelation =edtGuardianRelation.getText().toString().trim();
                        break;

                }
                String religion=spnReligion.getSelectedItem().toString();
                String community=spnCommunity.getSelectedItem().toString();
                String studentType=spnStudentType.getSelectedItem().toString();
                String admissionType=spnAdmissionType.getSelectedItem().toString();
                String dob =edtDob.getText().toString().trim();
                // The field text only shows whether a date was chosen; the saved value is
                // myCalendar formatted by Utils.formatMyDate, not the d/M/yyyy text on screen.
                if (!dob.equals("")) {
                    Date date = myCalendar.getTime();
                    Utils utils = new Utils();
                    dob = utils.formatMyDate(date);
                }
                String gender=spnGender.getSelectedItem().toString();
                int genderPos=spnGender.getSelectedItemPosition();
                isValidate=true;
                StudentServices studentServices = new StudentServices();
                // Both the category spinner position and the category id looked up for it are
                // passed to the save.
                studentServices.saveStudentDetails(this,applicantName,guardianName,guardianRelation,dob,gender,genderPos,religion,community,registerNo,remarks,studentCategorySpinner,studentCategoryId,studentType,admissionType);


			}
		}
		return isValidate;
	}


    /**
     * Restores the form only when a stored "student_name" exists; without it every field keeps its
     * layout default. The religion, community, admission and student-type spinners get their
     * adapters inside this branch.
     */
    private void loadData() {
        String applicantName;
        applicantName = MySharedPreference.readString(this,
                "student_name", null);
        if (applicantName != null) {
            String registerNumber, remarks, guardianName, guardianType,gender,dob,religion,community, admissionType,studentType;
            int guardianTypeSpn,genPos,relationshipType;

            registerNumber = MySharedPreference.readString(this,
                    "register_no", null);
            remarks = MySharedPreference.readString(this,
                    "stud_remarks", null);
            guardianName = MySharedPreference.readString(this,
                    "guardian_name", null);

            relationshipType= MySharedPreference.readInteger(this, "spn_guardian", 0);
            // Selecting the stored guardian position lets the listener from setViews apply the
            // matching relation-field visibility.
            spnGuardianType.setSelection(relationshipType);
            guardianType = MySharedPreference.readString(this,
                    "guardian_type", null);

            dob=MySharedPreference.readString(this,
                    "dob",null);

            // Parsing the stored date into myCalendar means a form saved again without touching
            // the picker keeps the same date, and the picker opens on that date's month and day.
            if((dob!=null)&&(!dob.equals(""))) {

                Utils utils = new Utils();
                Date date = utils.convertStringToDate(dob);
                myCalendar.setTime(date);
            }



            gender = MySharedPreference.readString(this,
                    "gender",null);
            genPos= MySharedPreference.readInteger(this, "spn_gender", 0);


            religion = MySharedPreference.readString(this,
                    "religion",null);
            community = MySharedPreference.readString(this,
                    "community",null);
            admissionType= MySharedPreference.readString(this,
                    "admission_mode",null);
            studentType= MySharedPreference.readString(this,
                    "stud_type",null);


            edtApplicantName.setText(applicantName);
            edtRegisterNumber.setText(registerNumber);
            edtRemarks.setText(remarks);
            edtGuardianName.setText(guardianName);
            // The stored relation text is shown only for the free-text guardian option, the only
            // case where the field is visible.
            if(relationshipType==2) {

                edtGuardianRelation.setText(guardianType);
            }

            // Shows the stored string as it is, which may be in the save format rather than the
            // picker's d/M/yyyy display.
            edtDob.setText(dob);
            spnGender.setSelection(genPos);


            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                    R.array.religion_list, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnReligion.setAdapter(adapter);

            if (religion != null) {

                // getPosition matches the stored text against the resource array and returns -1
                // when it is not there.
                int spinnerPosition = adapter.getPosition(religion);
                spnReligion.setSelection(spinnerPosition);
            }

            ArrayAdapter<CharSequence> adapterCommunity = ArrayAdapter.createFromResource(this,
                    R.array.community_list, android.R.layout.simple_spinner_item);
            adapterCommunity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnCommunity.setAdapter(adapterCommunity);

            if (community != null) {

                int spinnerPosition = adapterCommunity.getPosition(community);
                spnCommunity.setSelection(spinnerPosition);
            }

            ArrayAdapter<CharSequence> adapterAdmissionType = ArrayAdapter.createFromResource(this,
                    R.array.admission_type, android.R.layout.simple_spinner_item);
            adapterAdmissionType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnAdmissionType.setAdapter(adapterAdmissionType);

            if (admissionType != null) {

                int spinnerPosition = adapterAdmissionType.getPosition(admissionType);
                spnAdmissionType.setSelection(spinnerPosition);
            }

            ArrayAdapter<CharSequence> adapterStudentType = ArrayAdapter.createFromResource(this,
                    R.array.student_type, android.R.layout.simple_spinner_item);
            adapterStudentType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnStudentType.setAdapter(adapterStudentType);

            if (studentType != null) {

                int spinnerPosition = adapterStudentType.getPosition(studentType);
                spnStudentType.setSelection(spinnerPosition);
            }

        }
    }
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// The toolbar up arrow goes through the same exit confirmation as the back key.
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}


	/**
	 * Handles the category list reply: the list is built only when the HTTP code is 200 and the
	 * body's "code" field equals "10140". Any other reply, or any parse or runtime error, is only
	 * logged and leaves the spinner and mStudentCatagory as they were.
	 */
	@Override
	public void showResponse(RestSingleResponseDto response) {
		Log.i(TAG, "Response for countries : " + response.getResponseJson());
		try {
			JSONObject jsonObject;
			jsonObject = response.getResponseJson();
			int code = response.getCode();
			Log.i(TAG, "Response code for login : " + code);
			if (code == 200) {
				try {
					String responseCode = jsonObject.getString("code");

					if (responseCode.equals("10140")) {
						JSONArray resJsonArray = jsonObject
								.getJSONArray("response");
						ArrayList<StudentCatagory> catagoryDetails=new ArrayList<StudentCatagory>();
						List<String> studentCatagory = new ArrayList<String>();
						// The names and the StudentCatagory entries are added in the same loop, so
						// spinner index i always matches mStudentCatagory index i, which
						// isValidateDetails relies on.
						for (int i = 0; i < resJsonArray.length(); i++) {
							StudentCatagory catagories=new StudentCatagory();

							JSONObject jsonobject = resJsonArray.getJSONObject(i);
							long id =jsonobject.getLong("id");
							String catagoryName = jsonobject.getString("value");
							catagories.setValue(catagoryName);
							// The long id is narrowed to int; values inside int range, such as 7,
							// pass through unchanged.
							catagories.setId((int)id);
							studentCatagory.add(catagoryName);
                            catagoryDetails.add(catagories);
						}
                        // The whole list is replaced rather than appended to, so a repeated reply
                        // does not duplicate categories.
                        mStudentCatagory=catagoryDetails;
						ArrayAdapter<String> adapter = new ArrayAdapter<>(
								this, android.R.layout.simple_spinner_dropdown_item, studentCatagory);
						spnStudentCatagory.setAdapter(adapter);

                        // Restores the position stored under "spn_category_stud", falling back to
                        // 0. It is applied only when the list has at least one entry, so an empty
                        // response never gets a selection.
                        int categorySpinnerValue = MySharedPreference.readInteger(this, "spn_category_stud", 0);

                        if (studentCatagory.size() > 0) {
                            spnStudentCatagory.setSelection(categorySpinnerValue);
                        }

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
