/*
 * Holds one sign-up submission; city, country, state and category are CourseResponse objects
 * rather than plain strings, and Lombok @Data adds the accessors.
 */
package com.lanvazo.studentliaison.model;

import lombok.Data;

@Data
public class RegistrationRequest {
    public String mobileNumber;
    public String emailAddress;
    public String password;
    public String name;
    public String addressLine1;
    public String addressLine2;
    public String pincode;
    public CourseResponse city;
    public CourseResponse country;
    public CourseResponse state;
    public CourseResponse category;

}
