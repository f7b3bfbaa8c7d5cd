package talverix.android.font;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

/**
 * Typefaces from the font assets ("fonts/&lt;name&gt;.ttf"), loaded once, and text sizing.
 */
public final class FontUtils
{
	private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

	private FontUtils()
	{
	}

	public static Typeface loadTypeface(Context context, String name)
	{
		synchronized (cache)
		{
			Typeface tf = cache.get(name);
			if (tf == null)
			{
				try
				{
					tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
				} catch (RuntimeException e)
				{
					Log.w("FontUtils", "font " + name + " not found: " + e.getMessage());
					tf = Typeface.DEFAULT;
				}
				cache.put(name, tf);
			}
			return tf;
		}
	}

	/** Shrinks (or grows) the paint's text size so that the text is as wide as maxWidth. */
	public static void fitTextSize(Paint paint, float maxWidth, String text)
	{
		if (text == null || text.length() == 0 || maxWidth <= 0)
			return;
		float width = paint.measureText(text);
		if (width <= 0)
			return;
		paint.setTextSize(paint.getTextSize() * maxWidth / width);
	}

	/** Height in pixels of one line of text at the given text size. */
	public static int getTextHeight(int textSize)
	{
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		int h = fm.descent - fm.ascent;
		if (h <= 0)
		{
			Rect bounds = new Rect();
			paint.getTextBounds("Ay", 0, 2, bounds);
			h = bounds.height();
		}
		return h > 0 ? h : textSize;
	}
}
