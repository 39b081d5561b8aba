package com.lanvazo.studentliaison.model;

import lombok.Data;

/**
 * An id with its name (courses, countries, states, cities) or its value (categories).
 */
@Data
public class CourseResponse {

	public int id;
	public String name;
	public String value;
}
