// Stand-in for the forked swipecards library's SwipeFlingAdapterView (com.lorentzos.flingswipe); the
// served 1.0.9 lacks the fork's exit requests, card-exit callback, up/down swipes and setDirection.
// A stack of the adapter's first cards, the first on top; the top card is dragged or selected away.
package com.lorentzos.flingswipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import swipe.CardExitCallback;

public class SwipeFlingAdapterView extends AdapterView<Adapter> {
    private static final int MAX_VISIBLE = 4;

    public interface onFlingListener {
        /** A drag asks before the card leaves; the callback lets it exit or sends it back. */
        void onCardExitRequest(int direction, Object dataObject, CardExitCallback callback);
        void onCardExit(int direction, Object dataObject);
        void removeFirstObjectInAdapter();
        void onAdapterAboutToEmpty(int itemsInAdapter);
        /** The top card's offset while dragged, as fractions of the view's width and height. */
        void onScroll(float x, float y);
    }

    public interface OnItemClickListener {
        void onItemClicked(int itemPosition, Object dataObject);
    }

    private Adapter adapter;
    private onFlingListener flingListener;
    private OnItemClickListener itemClickListener;
    private int allowedDirections;
    private boolean stale = true;
    private final FlingCardListener topCardListener = new FlingCardListener(this);

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            stale = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        observer.onChanged();
    }

    public void setFlingListener(onFlingListener listener) {
        flingListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** The SwipeDirections bits a drag may exit by. */
    public void setDirection(int directions) {
        allowedDirections = directions;
    }

    public FlingCardListener getTopCardListener() {
        return topCardListener;
    }

    /** The top card's view, or null when the stack is empty. */
    @Override
    public View getSelectedView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException("A card stack has no selection to set");
    }

    @Override
    public void removeAllViewsInLayout() {
        super.removeAllViewsInLayout();
        stale = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (stale) {
            stale = false;
            super.removeAllViewsInLayout();
            int count = Math.min(adapter.getCount(), MAX_VISIBLE);
            // Each later card goes underneath, so the adapter's first item ends up on top.
            for (int position = 0; position < count; position++) {
                View card = adapter.getView(position, null, this);
                LayoutParams params = card.getLayoutParams();
                addViewInLayout(card, 0, params != null ? params : generateDefaultLayoutParams(), true);
            }
            View topCard = getSelectedView();
            if (topCard != null) {
                topCard.setOnTouchListener(topCardListener);
            }
            if (flingListener != null && adapter.getCount() <= MAX_VISIBLE) {
                flingListener.onAdapterAboutToEmpty(adapter.getCount());
            }
        }
        int width = right - left - getPaddingLeft() - getPaddingRight();
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View card = getChildAt(i);
            card.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            card.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        }
    }

    boolean isAllowed(int direction) {
        return (allowedDirections & direction) != 0;
    }

    void requestExit(int direction, CardExitCallback callback) {
        if (flingListener != null) {
            flingListener.onCardExitRequest(direction, adapter.getItem(0), callback);
        }
    }

    void scrolled(float x, float y) {
        if (flingListener != null) {
            flingListener.onScroll(x, y);
        }
    }

    void clicked() {
        if (itemClickListener != null) {
            itemClickListener.onItemClicked(0, adapter.getItem(0));
        }
    }

    /**
     * Takes the adapter's first item off the stack, then tells the listener which item left and
     * how. With no item there is nothing to send away.
     */
    void exitTopCard(int direction) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        Object item = adapter.getItem(0);
        View topCard = getSelectedView();
        if (topCard != null) {
            removeViewInLayout(topCard);
        }
        stale = true;
        requestLayout();
        if (flingListener != null) {
            flingListener.removeFirstObjectInAdapter();
            flingListener.onCardExit(direction, item);
        }
    }
}
