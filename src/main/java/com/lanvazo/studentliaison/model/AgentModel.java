/*
 * Carries only a numeric id; PaymentRequest uses it for both agent and student.
 */
package com.lanvazo.studentliaison.model;

public class AgentModel {

	public int id;
}
