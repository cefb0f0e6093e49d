package model;

/**
 * A user's orientation, "relating" on the server; null stands for straight.
 */
public enum Orientation {
    GAY("gay"),
    TRANSGENDER("transgender");

    private final String value;

    Orientation(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
