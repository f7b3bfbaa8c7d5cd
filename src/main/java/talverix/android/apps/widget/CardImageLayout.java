package talverix.android.apps.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A card with an image that fills it and a caption band at its bottom. The band takes its colours
 * from the image's palette when one is given.
 */
public class CardImageLayout extends FrameLayout {

	private static final int CAPTION_BACKGROUND = 0xAA000000;

	private ImageView image;
	private TextView caption;

	public CardImageLayout(Context context) {
		this(context, null);
	}

	public CardImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		caption = new TextView(context);
		caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		caption.setSingleLine();
		caption.setGravity(Gravity.CENTER);
		caption.setPadding(8, 6, 8, 6);
		caption.setTextColor(Color.WHITE);
		caption.setBackgroundColor(CAPTION_BACKGROUND);
		addView(caption, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public ImageView getImage() {
		return image;
	}

	public void setText(CharSequence text) {
		caption.setText(text);
	}

	public void setImageBitmap(Bitmap bitmap) {
		image.setImageBitmap(bitmap);
	}

	public void setImageResource(int resId) {
		image.setImageResource(resId);
	}

	/**
	 * Colours the caption band with the image's vibrant swatch (or muted one); a null palette or
	 * one without swatches gives back the plain dark band.
	 */
	public void setCardPalette(Palette palette) {
		Palette.Swatch swatch = null;
		if (palette != null) {
			swatch = palette.getVibrantSwatch();
			if (swatch == null) swatch = palette.getMutedSwatch();
		}
		if (swatch != null) {
			caption.setBackgroundColor(swatch.getRgb());
			caption.setTextColor(swatch.getTitleTextColor());
		} else {
			caption.setBackgroundColor(CAPTION_BACKGROUND);
			caption.setTextColor(Color.WHITE);
		}
	}

}
