/*
 * Declares only public static final String keys, with no methods or stored values. Code that
 * writes a setting and code that reads it must pass the same constant to meet on one entry. Every
 * key text here is distinct, so no two constants share an entry, and a new constant needs text not
 * already used. Changing a constant's text means lookups no longer match entries saved under the
 * old text.
 */
package com.lanvazo.studentliaison.preferences;

public class AccessMySharedPref {

    /**
     * The stored key is the quoted value, not the constant's name, so renaming a constant is
     * harmless but editing its text is not.
     */
    public static final String IS_USER_LOGGED_IN ="is_logged_in";

    /**
     * The keys from here through COURSE_EXPECTED_ID have no "spn_" prefix; the "spn_" payment keys
     * further down are separate entries.
     */
    public static final String PAYMENT_TERMS = "payment_terms";
    public static final String PAYMENT_STATUS = "payment_status";
    public static final String ADVANCE_AMT = "advance_amt";
    public static final String EXPECT_PYMNT_DATE = "expect_pymnt_date";
    public static final String COURSE_EXPECTED = "course_expected";
    public static final String COURSE_EXPECTED_ID = "course_expect_id";

    /**
     * STUDENT_TYPE ("student_type") and FORM_STUD_TYPE ("stud_type") are two different entries
     * despite their similar names.
     */
    public static final String PAYMENT_ID = "payment_id";
    public static final String SESSION_ID = "session_id";
    public static final String STUDENT_TYPE = "student_type";
    public static final String SPN_PYMT_TERMS = "spn_pymt_terms";
    public static final String SPN_PYMT_STATUS = "spn_pymt_status";
    public static final String USER_ID = "user_id";
    /**
     * The agent name, password and login email are kept under three separate keys.
     */
    public static final String AGENT_NAME = "agent_name";
    public static final String AGENT_PASSWORD = "agent_password";
    public static final String AGENT_LOGIN_EMAIL = "agent_mail_login";
    public static final String PROFILE_MODIFY_DATE = "profile_modify_date";
    public static final String PROFILE_CONTENT = "profile_content";
    public static final String STUDENT_ID = "student_id";

    //CUTOFF RELATED
    public static final String CUTOFF_MARKS = "cutoff_marks";
    /**
     * The name ends in SPNR but the text ends in "spn", and that text is the key actually used.
     */
    public static final String COURSE_SELECT_SPNR = "course_select_spn";
    public static final String ENGLISH_EXPECTED = "english_expected";
    public static final String MATHS_EXPECTED = "maths_expected";
    public static final String PHYSICS_EXPECTED = "physics_expected";
    public static final String CHEMISTRY_EXPECTED = "chemistry_expected";
    public static final String BIO_COMP_EXPECTED = "bio_comp_expected";
    public static final String TOTAL_EXPECTED = "total_expected";
    public static final String LANGUAGE_EXPECTED = "language_expected";

    /**
     * These maximum keys are separate from the matching "_expected" keys above, and only maths,
     * physics, chemistry and total have one.
     */
    public static final String MATHS_MAX = "maths_max";
    public static final String PHYSICS_MAX = "physics_max";
    public static final String CHEMISTRY_MAX = "chemistry_max";
    public static final String TOTAL_MAX = "total_max";


    //LATERAL ENTRY RELATED
    public static final String LATRAL_ENTRY_SEM1 = "late_sem_one";
    /**
     * The constant names say LATRAL while the texts start with "late_"; both must stay as written
     * to reach existing entries.
     */
    public static final String LATRAL_ENTRY_SEM2 = "late_sem_two";
    public static final String LATRAL_OVERALL_PERCENT = "late_overall";

    public static final String TWELFTH_PERCENTAGE = "twelfth_percent";
    public static final String BOARD_STUDIED = "board_studied";

    public static final String LAST_INSTITUTION_STUDIED = "last_studied";


    public static final String BANK_NAME = "bank_name";
    public static final String YEAR_PASSING = "year_passing";

    public static final String VIDEO_FILE_PATH = "video_file_path";

    public static final String FORM_STUD_TYPE = "stud_type";
    public static final String FORM_STUDENT_NAME = "student_name";
    public static final String FORM_REGISTER_NUMBER = "register_no";
    public static final String FORM_ADMISS_MODE = "admission_mode";
    public static final String FORM_DOB = "dob";
    /**
     * FORM_MOBILE_NO maps to "cont_mob_no", which groups it with the "cont_" landline and email
     * keys.
     */
    public static final String FORM_MOBILE_NO = "cont_mob_no";
    public static final String FORM_CONT_LANDLINE = "cont_landline";
    public static final String FORM_CONT_EMAIL = "cont_email";
    public static final String FORM_CATEGORY = "category_stud";
    /**
     * Each "_SPN" form key is a separate entry from its plain twin, for example
     * "spn_category_stud" beside "category_stud".
     */
    public static final String FORM_CATEGORY_SPN = "spn_category_stud";
    public static final String FORM_GENDER = "gender";
    public static final String FORM_GENDER_SPN = "spn_gender";
    public static final String FORM_COMMUNITY = "community";
    public static final String FORM_RELIGION = "religion";
    /**
     * The permanent address keys use the "perman_" prefix, and the communication keys below repeat
     * the same fields with "comm_", so each address keeps its own entries.
     */
    public static final String FORM_PERM_ADDR1 = "perman_addr1";
    public static final String FORM_PERM_ADDR2 = "perman_addr2";
    public static final String FORM_PERM_CITY = "perman_city";
    public static final String FORM_PERM_STATE = "perman_state";
    public static final String FORM_PERM_COUNTRY = "perman_cntry";
    public static final String FORM_PERM_PINCODE = "perman_pincode";
    public static final String FORM_SPN_PERM_STATE = "spn_perman_state";
    /**
     * This key sits between the two address groups and shares no prefix with either.
     */
    public static final String CONT_SAME_AS_PERMAN = "cont_same_perm";
    public static final String FORM_COMM_ADDR1 = "comm_addr1";
    public static final String FORM_COMM_ADDR2 = "comm_addr2";
    public static final String FORM_COMM_CITY = "comm_city";
    public static final String FORM_COMM_STATE = "comm_state";
    public static final String FORM_COMM_COUNTRY = "comm_cntry";
    public static final String FORM_COMM_PINCODE = "comm_pincode";
    public static final String FORM_SPN_COMM_STATE = "spn_comm_state";
    /**
     * The guardian keys are "spn_guardian", "guardian_name" and "guardian_type", three distinct
     * entries.
     */
    public static final String FORM_GUARDIAN_SPN = "spn_guardian";
    public static final String FORM_GUARDIAN_NAME = "guardian_name";
    public static final String FORM_GUARDIAN_TYPE = "guardian_type";
    public static final String FORM_REMARKS = "stud_remarks";

}
