package singles420.entrision.com.singles420.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.FontLoader;

import singles420.entrision.com.singles420.R;

import app.prefs.ResourceIds;

/**
 * Icon-and-label button whose background, text and icon colours swap with the selected state.
 */
public class CustomGenderButton	extends FrameLayout {

	private LinearLayout layout;
	private ImageView icon;
	private TextView label;

	public CustomGenderButton(Context context, AttributeSet attrs) {

		super(context, attrs);
		initView(context, attrs);

	}

	private void initView(Context context, AttributeSet attrs) {

		inflate(context, R.layout.custom_gender_button, this);

		layout = (LinearLayout) findViewById(R.id.layout);
		icon = (ImageView) findViewById(R.id.btn_icon);
		label = (TextView) findViewById(R.id.btn_text);

		if (attrs != null) {
			TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.customGenderButtonAttrs, 0, 0);
			// Indices follow ResourceIds.customGenderButtonAttrs: 0 is the icon, 1 the show-icon
			// flag (default true), 2 the text, 3 the font and 4 the alignment. The alignment
			// defaults to 2, View.TEXT_ALIGNMENT_TEXT_START.
			int iconPicId = typedArray.getResourceId(0, -1);
			Drawable pic = iconPicId != -1 ? androidx.core.content.ContextCompat.getDrawable(getContext(), iconPicId) : null;
			icon.setImageDrawable(pic);
			String font = typedArray.getString(3);
			String btnText = typedArray.getString(2);
			label.setTypeface(FontLoader.loadTypeface(context, font));
			label.setText(btnText);
			boolean showIcon = typedArray.getBoolean(1, true);
			// GONE rather than INVISIBLE, so a hidden icon takes no space.
			icon.setVisibility((showIcon ? View.VISIBLE : View.GONE ));
			int alignment = typedArray.getInt(4, 2);
			label.setTextAlignment(alignment);
			typedArray.recycle();

		}

	}

	@Override
	public void setSelected(boolean selected) {

		super.setSelected(selected);

		// Selected shows a primary background with white text and icon, and unselected shows the
		// background colour with primary text and icon. SRC_IN tints while keeping each drawable's
		// shape.
		layout.getBackground().setColorFilter(getResources().getColor(selected ? R.color.color_primary : R.color.background), PorterDuff.Mode.SRC_IN);
		label.setTextColor(getResources().getColor(selected ? R.color.white : R.color.color_primary));
		icon.setColorFilter(getResources().getColor(selected ? R.color.white : R.color.color_primary), PorterDuff.Mode.SRC_IN);

	}

}
