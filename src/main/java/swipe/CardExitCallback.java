package swipe;

/** Answer to a card stack's exit request: exit(direction, true) lets the card leave, false returns it. */
public interface CardExitCallback {
    void exit(int direction, boolean accept);
}
