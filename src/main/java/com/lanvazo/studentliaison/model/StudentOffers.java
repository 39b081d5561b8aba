/*
 * An offer's id, its whole-number price and a description.
 */
package com.lanvazo.studentliaison.model;

import lombok.Data;

@Data
public class StudentOffers {

	public int id;
	public int offerPrice;
	public String description;
}
