/*
 * Builds agent registration and login requests as JSON with Gson and posts them through
 * HttpServices without a session cookie. Registration and the first login each use a new
 * HttpServices and pass the reply to the caller's listener. The re-login overload instead reuses
 * the HttpServices whose request got a 401 and passes no listener, so that instance reads the
 * reply as a login, saves the session id and resends its stored request.
 */
package com.lanvazo.studentliaison.services;

import com.android.volley.Request;
import com.lanvazo.studentliaison.common.Constants;
import com.lanvazo.studentliaison.common.UrlConfig;
import com.lanvazo.studentliaison.listeners.HttpResponseListener;
import com.lanvazo.studentliaison.model.CourseResponse;
import com.lanvazo.studentliaison.model.LoginRequest;
import com.lanvazo.studentliaison.model.RegistrationRequest;
import com.google.gson.Gson;

/**
 * This class contains methods for agent registration and login.
 * 
 *
 */
public class LoginServices {
	
	
	
	public  void doRegistration(String name, String emailId,  String mobile,String password,String agentAddress1,String agentAddress2,int categoryId,int countryId,int stateId, int cityId, String agentPincode,
			HttpResponseListener listener){
		
		RegistrationRequest registerRequest = new RegistrationRequest();
		registerRequest.setName(name);
		registerRequest.setEmailAddress(emailId);
		registerRequest.setMobileNumber(mobile);
		registerRequest.setPassword(password);
		
		registerRequest.setAddressLine1(agentAddress1);
		registerRequest.setAddressLine2(agentAddress2);
		registerRequest.setPincode(agentPincode);
		
		// Country, state, city and category go out as nested objects that carry only an id, built
		// from CourseResponse.
		CourseResponse city  = new CourseResponse();
		city.setId(cityId);
		CourseResponse country  = new CourseResponse();
		country.setId(countryId);
		CourseResponse state  = new CourseResponse();
		state.setId(stateId);
		
		CourseResponse category  = new CourseResponse();
		category.setId(categoryId);
		
		registerRequest.setCity(city);
		registerRequest.setCountry(country);
		registerRequest.setState(state);
		registerRequest.setCategory(category);
		String regReq = new Gson().toJson(registerRequest);
		HttpServices httpServices = new HttpServices();
		// A null session id means getHeaders adds no Cookie header, only the JSON content type.
		httpServices.sendRequest(UrlConfig.REGISTER_AGENT, Request.Method.POST, null, regReq, listener);
	}

	public  void doLogin(String userName,String password,HttpResponseListener listener){
		LoginRequest loginRequest = new LoginRequest();
		loginRequest.setLoginFrom(Constants.LOGIN_FROM);
		loginRequest.setUserType(Constants.USER_TYPE);
		loginRequest.setUserName(userName);
		loginRequest.setPassword(password);
		String loginReq = new Gson().toJson(loginRequest);
		HttpServices httpServices = new HttpServices();
		httpServices.sendRequest(UrlConfig.LOGIN_PATH, Request.Method.POST, null, loginReq, listener);
		
	}
	
	/**
	 * Logs in again through the HttpServices whose request met an expired session; that
	 * HttpServices repeats its request once this login succeeds.
	 */
	public  void doLogin(String userName,String password,HttpServices httpServices){
		LoginRequest loginRequest = new LoginRequest();
		loginRequest.setLoginFrom(Constants.LOGIN_FROM);
		loginRequest.setUserType(Constants.USER_TYPE);
		loginRequest.setUserName(userName);
		loginRequest.setPassword(password);
		String loginReq = new Gson().toJson(loginRequest);
		// The null listener makes HttpServices route the reply to parseLogin rather than to a
		// caller, and leaves its stored request untouched, because volleyReq is only replaced when
		// a listener is given.
		httpServices.sendRequest(UrlConfig.LOGIN_PATH, Request.Method.POST, null, loginReq, null);
		
	}
}
