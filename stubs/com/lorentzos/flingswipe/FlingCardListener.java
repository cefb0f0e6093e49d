// Stand-in for the forked swipecards library's FlingCardListener (com.lorentzos.flingswipe), the
// served 1.0.9 lacking the fork's API: drags the top card of a SwipeFlingAdapterView and sends it
// off the stack. A drag past a quarter of the view in an allowed direction asks the fling listener
// and exits or returns as its callback says; selectLeft/Right/Up/Down() exit at once.
package com.lorentzos.flingswipe;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import swipe.CardExitCallback;
import swipe.SwipeDirections;

public class FlingCardListener implements View.OnTouchListener {
    private final SwipeFlingAdapterView stack;
    private float downX;
    private float downY;
    private boolean dragging;

    FlingCardListener(SwipeFlingAdapterView stack) {
        this.stack = stack;
    }

    public void selectLeft() {
        select(SwipeDirections.LEFT);
    }

    public void selectRight() {
        select(SwipeDirections.RIGHT);
    }

    public void selectUp() {
        select(SwipeDirections.UP);
    }

    public void selectDown() {
        select(SwipeDirections.DOWN);
    }

    private void select(int direction) {
        stack.exitTopCard(direction);
    }

    @Override
    public boolean onTouch(final View card, MotionEvent event) {
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(card.getContext()).getScaledTouchSlop();
                dragging |= Math.abs(dx) > slop || Math.abs(dy) > slop;
                if (dragging) {
                    card.setTranslationX(dx);
                    card.setTranslationY(dy);
                    stack.scrolled(fraction(dx, stack.getWidth()), fraction(dy, stack.getHeight()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    stack.clicked();
                    return true;
                }
                int direction = direction(dx, dy);
                if (direction != 0 && stack.isAllowed(direction)) {
                    stack.requestExit(direction, new CardExitCallback() {
                        @Override
                        public void exit(int exitDirection, boolean accept) {
                            if (accept) {
                                stack.exitTopCard(exitDirection);
                            } else {
                                putBack(card);
                            }
                        }
                    });
                } else {
                    putBack(card);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                putBack(card);
                return true;
            default:
                return false;
        }
    }

    private void putBack(View card) {
        card.setTranslationX(0);
        card.setTranslationY(0);
        stack.scrolled(0, 0);
    }

    // The drag's main axis decides; it must pass a quarter of the stack's size to count.
    private int direction(float dx, float dy) {
        if (Math.abs(dx) >= Math.abs(dy)) {
            if (Math.abs(dx) < stack.getWidth() / 4f) {
                return 0;
            }
            return dx < 0 ? SwipeDirections.LEFT : SwipeDirections.RIGHT;
        }
        if (Math.abs(dy) < stack.getHeight() / 4f) {
            return 0;
        }
        return dy < 0 ? SwipeDirections.UP : SwipeDirections.DOWN;
    }

    private static float fraction(float offset, int size) {
        return size == 0 ? 0 : Math.max(-1, Math.min(1, offset / size));
    }
}
