/*
 * Holds one legend item: a label, foreground and background colors, a value range and an optional
 * image, all fixed at construction. Color strings are parsed once and a Base64 image is decoded
 * into a Bitmap up front, so the getters only return stored values.
 */
package talverix.android.jdbc.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import talverix.android.font.Base64Codec;
import talverix.android.util.ColorUtils;

public class LegendEntry
{
	private String label;
	private int fgColor;
	private int bgColor;
	private double min, max;
	private byte[] imageBytes;
	private Bitmap image;
	private double lowerBound;
	private boolean hidden;

	public LegendEntry (String label, String fgColor, String bgColor, double lowerBound, double min, double max, String base64Image, boolean hidden)
	{
		this.label = label;
		// A null color string gives 0, the fully transparent color int on Android.
		this.fgColor = fgColor != null ? ColorUtils.parseColorOrWhite(fgColor) : 0;
		this.bgColor = bgColor != null ? ColorUtils.parseColorOrWhite(bgColor) : 0;
		this.lowerBound = lowerBound;
		this.min = min;
		this.max = max;
		this.hidden = hidden;
		if (base64Image != null && base64Image.length() > 0)
		{
			imageBytes = Base64Codec.decode(base64Image);
			// decodeByteArray returns null for bytes that are not a supported image, which leaves
			// image null while imageBytes is set.
			image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		}
	}

	@Override
	public String toString()
	{
		return "label: "+label+" fgcolor: "+ fgColor+" bgcolor: "+bgColor+" min: "+min+" max: "+max+" image: "+imageBytes;
	}

	public String getLabel()
	{
		return label;
	}

	public int getFgColor()
	{
		return fgColor;
	}

	public int getBgColor()
	{
		return bgColor;
	}

	public double getMin()
	{
		return min;
	}

	public double getMax()
	{
		return max;
	}

	public Bitmap getImage()
	{
		return image;
	}
}
