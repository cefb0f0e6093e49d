/*
 * Selectable labelled button inflated from custom_gender_button. XML attributes set its icon,
 * label text, font, icon visibility and text alignment once. setSelected switches between two
 * looks: a primary-tinted background with white text and icon, or a background-coloured one with
 * primary text and icon.
 */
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
import androidx.core.content.ContextCompat;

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

		layout = findViewById(R.id.layout);
		icon = findViewById(R.id.btn_icon);
		label = findViewById(R.id.btn_text);

		if (attrs != null) {
			TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomGenderButton, 0, 0);
			int iconPicId = typedArray.getResourceId(R.styleable.CustomGenderButton_iconResource, -1);
			// An unset iconResource yields -1, which clears the icon instead of loading a
			// drawable.
			Drawable pic = iconPicId != -1 ? ContextCompat.getDrawable(getContext(), iconPicId) : null;
			icon.setImageDrawable(pic);
			String font = typedArray.getString(R.styleable.CustomGenderButton_fontName);
			String btnText = typedArray.getString(R.styleable.CustomGenderButton_buttonText);
			label.setTypeface(FontLoader.loadTypeface(context, font));
			label.setText(btnText);
			boolean showIcon = typedArray.getBoolean(R.styleable.CustomGenderButton_showIcon, true);
			icon.setVisibility((showIcon ? View.VISIBLE : View.GONE ));
			// The integer is passed straight to setTextAlignment, so attribute values must equal
			// View's TEXT_ALIGNMENT constants. An unset value means TEXT_ALIGNMENT_TEXT_START.
			int alignment = typedArray.getInt(R.styleable.CustomGenderButton_textAlign, View.TEXT_ALIGNMENT_TEXT_START);
			label.setTextAlignment(alignment);
			typedArray.recycle();

		}

	}

	@Override
	public void setSelected(boolean selected) {

		super.setSelected(selected);

		// SRC_IN keeps the background drawable's shape and alpha but replaces its colour. These
		// colours are applied only here, so the layout's own colours show until setSelected is
		// first called.
		layout.getBackground().setColorFilter(getResources().getColor(selected ? R.color.color_primary : R.color.background), PorterDuff.Mode.SRC_IN);
		label.setTextColor(getResources().getColor(selected ? R.color.white : R.color.color_primary));
		icon.setColorFilter(getResources().getColor(selected ? R.color.white : R.color.color_primary), PorterDuff.Mode.SRC_IN);

	}

}
