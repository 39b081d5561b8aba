/*
 * A single admission list row: five text fields with Lombok @Data accessors.
 */
package com.lanvazo.studentliaison.model;

import lombok.Data;

@Data
public class AdmissionListPojo {
	
	public String studentName;
	public String fatherName;
	public String schoolName;
	public String bookingRefId;
	public String paymentStatus;
	
}
