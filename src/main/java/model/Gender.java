/*
 * Two sexes, each paired with its lowercase text, which getValue returns.
 */
package model;

public enum Gender {
    MALE("male"),
    FEMALE("female");

    private final String value;

    Gender(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
