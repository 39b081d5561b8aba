package com.lanvazo.studentliaison.listeners;

import com.lanvazo.studentliaison.model.RestSingleResponseDto;

/**
 * This interface will be implemented by the caller and send the response.
 * 
 */
public interface HttpResponseListener {
	
	void showResponse(RestSingleResponseDto input);
}
