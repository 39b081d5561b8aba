/*
 * Holds app-wide constants: student type codes, fixed login values, a payment-update marker, a
 * student profile image path that stays reassignable, and a video folder path.
 */
package com.lanvazo.studentliaison.common;

import android.os.Environment;

/**
 * Common configurations.
 * 
 */
public class Constants {

	public static final int STUDENT_TYPE_FRESHER = 1;
	public static final int STUDENT_TYPE_LATERAL = 2;

	public static String STUDENT_PROFILE_IMG = "";

	public static final String LOGIN_FROM = "WEB";
	public static final String USER_TYPE = "EEMODADMIN";

	public static final String PAYMENT_UPDATE = "payment_update_only";

	/**
	 * Built once when the class loads from the external storage root; the trailing slash lets
	 * callers append a file name directly.
	 */
	public static final String VIDEO_FILE_PATH = Environment
			.getExternalStorageDirectory().toString()
			+ "/AdmissionApp/College/";
}
