/*
 * Draws a heatmap with one column per series and one row per category, each cell filled by a color
 * looked up from its value. drawAxes lays out the grid, its borders, its row and column labels and
 * its separator lines, and it stores the cell size and origin. drawSeries then reuses that cell
 * size and origin to fill the cells. ColorSpectrum maps a value to a hex color by chaining one
 * ColorInterpolator per pair of adjacent colors in getSpectrumColors, over the data's min-to-max
 * range.
 */
package talverix.android.jdbc.graphics.render;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import talverix.android.jdbc.data.ResultSetPrinter;
import talverix.android.jdbc.graphics.ChartAxis;
import talverix.android.jdbc.graphics.ResultSetData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class HeatmapRenderer extends ChartRenderer {

	private int labelGap;
	private int marginLeft;
	private int marginBottom;
	private ChartAxis axes;
	private float cellWidth, cellHeight;
	private int plotWidth, plotHeight;
	private int textSize;

	@Override
	public void configure(ResultSetData data, DisplayMetrics metrics,
			int width, int height) {
		// The base class sets metrics, which the sp conversions below need.
		super.configure(data, metrics, width, height);

		// Gaps, margins and text size are in sp, so they scale with the display's density and font
		// scale.
		labelGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				5, this.metrics);
		marginLeft = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 20, this.metrics);

		marginBottom = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 30, this.metrics);

		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				12, this.metrics);

		// The paint keeps this gray, 1px, right-aligned text setup for the whole drawAxes pass.
		// computeLeftMargin also measures labels at this text size.
		paint.setTextSize(textSize);
		paint.setColor(Color.GRAY);

		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(1);
		paint.setTextAlign(Paint.Align.RIGHT);

	}

	@Override
	public void drawAxes(Activity activity, Canvas canvas) {
		float ratio = (float) width / height;

		// The ChartAxis is used only for layout here. This renderer never calls its draw method
		// and draws its own borders and labels instead.
		axes = new ChartAxis(metrics, data.getMinValue(),
				data.getMaxValue(), false, ratio, data.getCategories(),
				data.getCategoryName(), data.getResultSet().getEncoding(),
				marginLeft, marginBottom,
				width, height);

		plotWidth = axes.getPlotWidth();
		plotHeight = axes.getPlotHeight();
		plotX = axes.getOriginX();
		// The left edge moves to fit the widest category label, while the right edge stays put.
		// For example, with origin 60 and width 400 the right edge is 460; with dx 80 the width
		// becomes 380 and plotX becomes 80, so the right edge is still 460.
		int dx = computeLeftMargin();
		plotWidth = plotWidth + plotX - dx;
		plotX = dx;
		// fy is the top border and y2 = fy + plotHeight is the bottom border. Rows are stacked
		// upward from y2.
		int fy = axes.getOriginY();
		int x2 = plotX + plotWidth;
		int y2 = fy + plotHeight;

		// drawSeries starts filling cells from this bottom edge.
		plotY = y2;

		// Columns split the width by series and rows split the height by row count. For example,
		// 380 px over 4 series gives cells 95 px wide.
		cellWidth = (float) (plotWidth / (double) (seriesCount));
		cellHeight = (float) (plotHeight / (double) (data.getRowCount()));

		// Draw borders
		canvas.drawLine(plotX, y2, x2, y2, paint);

		canvas.drawLine(plotX, fy, x2, fy, paint);
		canvas.drawLine(plotX, y2, plotX, fy, paint);
		canvas.drawLine(x2, y2, x2, fy, paint);

		final float cx = cellWidth / 2;
		final float cy = cellHeight / 2;

		// The first category label sits at the center of the bottom row. Each pass moves y up by
		// one full cell, since cy + cy equals cellHeight.
		float y = y2 - cellHeight / 2;
		paint.setTextAlign(Paint.Align.RIGHT);

		final String[] categories = data.getCategories();
		for (String cat : categories) {
			// Subtracting half of (descent + ascent) centers the text vertically on y, because
			// ascent is negative.
			canvas.drawText(cat, plotX - labelGap,
					y - (paint.descent() + paint.ascent()) / 2, paint);
			// This divider goes on the upper edge of the current row.
			canvas.drawLine(plotX, y - 1 * cy, x2, y - 1 * cy, paint);
			y = y - cy - cy;

		}

		paint.setTextAlign(Paint.Align.LEFT);

		float x = plotX + cx;
		for (int i = 0; i < seriesCount; i++) {
			
			canvas.save();
			// The origin moves to the column center just above the top border, and the rotation
			// slants the series label up and to the right. save and restore keep this transform
			// from affecting later drawing.
			canvas.translate(x , fy - labelGap);			
			
			canvas.rotate(-65f);
		
			canvas.drawText(data.getLabel(i), 0,  0, paint);
			
			canvas.restore();	
		
			// Vertical divider on the right edge of the current column.
			canvas.drawLine(x + cx, fy, x + cx, y2, paint);
			
			x = x + cx + cx;
		}
	}

	@Override
	public void drawSeries(Activity activity, Canvas canvas) throws ChartException {

		// Dumps the result set to stderr. An SQLException is only printed, and drawing goes on.
		try {
			ResultSetPrinter.printToStderr(data.getResultSet());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		final ColorSpectrum spec = new ColorSpectrum();
		// The ten spectrum colors give nine interpolation segments over the default 0–100 range,
		// and setRange below rebuilds them for the data's range.
		spec.setColors(getSpectrumColors());

		// Each cell shrinks by 1/rows px in height and 1/series px in width. cellWidth and
		// cellHeight are changed in place, so this depends on drawAxes having just set them.
		final float height = 1f / data.getCategories().length;
		final float width = 1f / seriesCount;
		cellWidth = cellWidth - width;
		cellHeight = cellHeight - height;

		// Throws ChartException when getMaxValue is not greater than getMinValue, for example when
		// every value is equal.
		spec.setRange(data.getMinValue(), data.getMaxValue());

		float y = plotY + 1;
		float x = plotX + 1;

		for (int i = 0; i < seriesCount; i++) {
			final double []ser = data.getSeriesValues(i);
			// Each series fills one column from the bottom row upward, with one cell per value.
			float vy = plotY - cellHeight;
			for (double d : ser) {

				// colorFor returns six hex digits without '#', so the '#' is added here for
				// parseColor.
				paint.setColor(Color.parseColor("#" + spec.colorFor(d)));

				canvas.drawRect(x, vy, x + cellWidth, vy + cellHeight, paint);
				vy = vy - cellHeight;
			}
			x += cellWidth;
		}
	}

	/**
	 * Maps lower-case color names to {red, green, blue} channels from 0 to 255. grey and gray
	 * share one entry. ColorInterpolator uses it for non-hex color strings.
	 */
	private static Hashtable COLOR_NAMES;

	static {
		COLOR_NAMES = new Hashtable();
		COLOR_NAMES.put("black", new int[] { 0, 0, 0 });
		COLOR_NAMES.put("navy", new int[] { 0, 0, 128 });
		COLOR_NAMES.put("blue", new int[] { 0, 0, 255 });
		COLOR_NAMES.put("green", new int[] { 0, 128, 0 });
		COLOR_NAMES.put("teal", new int[] { 0, 128, 128 });
		COLOR_NAMES.put("lime", new int[] { 0, 255, 0 });
		COLOR_NAMES.put("aqua", new int[] { 0, 255, 255 });
		COLOR_NAMES.put("maroon", new int[] { 128, 0, 0 });
		COLOR_NAMES.put("purple", new int[] { 128, 0, 128 });
		COLOR_NAMES.put("olive", new int[] { 128, 128, 0 });
		COLOR_NAMES.put("grey", new int[] { 128, 128, 128 });
		COLOR_NAMES.put("gray", new int[] { 128, 128, 128 });
		COLOR_NAMES.put("silver", new int[] { 192, 192, 192 });
		COLOR_NAMES.put("red", new int[] { 255, 0, 0 });
		COLOR_NAMES.put("fuchsia", new int[] { 255, 0, 255 });
		COLOR_NAMES.put("orange", new int[] { 255, 128, 0 });
		COLOR_NAMES.put("yellow", new int[] { 255, 255, 0 });
		COLOR_NAMES.put("white", new int[] { 255, 255, 255 });
	}

	/**
	 * Ten colors ordered from the low end to the high end of the value range.
	 */
	public String[] getSpectrumColors() {
		return new String[] { "#5e4fa2", "#3288bd", "#66c2a5", "#abdda4",
				"#e6f598", "#fee08b", "#fdae61", "#f46d43", "#d53e4f",
				"#9e0142" };
	}

	/**
	 * Maps a value inside [minValue, maxValue] linearly between two RGB colors, by channel.
	 */
	class ColorInterpolator {

		private int[] startRgb = new int[] { 255, 0, 0 };
		private int[] endRgb = new int[] { 0, 0, 255 };
		private double minValue = 0;
		private double maxValue = 100;

		public ColorInterpolator() {

		}

		/**
		 * Returns six lower-case hex digits with no leading '#'.
		 */
		public String toHex(double inputValue) {
			return toHexPair(interpolateChannel(inputValue, startRgb[0],
					endRgb[0]))
					+ toHexPair(interpolateChannel(inputValue, startRgb[1],
							endRgb[1]))
					+ toHexPair(interpolateChannel(inputValue, startRgb[2],
							endRgb[2]));
		}

		/**
		 * Values outside the range are clamped to its ends, so every channel stays between start
		 * and end. For example, with start 255, end 0 and range 0..100, the value 25 gives
		 * -255/100*25 + 255 = 191.25, which rounds to 191.
		 */
		private int interpolateChannel(double inputValue, int start, int end) {
			if (inputValue < minValue)
				inputValue = minValue;
			if (inputValue > maxValue)
				inputValue = maxValue;
			return (int) Math.round((end - start) / (maxValue - minValue)
					* (inputValue - minValue) + start);
		}

		/**
		 * Pads to two digits, so 10 becomes "0a". Channels are 0–255, so the result never has more
		 * than two digits.
		 */
		private String toHexPair(int description) {
			String leading;
			String o = Integer.toHexString(description);
			if (o.length() == 1)
				leading = "0";
			else
				leading = "";
			return leading + o;
		}

		/**
		 * An empty or reversed range is rejected, which keeps the division in interpolateChannel
		 * from dividing by zero or less.
		 */
		public void setRange(double minNumber, double maxNumber)
				throws ChartException {
			if (maxNumber > minNumber) {
				this.minValue = minNumber;
				this.maxValue = maxNumber;
			} else {
				throw new ChartException("");
			}
		}

		public void setColors(String startColorString, String endColorString)
				throws ChartException {
			startRgb = parseColor(startColorString);
			endRgb = parseColor(endColorString);
		}

		/**
		 * Accepts exactly six hex digits with an optional leading '#', or a color name matched
		 * without regard to case. Anything else throws a ChartException whose message is the input
		 * string.
		 */
		private int[] parseColor(String colorString) throws ChartException {
			int[] ret = null;
			boolean matchedColorPattern = colorString
					.matches("^#?[0-9a-fA-F]{6}$");
			if (matchedColorPattern) {
				ret = parseHex(colorString.replace("#", ""));
			} else {
				String lowercaseColor = colorString.toLowerCase(Locale.US);
				ret = (int[]) COLOR_NAMES.get(lowercaseColor);
				if (ret == null) {
					throw new ChartException(colorString);
				}
			}
			return ret;
		}

		private int[] parseHex(String colorHex) {
			return new int[] {
					Integer.parseInt(colorHex.substring(0, 0 + 2), 16),
					Integer.parseInt(colorHex.substring(2, 2 + 2), 16),
					Integer.parseInt(colorHex.substring(4, 4 + 2), 16) };
		}
	}

	/**
	 * Holds one ColorInterpolator per adjacent color pair, with each covering an equal slice of
	 * [minValue, maxValue].
	 */
	private class ColorSpectrum {
		private ArrayList stops;
		private double minValue, maxValue;
		private String[] colors;

		/**
		 * The default named colors all exist in COLOR_NAMES, so a ChartException here is turned
		 * into an AssertionError.
		 */
		public ColorSpectrum() {
			try {
				this.minValue = 0;
				this.maxValue = 100;

				this.colors = new String[] { "red", "yellow", "lime", "blue" };
				this.setColors(colors);
			} catch (ChartException chartException) {
				throw new AssertionError(chartException);
			}
		}

		/**
		 * The slice index is the offset from minValue divided by the slice width. Values below min
		 * go to slice 0, and values at or above max go to the last slice. For example, with range
		 * 0..90 and 9 slices of width 10, the value 37 goes to slice 3, which spans 30..40, and
		 * the value 90 is clamped from 9 down to 8.
		 */
		public String colorFor(double inputValue) {
			String s;
			if (stops.size() == 1) {
				s = ((ColorInterpolator) stops.get(0)).toHex(inputValue);
			} else {
				double stepSize = (this.maxValue - this.minValue)
						/ this.stops.size();
				int stopIndex = (int) Math.min(Math.floor((Math.max(inputValue,
						this.minValue) - this.minValue) / stepSize),
						this.stops.size() - 1);
				s = ((ColorInterpolator) stops.get(stopIndex))
						.toHex(inputValue);
			}
			return s;
		}

		public void setColors(String[] colors) throws ChartException {
			if (colors.length < 2) {
				throw new ChartException(
						"Spectrum should have at least 2 colors");
			} else {
				// n colors give n-1 segments. For example, 10 colors over 0..90 give a step of 10,
				// where segment i spans min + i*step to min + (i+1)*step.
				double step = (maxValue - minValue) / (double) (colors.length - 1);
				ColorInterpolator colorInterpolator0 = new ColorInterpolator();
				colorInterpolator0.setColors(colors[0], colors[1]);
				colorInterpolator0.setRange(minValue, minValue + step);
				stops = new ArrayList();
				stops.add(colorInterpolator0);
				for (int i = 1; i < colors.length - 1; ++i) {
					ColorInterpolator colorInterpolatorBetween0x1x2 = new ColorInterpolator();
					colorInterpolatorBetween0x1x2
							.setColors(colors[i], colors[i + 1]);
					colorInterpolatorBetween0x1x2.setRange(minValue + i * step,
							minValue + (i + 1) * step);
					stops.add(colorInterpolatorBetween0x1x2);
				}
				this.colors = colors;
			}
		}

		/**
		 * The stored colors are re-split over the new range, which rebuilds stops.
		 */
		public void setRange(double minNumber, double maxNumber)
				throws ChartException {
			if (maxNumber > minNumber) {
				this.minValue = minNumber;
				this.maxValue = maxNumber;
				this.setColors(this.colors);
			} else {
				throw new ChartException(" maxNumber must be greater than minNumber");
			}
		}
	}

	/**
	 * Returns the width of the widest category label at the current paint text size, plus a label
	 * gap on each side.
	 */
	private int computeLeftMargin() {
		float maxLen = 0;
		for (String cat : data.getCategories()) {
			maxLen = Math.max(maxLen, paint.measureText(cat));
		}
		return (int) (labelGap * 2 + maxLen);
	}
}
