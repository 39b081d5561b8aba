/*
 * Login payload of credentials, origin and user type, with Lombok-generated accessors.
 */
package com.lanvazo.studentliaison.model;

import lombok.Data;

@Data
public class LoginRequest {

	public String loginFrom;
	public String password;
	public String userName;
	public String userType;
}
