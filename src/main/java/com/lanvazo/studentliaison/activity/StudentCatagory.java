/*
 * Holds a category's text value and id. Lombok generates the getters, setters and toString, while
 * equals and hashCode compare both fields.
 */
package com.lanvazo.studentliaison.activity;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class StudentCatagory {
    private String value;
    private int id;

    /**
     * equals also asks the other object's canEqual, so a subclass that overrides it can refuse
     * equality in both directions.
     */
    public boolean canEqual(Object other) {
        return other instanceof StudentCatagory;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof StudentCatagory)) {
            return false;
        }
        StudentCatagory other = (StudentCatagory) o;
        if (!other.canEqual(this)) {
            return false;
        }
        String thisValue = getValue();
        String otherValue = other.getValue();
        if (thisValue == null ? otherValue != null : !thisValue.equals(otherValue)) {
            return false;
        }
        return getId() == other.getId();
    }

    @Override
    public int hashCode() {
        String value = getValue();
        // With a null value and id 3 the result is (0 + 59) * 59 + 3 = 3484.
        return ((value == null ? 0 : value.hashCode()) + 59) * 59 + getId();
    }
}
