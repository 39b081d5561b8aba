/*
 * A Lombok @Data bean whose field names match the keys of the admission JSON that the tests check.
 * Its groups follow the form's steps: student, contact, academic marks with cutoff and
 * percentages, and payment.
 */
package com.lanvazo.studentliaison.model;

import lombok.Data;

/**
 * The four steps of the admission form, sent as one admission.
 */
@Data
public class AddStudentRequest {

	public String name;
	public String registrationNumber;
	public String remarks;
	public String guardian;
	public String guardianRelationType;
	public String dob;
	public String gender;
	public String religion;
	public String community;
	/**
	 * Boxed, unlike the int marks, so it can be null.
	 */
	public Integer categoryId;
	public String studentAdmissionType;
	public String studentStayingType;
	public String file;
	public AgentModel agentUser;

	public String permanentAddress;
	public String communicationAddress;
	public String contactNumber;
	public String landlineNumber;
	public String emailAddress;

	public String nameOfInstitution;
	public String yearOfPassing;
	public String syllabus;
	public String studentType;
	public AgentModel enggCourse;
	public int languageOneMarkExpected;
	public int languageOneMarkObtained;
	public int languageTwoMarkExpected;
	public int languageTwoMarkObtained;
	public int bioOrCSMarksExpected;
	public int bioOrCSMarksObtained;
	/**
	 * Maths, physics, chemistry and totals are kept as typed text, while the language and bio or
	 * CS marks are ints.
	 */
	public String mathsMarksExpected;
	public String mathsMarksObtained;
	public String physicsMarksExpected;
	public String physicsMarksObtained;
	public String chemistryMarksExpected;
	public String chemistryMarksObtained;
	public String totalMarksExpected;
	public String totalMarksObtained;
	public double cuttoffMark;
	public double percentage;
	/**
	 * The two semester percentages and their mean, filled for lateral entry; the tests expect a
	 * plain average, so 78.5 and 81.5 give 80.0.
	 */
	public double lateralEntryPercentageOne;
	public double lateralEntryPercentageTwo;
	public double lateralEntryPercentage;

	public PaymentRequest paymentData;
}
