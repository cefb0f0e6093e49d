/*
 * Icon button with an optional burst animation. Its own touch handling drives the pressed state,
 * which nudges the whole view down while pressed. A release inside the bounds calls performClick,
 * which reaches onClick. onClick restarts the scale-and-dots animation when it is enabled, then
 * uses reflection to call the public method named in android:onClick on the view's Context. The
 * icon, padding, animation switch and handler name come from XML attributes read once in initView.
 */
package singles420.entrision.com.singles420.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.like.DotsView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import singles420.entrision.com.singles420.R;
import androidx.core.content.ContextCompat;

public class ActionButton	extends FrameLayout
							implements View.OnClickListener {

	private static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
	private static final AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
	private static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator(4);

	private ImageView icon;
	private DotsView dotsView;
	private AnimatorSet animatorSet;
	private int iconPadding;
	private boolean animationEnabled;
	private String onClickMethodName;

	public ActionButton(Context context, AttributeSet attrs) {

		super(context, attrs);
		initView(context, attrs);

	}

	private void initView(Context context, AttributeSet attrs) {

		inflate(context, R.layout.action_button, this);

		// Descendants cannot take focus, so the inner icon and dots view do not take it from the
		// button.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

		icon = findViewById(R.id.icon_view);
		dotsView = findViewById(R.id.dots);

		dotsView.setColors(getResources().getColor(R.color.new_gray), getResources().getColor(R.color.color_primary));

		if (attrs != null) {
			TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ActionButton, 0, 0);
			int iconPicId = typedArray.getResourceId(R.styleable.ActionButton_iconResource, -1);
			icon.setImageDrawable(ContextCompat.getDrawable(getContext(), iconPicId));
			animationEnabled = typedArray.getBoolean(R.styleable.ActionButton_animationEnabled, false);
			// getDimension gives pixels as a float, which is truncated here: 12.7 px becomes 12,
			// and that padding is applied on all four sides.
			iconPadding = (int) typedArray.getDimension(R.styleable.ActionButton_iconPadding, 0f);
			icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
			typedArray.recycle();
			TypedArray a=context.obtainStyledAttributes(attrs, new int[] { android.R.attr.onClick });
			onClickMethodName=a.getString(0);
			a.recycle();

		}

		// Making this view its own listener replaces any listener the framework attached from
		// android:onClick. That handler therefore runs only through the reflective call in
		// onClick, after the animation starts. A later outside call to setOnClickListener would
		// bypass both the animation and the handler.
		setOnClickListener(this);

	}

	public void setIconResource(int iconRes) {

		icon.setImageDrawable(ContextCompat.getDrawable(getContext(), iconRes));

	}

	@Override
	public void onClick(View v) {

		// Cancelling a running set fires its cancel listener, which restores full scale and clears
		// the dots. The new run then resets them to zero.
		if (animatorSet != null) {

			animatorSet.cancel();

		}

		if (animationEnabled) {

			icon.animate().cancel();
			icon.setScaleX(0);
			icon.setScaleY(0);
			dotsView.setCurrentProgress(0);

			// Timeline from the tap: the dots spread from 50 ms to 950 ms, and the icon grows from
			// 0.2 to full size between 250 ms and 600 ms with an overshoot tension of 4.
			animatorSet = new AnimatorSet();

			ObjectAnimator starScaleYAnimator = ObjectAnimator.ofFloat(icon, ImageView.SCALE_Y, 0.2f, 1f);
			starScaleYAnimator.setDuration(350);
			starScaleYAnimator.setStartDelay(250);
			starScaleYAnimator.setInterpolator(overshootInterpolator);
			ObjectAnimator starScaleXAnimator = ObjectAnimator.ofFloat(icon, ImageView.SCALE_X, 0.2f, 1f);
			starScaleXAnimator.setDuration(350);
			starScaleXAnimator.setStartDelay(250);
			starScaleXAnimator.setInterpolator(overshootInterpolator);
			ObjectAnimator dotsAnimator = ObjectAnimator.ofFloat(dotsView, DotsView.DOTS_PROGRESS, 0, 1);
			dotsAnimator.setDuration(900);
			dotsAnimator.setStartDelay(50);
			dotsAnimator.setInterpolator(accelerateDecelerateInterpolator);
			animatorSet.playTogether(
					starScaleYAnimator,
					starScaleXAnimator,
					dotsAnimator
			);

			animatorSet.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationCancel(Animator animation) {
					dotsView.setCurrentProgress(0);
					icon.setScaleX(1);
					icon.setScaleY(1);
				}

			});

			animatorSet.start();

		}

		// The method is found with getMethod on the Context's own class. It must therefore be
		// public, take a single View, and be reachable from that exact class. A wrapped Context or
		// a missing method raises IllegalStateException, and so does any exception the handler
		// throws.
		if (onClickMethodName != null)
		{
			Context myContext = getContext();
			if (myContext.isRestricted())
			{
				throw new IllegalStateException("The " + this.getClass().getCanonicalName() + ":onClick attribute cannot be used within a restricted context");
			}

			Method method;
			try
			{
				method = myContext.getClass().getMethod(onClickMethodName, View.class);
			}
			catch (NoSuchMethodException e)
			{
				int id = getId();
				String idText = id == NO_ID ? "" : " with id '" + getContext().getResources().getResourceEntryName(id) + "'";
				throw new IllegalStateException("Could not find a method " + onClickMethodName + "(View) in the activity "
						+ getContext().getClass() + " for handler on view " + this.getClass() + idText, e);
			}

			try
			{
				method.invoke(myContext, this);
			}
			catch(IllegalAccessException e1)
			{
				throw new IllegalStateException("Could not execute non public method of the activity", e1);
			}
			catch(InvocationTargetException e2)
			{
				throw new IllegalStateException("Could not execute method of the activity", e2);
			}

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN: {

				setPressed(true);

				break;

			}
			case MotionEvent.ACTION_MOVE: {

				float x = event.getX();
				float y = event.getY();

				// The bounds test is strict, so a pointer at x 0 or y 0 counts as outside and
				// releases the press.
				boolean isInside = (x > 0 && x < getWidth() && y > 0 && y < getHeight());

				if (!isPressed() && isInside) {

					setPressed(true);

				} else if (isPressed() && !isInside) {

					setPressed(false);

				}

				break;

			}
			case MotionEvent.ACTION_UP: {

				icon.animate().scaleX(0.7f).scaleY(0.7f).setDuration(150).setInterpolator(decelerateInterpolator);
				icon.animate().scaleX(1).scaleY(1).setInterpolator(decelerateInterpolator);

				// performClick runs while the view is still pressed and shifted, and the press is
				// released right after.
				if (isPressed()) {

					performClick();
					setPressed(false);

				}

				break;

			}
			case MotionEvent.ACTION_CANCEL: {

				// A parent took the gesture over: the button is released without a click.
				if (isPressed()) {

					setPressed(false);

				}

				break;

			}

		}

		// Returning true claims every gesture that starts on the button, so a parent can take one
		// back only by sending ACTION_CANCEL.
		return true;

	}

	public void setAnimationEnabled(boolean b) {

		animationEnabled = b;

	}

	@Override
	public void setPressed(boolean pressed) {

		super.setPressed(pressed);

		// Nudge the button down by a few pixels while it is pressed
		if (pressed) {

			// Each call shifts the view by 3 px whether or not the state changed. True and false
			// calls must therefore pair up, or the offset builds up.
			this.layout(this.getLeft(), this.getTop() + 3, this.getRight(), this.getBottom() + 3);

		} else {

			this.layout(this.getLeft(), this.getTop() - 3, this.getRight(), this.getBottom() - 3);

		}

	}

}
