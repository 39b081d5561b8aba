/*
 * Payment update payload, with Lombok accessors. The agent and the student are each referenced by
 * an AgentModel holding only an id.
 */
package com.lanvazo.studentliaison.model;

import lombok.Data;

@Data
public class PaymentRequest {

	public int id;
	public AgentModel agentUser;
	public String advance;
	public String paymentTerms;
	public String bankName;
	public String expectedDate;
	public String paymentStatus;
	public AgentModel student;
}
