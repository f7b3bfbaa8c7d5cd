/*
 * Text view drawn as a color swatch: a rectangle filled with the parsed hex color, a thin grey
 * border, and the name centered in black or white for contrast. applyStyle(true) marks it selected
 * with a white border three times as thick, and the constructor starts it unselected.
 */
package talverix.android.apps.modules.pos.cart.items;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import talverix.android.apps.widget.AutoResizeTextView;

/**
 * Viewholder for color, holds id and name in TextView
 *
 */
public class ColorSwatchView extends AutoResizeTextView
{
	private int color;
	private String text;
	private int strokeWidth;
	public ColorSwatchView(Context context, String hexa, String name, boolean createLayout)
	{
		super(context);
		// Color.parseColor throws IllegalArgumentException on an unparseable string, so callers
		// must pass a valid color such as "#FF0000".
		color = Color.parseColor(hexa);
		text = name;
		// One dip converted to pixels, e.g. 3 px at density 3.0; unselected borders use it and
		// selected ones triple it.
		strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		if (createLayout) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// These margins are raw pixels, not dips.
			params.setMargins(2, 2, 2, 2);
			this.setLayoutParams(params);
		}
		applyStyle(false);
	}

	public void applyStyle(boolean checked) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.RECTANGLE);
		//setStroke(width in px, int color)
		d.setStroke(checked? strokeWidth * 3 : strokeWidth, checked? Color.WHITE : Color.rgb(201, 201, 201));
		try
		{
			d.setColor(color);
		} catch (Exception e)
		{
			d.setColor(Color.WHITE);
		}
		if (text != null)
		{
			// black text on light backgrounds, white text on dark ones
			int r = Color.red(color),
				g = Color.green(color),
				b = Color.blue(color),
				red = 0.299f * r + 0.587f * g + 0.114f * b > 186.0f ? Color.BLACK : -1;
			setTextColor(red);
			setGravity(Gravity.CENTER);
			setText(text);
		}
		setBackgroundDrawable(d);
	}
	
	
	
}
