package com.lanvazo.studentliaison.services;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanvazo.studentliaison.StudentLiasion;
import com.lanvazo.studentliaison.listeners.HttpResponseListener;
import com.lanvazo.studentliaison.model.RestSingleResponseDto;
import com.lanvazo.studentliaison.model.VolleyRequestPojo;
import com.lanvazo.studentliaison.preferences.MySharedPreference;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class is used send http request to application manager.
 * It will do request in background so it has no wait until the request will response.
 * Any time during request is in background user can perform other activity.
 * 
 *
 */
public class HttpServices {
	
	private static final String TAG = HttpServices.class.getCanonicalName();
	/*
	 * Its used to store the re-call a last webservice. Each request has its own HttpServices, which
	 * also sends the login again when the request meets an expired session, so the request repeated
	 * after that login is always its own.
	 */
	private boolean isRecallLastWebService = false;	
	private RestSingleResponseDto response = new RestSingleResponseDto();
	private VolleyRequestPojo volleyReq ;
	/**
	 * Default constructor of this class and it will not accept any input parameter.
	 */
	public HttpServices(){
		
	}

	/**
	 * This method will send request to app manager in background.It will support only JSON Request.
	 * Here it will add request to a volley queue.
	 * @param url: URL of the webservice.
	 * @param methodType: Type of request type : Example 1 = POST :or 0= GET
	 * @param sessionId: Session id to the request
	 * @param jsonRequest : Json request to send to server
	 * @param listener : Response listener of the interface.
	 */
		public synchronized void sendRequest(final String url, int methodType , final String sessionId  , final String jsonRequest , final HttpResponseListener listener){
			try {
				Log.i(TAG, "Request to App Manager for : " +url);
				if(listener != null){
					   volleyReq = new VolleyRequestPojo();
					  volleyReq.setUrl(url);
					  volleyReq.setMethodType(methodType);
					  volleyReq.setJsonRequest(jsonRequest);
					  volleyReq.setListener(listener);
					  isRecallLastWebService = false;
				}else{
					isRecallLastWebService = true;
				}
				JSONObject jsonReq = new JSONObject(jsonRequest);
				JsonObjectRequest req = new JsonObjectRequest(methodType, url, jsonReq,
				             new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject jResponse) {
								Log.i(TAG, "Response from webservice received for : "+url);
								if(isRecallLastWebService){
									parseLogin(jResponse);
								}else{
									response.setCode(200);
									response.setResponseJson(jResponse);
									if(listener != null){
										listener.showResponse(response);
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								
								error.printStackTrace();
								if(error.networkResponse != null){
									Log.e(TAG,"Volley error status code : "+error.networkResponse.statusCode);
									VolleyLog.e("Error: ", error.getMessage());
									Log.e(TAG, "Volley error : "+error.networkResponse.toString());
									if(error.networkResponse.statusCode == 401){
										
										//Re-call the login webservice to application manager.
										LoginServices loginServices =new LoginServices();
										String userEmail = MySharedPreference.readString(StudentLiasion.getInstance(), "agent_mail_login", null);
										String password  = MySharedPreference.readString(StudentLiasion.getInstance(), "agent_password", null);
										loginServices.doLogin(userEmail,password,HttpServices.this);
									}else{
										String json = "";
										if(error.networkResponse.data!=null) {
											json = new String(error.networkResponse.data);
											Log.e(TAG, "Volley error on json error : "+json);
									    }
										response.setContent(json);
										response.setCode(error.networkResponse.statusCode);
										if(listener != null){
											listener.showResponse(response);
										}else if(volleyReq != null){
											// The login sent again failed: the request that met the 401 gets its reply.
											volleyReq.getListener().showResponse(response);
										}
									}
								}else{
									Log.e(TAG, "Error on error response set code 600: ");
									response.setCode(600);
									if(listener != null){
										listener.showResponse(response);
									}else if(volleyReq != null){
										volleyReq.getListener().showResponse(response);
									}
								}
							}
						}){
		            @Override
		            public Map<String, String> getHeaders() throws AuthFailureError {
		                HashMap<String, String> headers = new HashMap<String, String>();
		                headers.put("Content-Type", "application/json");
		                if(sessionId != null){
		                	headers.put("Cookie","SESSION="+sessionId);
		                }
		                return headers;
		            }
		        };
		        
		        int socketTimeout = 30000;//30 seconds
		        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 
		        		0, 
		        		1.0F);
		        req.setRetryPolicy(policy);
		        // It add the  request to app manager.
			    StudentLiasion.getInstance().addToRequestQueue(req);
			} catch (Exception e) {
				Log.i(TAG, "Exeption occured : "+e.getMessage());
				String responseError = e.getMessage();
				response.setContent(responseError);
				response.setCode(600);
				if(listener != null){
					listener.showResponse(response);
				}
				e.printStackTrace();
			}
		}

		private void parseLogin(JSONObject jResponse){
			  try{

					if(jResponse.getString("code").equals("1013")){
						JSONObject jsonObject  =	jResponse.getJSONObject("response");
						String sessionId = jsonObject.getString("sessionId");
						MySharedPreference.writeString(StudentLiasion.getInstance(), "session_id", sessionId);
							sendRequest( volleyReq.getUrl(),  volleyReq.getMethodType(), sessionId,volleyReq.getJsonRequest(), volleyReq.getListener());		
							return;
					}
			  }catch(Exception e){
					e.printStackTrace();
			  }
			  // No session came back, so the request that met the 401 gets that status.
			  response.setCode(401);
			  volleyReq.getListener().showResponse(response);
		}
}
