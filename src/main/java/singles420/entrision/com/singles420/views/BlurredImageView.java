/*
 * Image view whose public blurTarget is handed to Picasso. A loaded bitmap is shown after passing
 * through BitmapBlur.blur(context, bitmap, 25). A failed load shows a fixed pre-blurred drawable,
 * and the current image stays in place while loading.
 */
package singles420.entrision.com.singles420.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import app.core.BitmapBlur;

import singles420.entrision.com.singles420.R;

public class BlurredImageView extends AppCompatImageView {
	
	public BlurredImageView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
	}
	
	/**
	 * Kept as a field because Picasso holds a Target only weakly, so the field keeps it reachable
	 * for as long as the view exists.
	 */
	public Target blurTarget = new Target() {

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        	setImageResource(R.drawable.take_photo_bg_blurred);

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

        	Bitmap blurredBitmap = BitmapBlur.blur(getContext(), bitmap, 25);
        	setImageBitmap(blurredBitmap);

        }

	};

}
