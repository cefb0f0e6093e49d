package swipe;

/** A list adapter whose rows can be swiped away (see SwipeCallback). */
public interface SwipeAdapter {
    void removeAt(int position);
}
