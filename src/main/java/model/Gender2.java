package model;

/**
 * Orientation; null stands for straight.
 */
public enum Gender2 {
    GAY("gay"),
    TRANSGENDER("transgender");

    private final String value;

    Gender2(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
