/*
 * Builds each REST endpoint by appending a fixed path to BASE_URL. Changing the base, or the
 * "college.base.url" system property, moves every request at once.
 */
package com.lanvazo.studentliaison.common;

/**
 * This class has rest URL details.
 * 
 */
public class UrlConfig {

	/**
	 * The server's address: the system property "college.base.url" when it is set, else the
	 * college's own.
	 */
	public static final String BASE_URL = System.getProperty("college.base.url",
			"http://203.0.113.10:9001/");

	/**
	 * Every constant here is fixed when UrlConfig is first loaded, so the system property must be
	 * set before any code touches this class; setting it later has no effect.
	 */
	public static final String LOGIN_PATH = BASE_URL + "access/login";

	public static final String UPDATE_PAYMENT = BASE_URL + "admission/payment";
	/**
	 * Paths ending in "/" expect the caller to append one more path segment. Those without a
	 * trailing slash are used as they stand.
	 */
	public static final String GET_STUD_LIST = BASE_URL
			+ "admission/student/basedOnLoginAgent/";
	public static final String GET_STUDENT_CATAGORY = BASE_URL
			+ "categorymaster/children/STUDENTCATEGORY";

	public static final String STUDENT_DETAILS_SYNC = BASE_URL
			+ "admission/student";
	public static final String GET_PYMNT_DETAILS = BASE_URL
			+ "admission/student/payment/";
	public static final String GET_COLLEGE_PROFILE = BASE_URL
			+ "admission/get/profile";
	public static final String GET_COURSE_DETAILS = BASE_URL
			+ "admission/course";
	public static final String GET_STUDENT_OFFERS = BASE_URL
			+ "admission/student/offer";

	/**
	 * GET_COUNTRIES and GET_COUNTRY share the same path; only the trailing slash differs, for
	 * appending a segment.
	 */
	public static final String GET_COUNTRIES = BASE_URL + "master/country/get";
	public static final String GET_COUNTRY = BASE_URL + "master/country/get/";
	public static final String GET_STATE = BASE_URL + "master/state/get/";
	public static final String GET_CITY = BASE_URL + "master/city/get/";

	/**
	 * Agent registration and its category, country, state and city lookups use the
	 * "studentadmission" prefix, not the "master" or "categorymaster" paths the student lookups
	 * use.
	 */
	public static final String REGISTER_AGENT = BASE_URL
			+ "admission/agent/registration";
	public static final String GET_AGENT_CATAGORY = BASE_URL
			+ "studentadmission/category/AGENTCATEGORY";
	public static final String GET_AGENT_COUNTRY = BASE_URL
			+ "studentadmission/country/get";
	public static final String GET_AGENT_STATE = BASE_URL
			+ "studentadmission/state/get/";
	public static final String GET_AGENT_CITY = BASE_URL
			+ "studentadmission/city/get/";
}
