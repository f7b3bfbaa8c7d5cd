/*
 * Color helpers over packed ARGB ints: a fixed palette of opaque presets, lenient string parsing,
 * a black-or-white contrast pick and brightness scaling in HSV space. lighten and darken are
 * fixed-factor shortcuts over adjustValue, and the other helpers stand on their own.
 */
package talverix.android.util;

import android.graphics.Color;

public class ColorUtils {
	/**
	 * Each preset is parsed once at class load, and all of them carry full alpha.
	 */
	public final static int presetColor01 = Color.parseColor("#FFDDE3EA");
	public final static int presetColor02 = Color.parseColor("#FFFFFFFF");
	public final static int presetColor03 = Color.parseColor("#FFF3F5F7");
	public final static int presetColor04 = Color.parseColor("#FFFFF8E1");
	public final static int presetColor05 = Color.parseColor("#FF90CAF9");
	public final static int presetColor06 = Color.parseColor("#FFA5D6A7");
	public final static int presetColor07 = Color.parseColor("#FFFFCC80");

	public final static int presetColor08 = Color.parseColor("#FFCE93D8");
	public final static int presetColor09 = Color.parseColor("#FF607D8B");
	public final static int presetColor10 = Color.parseColor("#FF2E7D32");
	public final static int presetColor11 = Color.parseColor("#FFC62828");

	public final static int presetColor12 = Color.parseColor("#FF80DEEA");
	public final static int presetColor13 = Color.parseColor("#FFBCAAA4");
	public final static int presetColor14 = Color.parseColor("#FFFAFAFA");
	public final static int presetColor15 = Color.parseColor("#FF37474F");
	public final static int presetColor16 = Color.parseColor("#FF1E88E5");
	public final static int presetColor17 = Color.parseColor("#FFECEFF1");
	public final static int presetColor18 = Color.parseColor("#FFFF9800");
	public final static int presetColor19 = Color.parseColor("#FF263238");
	public final static int presetColor20 = Color.parseColor("#FF7E57C2");
	public final static int presetColor21 = Color.parseColor("#FF26A69A");
	public final static int presetColor22 = Color.parseColor("#FFD4E157");

	/**
	 * An unparseable string is logged with a stack trace and replaced by Color.WHITE, so the
	 * caller never sees the IllegalArgumentException.
	 */
	public final static int parseColorOrWhite(String color) {
		int n;
		try {
			n = Color.parseColor(color);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			System.err.println("ColorUtils: Invalid color  " + color + ", WHITE will be used");
			n = Color.WHITE;
		}
		return n;
	}

	public final static int pickContrastColor(int all) {
		// Weighted brightness: the weights sum to 1000, so the result stays in 0..255. Pure red
		// (255,0,0) gives 76245/1000 = 76, which picks WHITE; mid grey with 128 on every channel
		// gives 128, which picks BLACK.
		int color = (Color.red(all) * 299 + Color.green(all) * 587 + Color.blue(all) * 114) / 1000;
		// 0xff >> 1 is 127; any brightness above it counts as light and gets black text.
		final int darklimit = 0xff >> 1;
		if (color > darklimit) {
			return Color.BLACK;
		} else {
			return Color.WHITE;
		}
	}

	/**
	 * Scales only the HSV value component and leaves hue and saturation unchanged. For example, a
	 * value of 0.5 becomes 0.6 under lighten and 0.4 under darken. HSVToColor returns an opaque
	 * color, so any alpha in the input is not kept.
	 */
	public final static int adjustValue(int color, float factor) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= factor; // value component
		color = Color.HSVToColor(hsv);
		return color;
	}

	public final static int lighten(int color) {
		return adjustValue(color, 1.2f);
	}

	public final static int darken(int color) {
		return adjustValue(color, 0.8f);
	}

}
