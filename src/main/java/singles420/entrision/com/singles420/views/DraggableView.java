/*
 * Two-layer panel. firstView slides vertically between minOffset and maxOffset under a
 * ViewDragHelper, while secondView sits behind it and fades from half to full opacity as firstView
 * moves down. onInterceptTouchEvent claims touches over firstView. onTouchEvent feeds vertical
 * gestures to the drag helper while the inner scroll_view is at its top, passes events to
 * firstView when collapsed, and passes them to an optional ViewPager when expanded. Releases,
 * collapse and expand settle through smoothSlideViewTo and the computeScroll loop.
 */
package singles420.entrision.com.singles420.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.ViewPager;

import androidx.customview.widget.ViewDragHelper;

import singles420.entrision.com.singles420.R;
import com.nineoldandroids.view.ViewHelper;

public class DraggableView  extends RelativeLayout {

	int firstViewId;
	int secondViewId;
	View firstView;
	View secondView;
	int activePointerId;
	boolean isVerticalGesture;
	float initialX;
	float initialY;
	ViewPager backView;

	ViewDragHelper dragHelper;

	int maxOffset;
	int minOffset;

	/**
	 * Set after the first layout, so later layout passes leave the dragged position alone.
	 */
	boolean laidOut;

	public DraggableView(Context context, AttributeSet attrs) {

		super(context, attrs);
		laidOut = false;

		this.activePointerId = MotionEvent.INVALID_POINTER_ID;
		this.isVerticalGesture = true;

		readAttributes(attrs);

	}

	void updateBackViewAlpha() {

		// Alpha runs from 0.5 at minOffset to 1 at maxOffset. For example, top 630 with min 0 and
		// max 1260 gives 0.75. maxOffset must exceed minOffset, or the division has no finite
		// result.
		float alpha = 0.5f + getVerticalDragOffset() / 2;
		ViewHelper.setAlpha(secondView, alpha);
	}

	void layoutFirstView() {

		// Dragging shifts firstView's top and bottom together. Resetting its bottom to this
		// layout's bottom after each move keeps it reaching down to the edge.
		firstView.layout(firstView.getLeft(), firstView.getTop(), firstView.getRight(), this.getBottom());

	}

	MotionEvent obtainCancelEvent(MotionEvent event) {

		return MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), event.getMetaState());

	}

	@Override
	public void computeScroll() {

		// In the layout editor onFinishInflate returns before dragHelper is created, so this guard
		// keeps the null helper from being used.
		if (isInEditMode()) return;

		if (this.dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}

	}

	void readAttributes(AttributeSet attrs) {

		TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.DraggableView);
		firstViewId = styledAttributes.getResourceId(R.styleable.DraggableView_firstView, -1);
		secondViewId = styledAttributes.getResourceId(R.styleable.DraggableView_secondView, -1);
		// maxOffset defaults to 1260 px and minOffset to 0.
		maxOffset = styledAttributes.getDimensionPixelSize(R.styleable.DraggableView_maxOffset, 1260);
		minOffset = styledAttributes.getDimensionPixelSize(R.styleable.DraggableView_minOffset, 0);
		styledAttributes.recycle();

	}

	public boolean isCollapsed() {

		// Collapsed requires an exact match, while expanded below allows 10 px either side of
		// maxOffset. Both compare firstView's top within this layout.
		return firstView.getTop() == minOffset;

	}

	public boolean isExpanded() {

		// With maxOffset 1260, any top from 1250 to 1270 counts as expanded. That range covers
		// slideToMaxOffset stopping 2 px short.
		return firstView.getTop()+10 >= maxOffset && maxOffset >= firstView.getTop()-10;

	}

	boolean isPointInView(View view, int x, int y) {

		int[] l = new int[2];
		view.getLocationOnScreen(l);
		int[] l2 = new int[2];
		getLocationOnScreen(l2);
		int x2 = l2[0] + x;
		int y2 = l2[1] + y;
		// Moves the local point into screen coordinates using this layout's screen origin, then
		// tests it against the view's half-open screen bounds. For example, a view at screen x 100
		// that is 50 px wide holds x 100 to 149.
		return !(x2 < l[0] || x2 >= l[0] + view.getWidth() || y2 < l[1] || y2 >= l[1] + view.getHeight());

	}

	float getVerticalDragOffset() {

		return (float)(firstView.getTop()-minOffset)/(maxOffset-minOffset);

	}

	public void collapse() {

		slideToOffset(0);

	}

	public void expand() {

		slideToOffset(1);

	}

	public void slideToMaxOffset() {

		if (this.dragHelper.smoothSlideViewTo(firstView, 0, maxOffset-2)) {

			ViewCompat.postInvalidateOnAnimation(this);

		}

	}

	void slideToOffset(float topOffsetPercent) {

		// The fraction maps linearly and is truncated: 0.5 with offsets 0 and 1260 gives 630.
		// smoothSlideViewTo returns true when motion is needed, and the invalidation then starts
		// the computeScroll loop.
		final int topOffset = (int)(minOffset + (maxOffset - minOffset) * topOffsetPercent);

		if (this.dragHelper.smoothSlideViewTo(firstView, 0, topOffset)) {

			ViewCompat.postInvalidateOnAnimation(this);

		}

	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

		if (isInEditMode()) return;

		firstView = findViewById(firstViewId);
		secondView = findViewById(secondViewId);

		dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {

			@Override
			public int clampViewPositionVertical(View child, int top, int dy) {

				// Once firstView is at an end, a single step of 15 px or more further outward pins
				// it there. Smaller moves are clamped into the offset range, so a top of -40 with
				// minOffset 0 becomes 0.
				if (isExpanded() && dy >= 15) {

					return maxOffset;

				}
				else if (isCollapsed() && -dy >= 15) {

					return minOffset;

				}

				return Math.min(Math.max(top, minOffset), maxOffset);

			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {

				layoutFirstView();
				updateBackViewAlpha();

			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {

				super.onViewReleased(releasedChild, xvel, yvel);

				// A release speed of 1000 or more in either direction decides the direction.
				// Slower releases snap to the nearer end.
				if (yvel < 0 && yvel <= -1000) {

					collapse();

				}
				else if (yvel > 0 && yvel >= 1000) {

					expand();

				}
				else {

					// With offsets 0 and 1260 the midpoint is 630, so a slow release at top 600
					// collapses and one at 700 expands.
					if (firstView.getTop() - minOffset < (maxOffset - minOffset) / 2) {

						collapse();

					}
					else {

						expand();

					}

				}

			}

			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				return child.equals(firstView);
			}

		});

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (!isEnabled()) {
			return false;
		}

		final int action = MotionEventCompat.getActionMasked(ev);
		boolean interceptTap;

		switch (action & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:

				this.activePointerId = MotionEventCompat.getPointerId(ev, MotionEventCompat.getActionIndex(ev));

				if (this.activePointerId == MotionEvent.INVALID_POINTER_ID)
					return false;

				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:

				this.dragHelper.cancel();
				return false;

		}

		// Any touch over firstView is intercepted even without a drag. firstView's children then
		// get events only as onTouchEvent re-dispatches them.
		interceptTap = this.dragHelper.isViewUnder(this.firstView, (int) ev.getX(), (int) ev.getY());

		return this.dragHelper.shouldInterceptTouchEvent(ev) || interceptTap;

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		if (isInEditMode()) {

			super.onLayout(changed, l, t, r, b);
			return;

		}

		if (!laidOut) {

			// Runs on the first pass only, and positions only the two named children. firstView
			// starts expanded at maxOffset. secondView spans from the top to 100 px below
			// maxOffset, so it runs under firstView's upper edge. super.onLayout is not called
			// here.
			firstView.layout(l, maxOffset, r, b);
			secondView.layout(l, t, r, maxOffset+100);

			ViewHelper.setY(firstView, maxOffset);
			ViewHelper.setY(secondView, t);

			laidOut = true;

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		final int action = MotionEventCompat.getActionMasked(event);

		switch (action & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN: {

				this.activePointerId = MotionEventCompat.getPointerId(event, action);
				initialX = event.getX();
				initialY = event.getY();

				break;

			}

		}

		// A gesture stays vertical until it moves further sideways than up or down
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE && isVerticalGesture) {
			// Compares total travel from the down point. For example, 30 px sideways and 10 px
			// down makes the gesture horizontal, and it stays horizontal until ACTION_UP resets
			// it.
			isVerticalGesture = (Math.abs(initialX - event.getX()) < Math.abs(initialY - event.getY()));
		}

		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			isVerticalGesture = true;
		}

		// While expanded, the ViewPager also receives each event that reaches this point, so it
		// can page on horizontal swipes.
		if (isExpanded() && backView != null) {

			backView.onTouchEvent(event);

		}

		if (this.activePointerId == MotionEvent.INVALID_POINTER_ID) {

			return false;

		}

		if (isVerticalGesture) {
			// Dragging starts only while firstView's scroll_view is scrolled to its top, so
			// scrolling that content back up is not taken as a drag. firstView must contain a view
			// with that id.
			if (firstView.findViewById(R.id.scroll_view).getScrollY() == 0) {
				this.dragHelper.processTouchEvent(event);
			}
		}

		boolean wasTouchInFirstView = isPointInView(firstView, (int) event.getX(), (int) event.getY());
		boolean wasTouchInSecondView = isPointInView(secondView, (int) event.getX(), (int) event.getY());

		// When collapsed, firstView gets the real events so its content responds. Otherwise it
		// gets a cancel copy, which drops any press held by its children.
		if (isCollapsed()) {
			firstView.dispatchTouchEvent(event);
		}
		else {
			MotionEvent cancelEvent = obtainCancelEvent(event);
			firstView.dispatchTouchEvent(cancelEvent);
		}

		return wasTouchInFirstView || wasTouchInSecondView;
	}

	public void setBackView(ViewPager backView) {

		this.backView = backView;

	}

}
