package swipe;

/** Swipe direction bits of the card stack (setDirection takes their sum: 7 = left, right and down). */
public final class SwipeDirections {
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int DOWN = 4;
    public static final int UP = 8;

    private SwipeDirections() {
    }

    public static boolean isLeft(int direction) {
        return (direction & LEFT) != 0;
    }

    public static boolean isRight(int direction) {
        return (direction & RIGHT) != 0;
    }

    public static boolean isDown(int direction) {
        return (direction & DOWN) != 0;
    }

    public static boolean isUp(int direction) {
        return (direction & UP) != 0;
    }
}
