/*
 * Keeps a multi-step student admission form in shared preferences and talks to the server for
 * lookups and submissions. The save methods each write one step's fields under fixed keys;
 * addStudentDetails and updatePaymentStatus read those same keys back, build model objects,
 * serialize them with Gson and POST them through HttpServices. clearFormDetails resets the keys so
 * a new form starts empty. The lookup methods send GET requests, some with an id appended to the
 * URL. Results come back only through the HttpResponseListener passed in. The remaining methods
 * are small calculators for marks and a bridge that stores offers in the local database.
 */
package com.lanvazo.studentliaison.services;

import android.content.Context;

import com.android.volley.Request;
import com.lanvazo.studentliaison.common.Constants;
import com.lanvazo.studentliaison.common.UrlConfig;
import com.lanvazo.studentliaison.database.DatabaseHandler;
import com.lanvazo.studentliaison.listeners.HttpResponseListener;
import com.lanvazo.studentliaison.model.AddStudentRequest;
import com.lanvazo.studentliaison.model.AgentModel;
import com.lanvazo.studentliaison.model.PaymentRequest;
import com.lanvazo.studentliaison.model.StudentOffers;
import com.lanvazo.studentliaison.preferences.MySharedPreference;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

/**
 * Has no instance state besides TAG, so any instance behaves the same; all form state lives in
 * shared preferences reached through the Context passed to each method.
 */
public class StudentServices {
    private static final String TAG = StudentServices.class.getCanonicalName();

    /**
     * Resets every form key to null, 0 or false so addStudentDetails will not pick up values left
     * over from a previous applicant. Keys missing from this list keep their old values.
     */
    public void clearFormDetails(Context context) {

        MySharedPreference.writeString(context, "student_name", null);
        MySharedPreference.writeString(context, "guardian_name", null);
        MySharedPreference.writeString(context, "guardian_type", null);
        MySharedPreference.writeString(context, "dob", null);
        MySharedPreference.writeString(context, "gender", null);
        MySharedPreference.writeString(context, "religion", null);
        MySharedPreference.writeString(context, "community", null);
        // Spinner positions go back to 0, which the form reads as the first entry, rather than to
        // null, because they are stored as integers.
        MySharedPreference.writeInteger(context, "spn_guardian", 0);
        MySharedPreference.writeString(context, "register_no", null);
        MySharedPreference.writeString(context, "stud_remarks", null);
        MySharedPreference.writeInteger(context, "spn_category_stud", 0);
        MySharedPreference.writeString(context, "category_stud", null);
        MySharedPreference.writeString(context, "admission_mode", null);
        MySharedPreference.writeString(context, "stud_type", null);

        MySharedPreference.writeString(context, "perman_addr1", null);
        MySharedPreference.writeString(context, "perman_addr2", null);
        MySharedPreference.writeString(context, "perman_cntry", null);
        MySharedPreference.writeString(context, "perman_state", null);
        MySharedPreference.writeInteger(context, "spn_perman_state", 0);
        MySharedPreference.writeString(context, "perman_city", null);
        MySharedPreference.writeString(context, "perman_pincode", null);
        MySharedPreference.writeString(context, "cont_mob_no", null);
        MySharedPreference.writeString(context, "cont_landline", null);
        MySharedPreference.writeString(context, "cont_email", null);
        // False here means addStudentDetails will build the communication address from the comm_*
        // keys unless the user ticks the option again.
        MySharedPreference.writeBoolean(context, "cont_same_perm", false);
        MySharedPreference.writeString(context, "comm_addr1", null);
        MySharedPreference.writeString(context, "comm_addr2", null);
        MySharedPreference.writeString(context, "comm_cntry", null);
        MySharedPreference.writeString(context, "comm_state", null);
        MySharedPreference.writeInteger(context, "spn_comm_state", 0);
        MySharedPreference.writeString(context, "comm_city", null);
        MySharedPreference.writeString(context, "comm_pincode", null);

        MySharedPreference.writeString(context, "last_studied", null);
        MySharedPreference.writeString(context, "year_passing", null);
        MySharedPreference.writeString(context, "board_studied", null);
        MySharedPreference.writeInteger(context, "course_expect_id", 0);
        MySharedPreference.writeInteger(context, "course_select_spn", 0);
        MySharedPreference.writeString(context, "maths_expected", null);
        MySharedPreference.writeString(context, "maths_max", null);
        MySharedPreference.writeString(context, "physics_expected", null);
        MySharedPreference.writeString(context, "physics_max", null);
        MySharedPreference.writeString(context, "chemistry_expected", null);
        MySharedPreference.writeString(context, "chemistry_max", null);
        MySharedPreference.writeString(context, "total_expected", null);
        MySharedPreference.writeString(context, "total_max", null);
        MySharedPreference.writeString(context, "late_sem_one", null);
        MySharedPreference.writeString(context, "late_sem_two", null);
        MySharedPreference.writeString(context, "cutoff_marks", null);
        MySharedPreference.writeString(context, "twelfth_percent", null);
        MySharedPreference.writeString(context, "language_expected", null);
        MySharedPreference.writeString(context, "english_expected", null);
        MySharedPreference.writeString(context, "bio_comp_expected", null);
        MySharedPreference.writeString(context, "late_overall", null);
        MySharedPreference.writeInteger(context, "student_type", 0);

        MySharedPreference.writeString(context, "advance_amt", null);
        MySharedPreference.writeString(context, "payment_terms", null);
        MySharedPreference.writeString(context, "bank_name", null);
        MySharedPreference.writeString(context, "expect_pymnt_date", null);
        MySharedPreference.writeString(context, "payment_status", null);
        // Both ids are reset to 0, which is also the default that updatePaymentStatus uses when it
        // reads them.
        MySharedPreference.writeInteger(context, "payment_id", 0);
        MySharedPreference.writeInteger(context, "student_id", 0);
        MySharedPreference.writeInteger(context, "spn_pymt_terms", 0);
        MySharedPreference.writeInteger(context, "spn_pymt_status", 0);
    }

    /**
     * Stores the first form step. The strings are kept exactly as given; no trimming or validation
     * happens here, so blanks or nulls reach the request built later.
     */
    public void saveStudentDetails(Context context, String applicantName, String guardianName,String guardianRelation, String dob, String gender,
                                   int genderPos,String religion,String community, String registerNo,
                                   String remarks,int studentCategorySpinner,int categoryId, String studentType, String admissionType) {
        MySharedPreference.writeString(context, "student_name",applicantName);
        MySharedPreference.writeString(context, "guardian_name",guardianName);
        MySharedPreference.writeString(context, "guardian_type",guardianRelation);
        MySharedPreference.writeString(context, "dob",dob);
        MySharedPreference.writeString(context, "gender",gender);
        MySharedPreference.writeInteger(context, "spn_gender",genderPos);
        MySharedPreference.writeString(context, "religion",religion);
        MySharedPreference.writeString(context, "community",community);
        MySharedPreference.writeString(context, "register_no",registerNo);
        MySharedPreference.writeString(context, "stud_remarks",remarks);
        MySharedPreference.writeString(context, "admission_mode",admissionType);
        MySharedPreference.writeString(context, "stud_type",studentType);
        // The spinner position only restores the UI. The category id is what addStudentDetails
        // sends, and a stored 0 there means no category is set.
        MySharedPreference.writeInteger(context, "spn_category_stud",studentCategorySpinner);
        MySharedPreference.writeInteger(context, "category_stud",categoryId);

    }

    /**
     * Stores the contact step: permanent address, phone numbers, email, the same-address flag and
     * the communication address. The state spinner positions are saved for redisplay; the request
     * uses the state names.
     */
    public void saveContactDetails(Context context,String permanentAddr1,String permanentAddr2,String permanentCntry, String permanentState,int permanentStatePos,
                                   String permanentCity,String permanentPinCode,String mobileNumber,
                                   String landline,String emailId,boolean isSameAddr,
                                   String commAddr1,String commAddr2,String commCountry,
                                   String commState,int commStatePos,String commCity,String commPinCode) {

        MySharedPreference.writeString(context, "perman_addr1",permanentAddr1);
        MySharedPreference.writeString(context, "perman_addr2",permanentAddr2);
        MySharedPreference.writeString(context, "perman_cntry",permanentCntry);
        MySharedPreference.writeString(context, "perman_state",permanentState);
        MySharedPreference.writeInteger(context, "spn_perman_state",permanentStatePos);
        MySharedPreference.writeString(context, "perman_city",permanentCity);
        MySharedPreference.writeString(context, "perman_pincode",permanentPinCode);
        MySharedPreference.writeString(context, "cont_mob_no",mobileNumber);
        MySharedPreference.writeString(context, "cont_landline",landline);
        MySharedPreference.writeString(context, "cont_email",emailId);
        // This flag decides in addStudentDetails whether the communication address copies the
        // permanent one or is built from the comm_* keys.
        MySharedPreference.writeBoolean(context, "cont_same_perm",isSameAddr);
        MySharedPreference.writeString(context, "comm_addr1",commAddr1);
        MySharedPreference.writeString(context, "comm_addr2",commAddr2);
        MySharedPreference.writeString(context, "comm_cntry",commCountry);
        MySharedPreference.writeString(context, "comm_state",commState);
        MySharedPreference.writeInteger(context, "spn_comm_state",commStatePos);
        MySharedPreference.writeString(context, "comm_city",commCity);
        MySharedPreference.writeString(context, "comm_pincode",commPinCode);
    }

    /**
     * Stores the academic step. The marks stay as strings; addStudentDetails converts some of them
     * with markOf and passes the rest through unchanged.
     */
    public void saveAcademicDetails(Context context, String instName,String yearPass,
                                    String boardStudied,int courseId,
                                    String maths_expected,String maths_max,
                                    String phy_expected,String phy_max,
                                    String chem_expected,String chem_max,
                                    String total_expected,String total_max,
                                    String late_entry_sem_one,String late_entry_sem_two, String lang_expected, String eng_expected, String bio_comp_expected,int studentType) {

        MySharedPreference.writeString(context, "last_studied",instName);
        MySharedPreference.writeString(context, "year_passing",yearPass);
        MySharedPreference.writeString(context, "board_studied",boardStudied);
        MySharedPreference.writeInteger(context, "course_expect_id",courseId);
        MySharedPreference.writeString(context, "maths_expected",maths_expected);
        MySharedPreference.writeString(context, "maths_max",maths_max);
        MySharedPreference.writeString(context, "physics_expected",phy_expected);
        MySharedPreference.writeString(context, "physics_max",phy_max);
        MySharedPreference.writeString(context, "chemistry_expected",chem_expected);
        MySharedPreference.writeString(context, "chemistry_max",chem_max);
        MySharedPreference.writeString(context, "total_expected",total_expected);
        MySharedPreference.writeString(context, "total_max",total_max);
        MySharedPreference.writeString(context, "late_sem_one",late_entry_sem_one);
        MySharedPreference.writeString(context, "late_sem_two",late_entry_sem_two);
        // This value picks the branch in addStudentDetails: fresher marks, lateral entry
        // percentages, or neither.
        MySharedPreference.writeInteger(context, "student_type",studentType);
        MySharedPreference.writeString(context, "language_expected",lang_expected);
        MySharedPreference.writeString(context, "english_expected",eng_expected);
        MySharedPreference.writeString(context, "bio_comp_expected",bio_comp_expected);

    }

    /**
     * Stores the booking and payment step. Both addStudentDetails and updatePaymentStatus read
     * these keys back.
     */
    public void saveBookingDetails(Context context, String advanceAmt,String paymentTerms,
                                    String bankName,String expectedPayment,String paymentStatus,int paymentId) {

        MySharedPreference.writeString(context, "advance_amt",advanceAmt);
        MySharedPreference.writeString(context, "payment_terms",paymentTerms);
        MySharedPreference.writeString(context, "bank_name",bankName);
        MySharedPreference.writeString(context, "expect_pymnt_date",expectedPayment);
        MySharedPreference.writeString(context, "payment_status",paymentStatus);
        // Only updatePaymentStatus sends this id; the payment block built in addStudentDetails
        // leaves it out.
        MySharedPreference.writeInteger(context, "payment_id", paymentId);

    }

    /**
     * Every lookup method follows this pattern: read the session id saved at login, build an empty
     * parameter map, and hand a GET to a new HttpServices. The answer reaches the caller only
     * through listener.
     */
    public void getCountries(Context activityContext, HttpResponseListener listener) {
        String sessionId = MySharedPreference.readString(activityContext, "session_id", null);
        HashMap<String, String> hashParams = new HashMap<>();

        HttpServices httpServices = new HttpServices();
        // The empty map's toString gives "{}", and that is what goes in as the body argument.
        httpServices.sendRequest(UrlConfig.GET_COUNTRIES, Request.Method.GET, sessionId, hashParams.toString(),
                listener);
    }

    public void getCourseDetails(Context activityContext, HttpResponseListener listener) {
        String sessionId = MySharedPreference.readString(activityContext, "session_id", null);
        HashMap<String, String> hashParams = new HashMap<>();

        HttpServices httpServices = new HttpServices();
        httpServices.sendRequest(UrlConfig.GET_COURSE_DETAILS, Request.Method.GET, sessionId, hashParams.toString(),
                listener);
    }

    /**
     * The booking id is appended straight to the base URL. For example, "42" gives a URL ending in
     * 42, so the caller must pass an id with no extra separators.
     */
    public void getPaymentStatus(Context activityContext, String bookingId,HttpResponseListener listener) {
        String sessionId = MySharedPreference.readString(activityContext, "session_id", null);
        HashMap<String, String> hashParams = new HashMap<>();

        HttpServices httpServices = new HttpServices();
        httpServices.sendRequest(UrlConfig.GET_PYMNT_DETAILS + bookingId, Request.Method.GET, sessionId, hashParams.toString(),
                listener);
    }

    /**
     * Sends an update for an existing payment. It is built entirely from stored keys, so
     * saveBookingDetails must run first, and the student_id and payment_id keys must hold the
     * right record.
     */
    public void updatePaymentStatus(Context activityContext, HttpResponseListener listener) {
        String sessionId = MySharedPreference.readString(activityContext, "session_id", null);

        // A missing user id falls back to 0, and that 0 is sent as the agent id.
        int agentId = MySharedPreference.readInteger(activityContext, "user_id", 0);
        AgentModel agentUser = new AgentModel();
        agentUser.id = agentId;

        // This class never writes student_id except to clear it to 0, so the value comes from
        // whatever stored it before this call.
        int studentId = MySharedPreference.readInteger(activityContext, "student_id", 0);
        AgentModel student = new AgentModel();
        student.id = studentId;

        String advanceAmt = MySharedPreference.readString(activityContext, "advance_amt", null);
        String paymentTerms = MySharedPreference.readString(activityContext, "payment_terms", null);
        String bankName = MySharedPreference.readString(activityContext, "bank_name", null);
        String expectPymntData = MySharedPreference.readString(activityContext, "expect_pymnt_date", null);
        String payment_status = MySharedPreference.readString(activityContext, "payment_status", null);
        int paymentId = MySharedPreference.readInteger(activityContext, "payment_id", 0);

        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.setAdvance(advanceAmt);
        paymentRequest.setPaymentTerms(paymentTerms);
        paymentRequest.setBankName(bankName);
        paymentRequest.setExpectedDate(expectPymntData);
        paymentRequest.setPaymentStatus(payment_status);
        // Setting the id is the difference from the payment block in addStudentDetails, which
        // leaves both the id and the student unset.
        paymentRequest.setId(paymentId);
        paymentRequest.setAgentUser(agentUser);
        paymentRequest.setStudent(student);

        // Gson serializes the model's fields into the JSON body. Renaming a field in
        // PaymentRequest changes the JSON the server receives.
        String updatePaymentReq = new Gson().toJson(paymentRequest);
        HttpServices httpServices = new HttpServices();
        httpServices.sendRequest(UrlConfig.UPDATE_PAYMENT, Request.Method.POST, sessionId, updatePaymentReq,
                listener);
    }

    /**
     * Builds and POSTs the full admission from every form step saved earlier, so it must run after
     * the save methods and before clearFormDetails. It reads the student, contact, academic and
     * booking keys in turn, nests an agent, a course and a payment block, and sends one JSON body.
     */
    public void addStudentDetails(Context activityContext, HttpResponseListener listener) {
        String sessionId = MySharedPreference.readString(activityContext, "session_id", null);
        AddStudentRequest addStudentRequest = new AddStudentRequest();

        // The same stored user id serves as the agent on the student and on the nested payment
        // block.
        int agentId = MySharedPreference.readInteger(activityContext, "user_id", 0);
        AgentModel agentUser = new AgentModel();
        agentUser.id = agentId;

        String applicantName = MySharedPreference.readString(activityContext, "student_name",null);
        String guardianName = MySharedPreference.readString(activityContext, "guardian_name",null);
        String guardianType = MySharedPreference.readString(activityContext, "guardian_type",null);
        String dob = MySharedPreference.readString(activityContext, "dob",null);
        String gender = MySharedPreference.readString(activityContext, "gender",null);
        String religion = MySharedPreference.readString(activityContext,"religion",null);
        String community = MySharedPreference.readString(activityContext,"community",null);
        String registerNumber = MySharedPreference.readString(activityContext, "register_no",null);
        String remarks = MySharedPreference.readString(activityContext, "stud_remarks",null);

        String studentAdmissionType = MySharedPreference.readString(activityContext, "admission_mode",null);
        String studentStayingType = MySharedPreference.readString(activityContext, "stud_type",null);
        int studentCategory = MySharedPreference.readInteger(activityContext, "category_stud",0);

        // A stored 0, the cleared or default value, skips the setter, so the request carries no
        // category id that was chosen by the form.
        if(studentCategory != 0) {
            addStudentRequest.setCategoryId(studentCategory);
        }

        // The profile image value is a fixed constant and does not come from the stored form data.
        addStudentRequest.setFile(Constants.STUDENT_PROFILE_IMG);
        addStudentRequest.setName(applicantName);
        addStudentRequest.setRegistrationNumber(registerNumber);
        addStudentRequest.setRemarks(remarks);
        addStudentRequest.setGuardian(guardianName);
        addStudentRequest.setGuardianRelationType(guardianType);
        addStudentRequest.setDob(dob);
        addStudentRequest.setGender(gender);
        addStudentRequest.setReligion(religion);
        addStudentRequest.setCommunity(community);
        addStudentRequest.setAgentUser(agentUser);
        addStudentRequest.setStudentAdmissionType(studentAdmissionType);
        addStudentRequest.setStudentStayingType(studentStayingType);

        String permanentAddr1 = MySharedPreference.readString(activityContext, "perman_addr1",null);
        String permanentAddr2 = MySharedPreference.readString(activityContext, "perman_addr2",null);
        String permanentCntry = MySharedPreference.readString(activityContext, "perman_cntry",null);
        String permanentState = MySharedPreference.readString(activityContext, "perman_state",null);
        MySharedPreference.readInteger(activityContext, "spn_perman_state",0);
        String permanentCity = MySharedPreference.readString(activityContext, "perman_city",null);
        String permanentPinCode = MySharedPreference.readString(activityContext, "perman_pincode",null);

        String mobileNumber = MySharedPreference.readString(activityContext, "cont_mob_no",null);
        String landline = MySharedPreference.readString(activityContext, "cont_landline",null);
        String emailId = MySharedPreference.readString(activityContext, "cont_email",null);
        boolean isSameAddr = MySharedPreference.readBoolean(activityContext, "cont_same_perm",false);

        String commAddr1 = MySharedPreference.readString(activityContext, "comm_addr1",null);
        String commAddr2 = MySharedPreference.readString(activityContext, "comm_addr2",null);
        String commCountry = MySharedPreference.readString(activityContext, "comm_cntry",null);
        String commState = MySharedPreference.readString(activityContext, "comm_state",null);
        MySharedPreference.readInteger(activityContext, "spn_comm_state",0);
        String commCity = MySharedPreference.readString(activityContext, "comm_city",null);
        String commPinCode = MySharedPreference.readString(activityContext, "comm_pincode",null);

        // Each part is followed by a newline. With the second line present, the result has six
        // lines: line one, line two, country, state, city and pin code, plus a trailing newline.
        StringBuilder addressBuilder = new StringBuilder();
        addressBuilder.append(permanentAddr1);
        addressBuilder.append("\n");

        // Only the second address line is optional; when it is null, both it and its newline are
        // left out, giving five lines.
        if (permanentAddr2 != null) {
            addressBuilder.append(permanentAddr2);
            addressBuilder.append("\n");
        }

        addressBuilder.append(permanentCntry);
        addressBuilder.append("\n");
        addressBuilder.append(permanentState);
        addressBuilder.append("\n");
        addressBuilder.append(permanentCity);
        addressBuilder.append("\n");
        addressBuilder.append(permanentPinCode);
        addressBuilder.append("\n");

        // Starts empty and is either replaced by the permanent builder or filled from the comm_*
        // keys below.
        StringBuilder commBuilder = new StringBuilder();

        addStudentRequest.setPermanentAddress(addressBuilder.toString());
        addStudentRequest.setContactNumber(mobileNumber);
        addStudentRequest.setEmailAddress(emailId);

        // The landline is optional, so a null value leaves the setter uncalled instead of sending
        // null.
        if(landline != null) {
            addStudentRequest.setLandlineNumber(landline);
        }

        // When the same-address flag is set, the communication text equals the permanent address
        // text and the comm_* values read above are ignored.
        if (isSameAddr) {
            commBuilder = addressBuilder;
        } else {
            commBuilder.append(commAddr1);
            commBuilder.append("\n");
            if (commAddr2 != null) {
                commBuilder.append(commAddr2);
                commBuilder.append("\n");
            }
            commBuilder.append(commCountry);
            commBuilder.append("\n");
            commBuilder.append(commState);
            commBuilder.append("\n");
            commBuilder.append(commCity);
            commBuilder.append("\n");
            commBuilder.append(commPinCode);
            commBuilder.append("\n");
        }

        addStudentRequest.setCommunicationAddress(commBuilder.toString());

        // The course is sent as a nested object that carries only its id. An unset key gives id 0.
        AgentModel enggCourse = new AgentModel();
        enggCourse.id = MySharedPreference.readInteger(activityContext, "course_expect_id",0);
        addStudentRequest.setEnggCourse(enggCourse);

        String institudeName = MySharedPreference.readString(activityContext, "last_studied",null);
        String yearOfPass = MySharedPreference.readString(activityContext, "year_passing",null);
        String boardStudied = MySharedPreference.readString(activityContext, "board_studied",null);
        // These stored values match the constants in Constants. A cleared form stores 0, which
        // goes to the default branch unless a constant equals 0.
        int studentType = MySharedPreference.readInteger(activityContext, "student_type",0);

        // Only the branch for the stored student type fills its mark fields and the student type
        // label; the other type's fields are left unset.
        switch (studentType) {
            case Constants.STUDENT_TYPE_FRESHER:

                String languageOneMarkExpected = MySharedPreference.readString(activityContext, "language_expected",null);
                String languageTwoMarkExpected = MySharedPreference.readString(activityContext, "english_expected",null);
                String bioOrCSMarksExpected = MySharedPreference.readString(activityContext, "bio_comp_expected",null);
                String mathsExpected = MySharedPreference.readString(activityContext, "maths_expected",null);
                String mathsMax = MySharedPreference.readString(activityContext, "maths_max",null);
                String phyExpected = MySharedPreference.readString(activityContext, "physics_expected",null);
                String phyMax = MySharedPreference.readString(activityContext, "physics_max",null);
                String chemisExpected = MySharedPreference.readString(activityContext, "chemistry_expected",null);
                String chemisMax = MySharedPreference.readString(activityContext, "chemistry_max",null);
                String totalExpected = MySharedPreference.readString(activityContext, "total_expected",null);
                String totalMax = MySharedPreference.readString(activityContext, "total_max",null);
                String cutoff = MySharedPreference.readString(activityContext, "cutoff_marks",null);
                String twelthPercent = MySharedPreference.readString(activityContext, "twelfth_percent",null);

                // If markOf meets a value that is not numeric, Double.parseDouble throws. The
                // catch then skips every setter after the failing one in this block, including the
                // student type label.
                try {

                    // The casts to int truncate, so a stored "92.7" is sent as 92.
                    addStudentRequest.setLanguageOneMarkExpected((int) markOf(languageOneMarkExpected));
                    addStudentRequest.setLanguageOneMarkObtained(200);
                    addStudentRequest.setLanguageTwoMarkExpected((int) markOf(languageTwoMarkExpected));
                    addStudentRequest.setLanguageTwoMarkObtained(200);
                    addStudentRequest.setBioOrCSMarksExpected((int) markOf(bioOrCSMarksExpected));
                    addStudentRequest.setBioOrCSMarksObtained(200);
                    // The maths, physics, chemistry and total values are passed as the stored
                    // strings, unchanged and unparsed.
                    addStudentRequest.setMathsMarksExpected(mathsExpected);
                    addStudentRequest.setMathsMarksObtained(mathsMax);
                    addStudentRequest.setPhysicsMarksExpected(phyExpected);
                    addStudentRequest.setPhysicsMarksObtained(phyMax);
                    addStudentRequest.setChemistryMarksExpected(chemisExpected);
                    addStudentRequest.setChemistryMarksObtained(chemisMax);
                    addStudentRequest.setTotalMarksExpected(totalExpected);
                    addStudentRequest.setTotalMarksObtained(totalMax);
                    addStudentRequest.setCuttoffMark(markOf(cutoff));
                    addStudentRequest.setPercentage(markOf(twelthPercent));
                    addStudentRequest.setStudentType("Fresh Graduate");

                }catch (Exception e) { e.printStackTrace(); }
                // Without this break, control would fall into the lateral branch and overwrite the
                // student type label.
                break;

            // Lateral entry students send two semester percentages and an overall percentage
            // instead of subject marks.
            case Constants.STUDENT_TYPE_LATERAL:

                String latralEntrySem1 = MySharedPreference.readString(activityContext, "late_sem_one",null);
                String latralEntrySem2 = MySharedPreference.readString(activityContext, "late_sem_two",null);
                String latralOverallPercentage = MySharedPreference.readString(activityContext, "late_overall",null);

                try {

                    // These are kept as doubles, so "78.5" is sent as 78.5 with no truncation.
                    addStudentRequest.setLateralEntryPercentageOne(markOf(latralEntrySem1));
                    addStudentRequest.setLateralEntryPercentageTwo(markOf(latralEntrySem2));
                    addStudentRequest.setLateralEntryPercentage(markOf(latralOverallPercentage));
                    addStudentRequest.setStudentType("Lateral Entry");

                } catch (Exception e) { e.printStackTrace(); }
                break;

            // Any other type, including a cleared 0 that matches neither constant, sends no marks
            // and no student type.
            default:
                break;
        }

        // The institution, year and board are set after the switch, so every student type sends
        // them.
        addStudentRequest.setNameOfInstitution(institudeName);
        addStudentRequest.setYearOfPassing(yearOfPass);
        addStudentRequest.setSyllabus(boardStudied);

        String advanceAmt = MySharedPreference.readString(activityContext, "advance_amt", null);
        String paymentTerms = MySharedPreference.readString(activityContext, "payment_terms", null);
        String bankName = MySharedPreference.readString(activityContext, "bank_name", null);
        String expectPymntData = MySharedPreference.readString(activityContext, "expect_pymnt_date", null);
        String payment_status = MySharedPreference.readString(activityContext, "payment_status", null);


        // This payment block is nested inside the student request; it carries the agent but no
        // payment id or student, since the student is being created in the same call.
        PaymentRequest payeRequest = new PaymentRequest();
        payeRequest.setAdvance(advanceAmt);
        payeRequest.setPaymentTerms(paymentTerms);
        payeRequest.setBankName(bankName);
        payeRequest.setExpectedDate(expectPymntData);
        payeRequest.setPaymentStatus(payment_status);
        payeRequest.setAgentUser(agentUser);

        addStudentRequest.setPaymentData(payeRequest);

        // The whole request is serialized at once; fields whose setters were skipped above keep
        // whatever defaults AddStudentRequest gives them.
        String addStudentReq = new Gson().toJson(addStudentRequest);
        HttpServices httpServices = new HttpServices();
        httpServices.sendRequest(UrlConfig.STUDENT_DETAILS_SYNC, Request.Method.POST, sessionId, addStudentReq,
                listener);
    }

    // A blank or missing mark counts as 0, so one blank field drops none of the others.
    private double markOf(String mark) {
        // For example, "87.5" becomes 87.5, while null or "" becomes 0.
        return mark == null || mark.isEmpty() ? 0 : Double.parseDouble(mark);
    }

    /**
     * Caches the college profile text and its modified date under their own keys. clearFormDetails
     * does not touch these keys, so they survive a form reset.
     */
    public void saveCollegeDetails(Context activityContext,String content,String modifiedDate) {
        MySharedPreference.writeString(activityContext, "profile_content", content);
        MySharedPreference.writeString(activityContext, "profile_modify_date", modifiedDate);
    }

    /**
     * Lists the admissions for the logged-in agent by appending the stored user id to the URL.
     * With no stored id, 0 is appended.
     */
    public void getMyAdmissionList(Context activityContext, HttpResponseListener listener) {
        String sessionId = MySharedPreference.readString(activityContext, "session_id", null);
        int agentId = MySharedPreference.readInteger(activityContext, "user_id", 0);
        HashMap<String, String> hashParams = new HashMap<>();

        HttpServices httpServices = new HttpServices();
        // The agent id is appended directly, so a user id of 7 asks for the list at the base URL
        // followed by 7.
        httpServices.sendRequest(UrlConfig.GET_STUD_LIST + agentId, Request.Method.GET, sessionId,
                hashParams.toString(), listener);
    }

    public void getCollegeProfile(Context activityContext, HttpResponseListener listener) {
        String sessionId = MySharedPreference.readString(activityContext, "session_id", null);
        HashMap<String, String> hashParams = new HashMap<>();

        HttpServices httpServices = new HttpServices();
        httpServices.sendRequest(UrlConfig.GET_COLLEGE_PROFILE, Request.Method.GET, sessionId,
                hashParams.toString(), listener);
    }

    public void getStudentOffers(Context activityContext, HttpResponseListener listener) {
        String sessionId = MySharedPreference.readString(activityContext, "session_id", null);
        HashMap<String, String> hashParams = new HashMap<>();

        HttpServices httpServices = new HttpServices();
        httpServices.sendRequest(UrlConfig.GET_STUDENT_OFFERS, Request.Method.GET, sessionId,
                hashParams.toString(), listener);
    }

    public void getStudentCatagory(Context activityContext, HttpResponseListener listener) {
        String sessionId = MySharedPreference.readString(activityContext, "session_id", null);
        HashMap<String, String> hashParams = new HashMap<>();

        HttpServices httpServices = new HttpServices();
        httpServices.sendRequest(UrlConfig.GET_STUDENT_CATAGORY, Request.Method.GET, sessionId,
                hashParams.toString(), listener);
    }

    /**
     * Country and state ids go into the path the same way; the state list depends on a country id
     * taken from an earlier getCountries result.
     */
    public void getStateList(Context activityContext, HttpResponseListener listener, int countryId) {
        String sessionId = MySharedPreference.readString(activityContext, "session_id", null);
        HashMap<String, String> hashParams = new HashMap<>();

        HttpServices httpServices = new HttpServices();
        httpServices.sendRequest(UrlConfig.GET_STATE + countryId, Request.Method.GET, sessionId,
                hashParams.toString(), listener);
    }

    public void getCityList(Context activityContext, HttpResponseListener listener, int stateId) {
        String sessionId = MySharedPreference.readString(activityContext, "session_id", null);
        HashMap<String, String> hashParams = new HashMap<>();

        HttpServices httpServices = new HttpServices();
        httpServices.sendRequest(UrlConfig.GET_CITY + stateId, Request.Method.GET, sessionId,
                hashParams.toString(), listener);
    }

    /**
     * The agent lookups pass null instead of a session id, so they do not depend on session_id
     * having been stored.
     */
    public void getAgentCountry(Context activityContext, HttpResponseListener listener) {
        HashMap<String, String> hashParams = new HashMap<>();
        HttpServices httpServices = new HttpServices();
        httpServices.sendRequest(UrlConfig.GET_AGENT_COUNTRY, Request.Method.GET, null, hashParams.toString(), listener);
    }

    public void getAgentStateList(Context activityContext, HttpResponseListener listener, int countryId) {
        HashMap<String, String> hashParams = new HashMap<>();

        HttpServices httpServices = new HttpServices();
        httpServices.sendRequest(UrlConfig.GET_AGENT_STATE + countryId, Request.Method.GET, null,
                hashParams.toString(), listener);
    }

    public void getAgentCityList(Context activityContext, HttpResponseListener listener, int stateId) {
        HashMap<String, String> hashParams = new HashMap<>();

        HttpServices httpServices = new HttpServices();
        httpServices.sendRequest(UrlConfig.GET_AGENT_CITY + stateId, Request.Method.GET, null,
                hashParams.toString(), listener);
    }

    public void getAgentCatagory(Context activityContext, HttpResponseListener listener) {
        HashMap<String, String> hashParams = new HashMap<>();

        HttpServices httpServices = new HttpServices();
        httpServices.sendRequest(UrlConfig.GET_AGENT_CATAGORY, Request.Method.GET, null,
                hashParams.toString(), listener);
    }

    // Maths counts half, physics and chemistry a quarter each
    public double getCutoffMarks(int mat, int physics, int chem) {
        // For example, 180 maths, 160 physics and 200 chemistry give 90 + 40 + 50 = 180.
        return mat / 2.0 + physics / 4.0 + chem / 4.0;
    }

    /**
     * This is the plain mean of the two semesters; 70 and 80 give 35 + 40 = 75.
     */
    public double getDiplomaPercentage(double sem1, double sem2) {
        return sem1 / 2 + sem2 / 2;
    }

    /**
     * Dividing by max_mark / 100.0 keeps the arithmetic in double. For example, 450 of 600 gives
     * 450 / 6.0 = 75.0. A max_mark of 0 makes the divisor 0.0, so the result is Infinity, or NaN
     * when obt_mark is also 0.
     */
    public double getPercentage(int obt_mark, int max_mark) {
        return obt_mark / (max_mark / 100.0);
    }

    /**
     * Opens a database handler just for this call, writes the offers through it, then closes it so
     * the database connection is not held after the update.
     */
    public void updateOffers(Context context, List<StudentOffers> offersList) {
        DatabaseHandler dbHandle = new DatabaseHandler(context);
        dbHandle.updateOffers(offersList);
        dbHandle.close();
    }
}
