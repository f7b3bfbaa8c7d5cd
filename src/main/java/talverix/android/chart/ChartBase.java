/*
 * Builds and draws a chart for one column of an ExtendedResultSet row and shows its legend dialog.
 * The static create factory looks up a subclass by render type in the card or grid map and calls
 * its six-argument constructor through reflection. The constructor reads the column header flags,
 * calls loadSeries to build one Series per related column, sets the Axis from the overall min and
 * max, and lays out margins in pixels. Subclasses draw in drawContent or drawLines; drawChartArea
 * and drawAxes draw the shared axis and grid and set the cursor fields that subclasses read while
 * drawing.
 */
package talverix.android.chart;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import talverix.android.blobview.TrimmedTextView;
import talverix.android.chart3.Axis;
import talverix.android.font.StringUtils;
import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.data.ResultSetHeaderInfo;
import talverix.android.log.LogUtils2;

import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base class for every chart visualization in this package.
 */
public abstract class ChartBase extends View {
	/**
	 * Values, colors and labels of one series read from the current row.
	 */
	class Series {
		/**
		 * Filled by computeStats at the end of the constructor, so they are only valid once the
		 * values array is complete.
		 */
		protected double min = 0;
		protected double max = 0;
		protected double total = 0;
		/** last value minus first value */
		protected double range = 0;

		protected String type;
		protected String label;
		protected double[] values;
		protected int[] colors;
		protected String[] columnLabels;
		protected String[] categories;

		/**
		 * columnIndex is zero-based, so every header and column lookup adds 1. The outer chart's
		 * data, multiValue and singleValue must already be set, because the array size and branch
		 * depend on them.
		 */
		public Series(int columnIndex) throws SQLException {
			ColumnMetadata md = data.getMetaInfo();
			type = md.getHeader(columnIndex + 1).getRender();
			label = md.getHeader(columnIndex + 1).getLabel();

			ArrayList aux = md.getHeader(columnIndex + 1).getColumns();
			int nValues = aux.size();
			// A column that is single-value and not multi-value keeps only one slot, even when its
			// header lists several columns.
			if (!multiValue && singleValue)
				nValues = 1;
			values = new double[nValues];
			colors = new int[nValues];
			columnLabels = new String[nValues];
			categories = new String[nValues];

			// This condition is the exact opposite of the one above, so the single-value branch
			// always runs with arrays of length 1.
			if (multiValue || !singleValue) {
				int j = 0;
				for (int i = 0; i < aux.size(); i++) {
					// A "datalist" series stores text categories and leaves values at 0; other
					// types read numbers, and a SQL null becomes 0.
					if (type.equals("datalist")) {
						categories[j] = data.getString((String) aux.get(i));
						if (categories[j] == null)
							categories[j] = "";
					} else {
						Number aux2 = data.getBigDecimal((String) aux.get(i));
						values[j] = (aux2 != null) ? aux2.doubleValue() : 0;
					}
					// findColumn turns the column name into an index so the metadata label can be
					// read; break tags are stripped so the text fits on one line.
					columnLabels[j] = StringUtils.stripBreakTags(md.getColumnLabel(data.findColumn((String) aux.get(i))));
					// Colors are taken by the position of the sub-column in the header, which
					// lines up with the index of the array slot.
					colors[j] = Color.parseColor(md.getHeader(columnIndex + 1).getColor(i));
					j++;
				}
			} else {
				// single value
				Number aux2 = data.getBigDecimal(columnIndex + 1);
				// A SQL null reads as 0, so the stats and drawing never see a missing value.
				values[0] = (aux2 != null) ? aux2.doubleValue() : 0;
				columnLabels[0] = StringUtils.stripBreakTags(md.getColumnLabel(columnIndex + 1));
				colors[0] = Color.parseColor(md.getHeader(columnIndex + 1).getColor(columnIndex + 1));
			}

			// Example: values {3, 5, -2} give a range of -5. With one value the range is always 0.
			range = values[values.length - 1] - values[0];

			computeStats();
		}

		protected String getLabel() {
			return label;
		}

		protected String getType() {
			return type;
		}

		protected double getMin() {
			return min;
		}

		protected double getMax() {
			return max;
		}

		protected double getRange() {
			return range;
		}

		protected double[] getValues() {
			return this.values;
		}

		protected int[] getColors() {
			return colors;
		}

		protected String[] getColumnLabels() {
			return this.columnLabels;
		}

		protected double getTotal() {
			return total;
		}

		/**
		 * Computes min, max and total; for stacked multi-value series the
		 * extremes are taken from the stacked sum.
		 */
		private void computeStats() {
			// Only multi-value series of type "stacked" use the stacked extremes; every other case
			// takes the plain min and max of the values.
			if (multiValue)
				computeExtremes(type.equals("stacked"));
			else
				computeExtremes(false);

			total = 0;
			for (int i = 0; i < values.length; i++) {
				total += values[i];
			}
		}

		/**
		 * Example for {3, 5, -2}: stacked gives min 0 and max 6, while plain gives min -2 and max
		 * 5.
		 */
		private void computeExtremes(boolean stacked) {
			if (stacked)
				computeStacked();
			else
				computeMinMax();
		}

		/**
		 * The minimum is fixed at 0, so the axis of a stacked bar always starts at zero. Negative
		 * parts lower the sum without moving the minimum.
		 */
		private void computeStacked() {
			min = 0;
			max = 0;
			for (int i = 0; i < values.length; i++)
				max += values[i];
		}

		/**
		 * Reads values[0] directly, which is safe because the constructor always creates at least
		 * one slot when the header lists columns or the series is single-value.
		 */
		private void computeMinMax() {
			min = values[0];
			max = values[0];
			for (int i = 1; i < values.length; i++) {
				if (values[i] < min)
					min = values[i];
				if (values[i] > max)
					max = values[i];
			}
		}

	}

	/**
	 * Debug text that shows the view size, the base size from the constructor or updateSize, and
	 * the computed plot size.
	 */
	@Override
	public String toString() {
		return getClass().getName() + " component(w=" + super.getWidth() + " h=" + super.getHeight() + ") base(w=" + baseWidth + " h=" + baseHeight + ") computed(w=" + plotWidth + " h=" + plotHeight + ")";
	}

	/**
	 * Rebuilds the series list from the current row of data, then sets min, max, axis,
	 * sharedLabels and maybe categoryLabels. It must run again after the row changes, before the
	 * next draw.
	 */
	public void loadSeries() throws SQLException {

		// Series
		series.clear();
		// Series headers list the extra columns drawn with this one. When the list is empty, the
		// chart holds only its own column.
		ArrayList aux = data.getMetaInfo().getHeader(columnIndex + 1).getSeries();
		if (aux.size() > 0) {
			// Main column series first
			series.add(new Series(columnIndex));
			// Others
			for (int i = 0; i < aux.size(); i++)
				series.add(new Series(data.findColumn(((ResultSetHeaderInfo) aux.get(i)).getFirstColumn()) - 1));

			// Compute statistics
			min = ((Series) series.get(0)).getMin();
			// The chart's min and max are the lowest min and the highest max over all series, so
			// one axis covers every series.
			max = ((Series) series.get(0)).getMax();
			for (int i = 1; i < series.size(); i++) {
				if (((Series) series.get(i)).getMin() < min)
					min = ((Series) series.get(i)).getMin();
				if (((Series) series.get(i)).getMax() > max)
					max = ((Series) series.get(i)).getMax();
			}
		} else {
			// Single series
			Series s = new Series(columnIndex);
			series.add(s);
			min = s.getMin();
			max = s.getMax();
		}

		// The axis is rebuilt from the new extremes. drawChartArea, drawYAxisLabels, drawGrid and
		// measureAxisWidth all read its label count.
		axis = new Axis(min, max);

		// Update shared labels
		sharedLabels = true;
		// labels2 holds the previous series' labels, so each series is compared only with the one
		// before it.
		String[] labels, labels2 = null;
		int maxLabels = 0;
		for (int i = 0; i < getSeriesCount(); i++) {
			labels = getSeriesLabels(i);
			if (labels2 != null) {
				// Labels are shared only if every series has the same ones
				if (labels2.length != labels.length)
					sharedLabels = false;
				// The loop stops at the first mismatch. A length mismatch already ends it, because
				// the loop checks sharedLabels.
				for (int j = 0; j < labels2.length && sharedLabels; j++) {
					if (!labels2[j].equals(labels[j]))
						sharedLabels = false;
				}
			}
			// maxLabels tracks the longest label list, so the numbered category labels cover the
			// widest series.
			maxLabels = labels.length > maxLabels ? labels.length : maxLabels;
			labels2 = labels;
		}

		// Create category labels when labels are not all the same
		if (!sharedLabels) {
			// Example: with label lists of length 3 and 5, the category labels become "1" to "5".
			// When labels are shared, categoryLabels is left as it was.
			categoryLabels = new String[maxLabels];
			for (int i = 0; i < maxLabels; i++)
				categoryLabels[i] = String.valueOf(i + 1);
		}
	}

	/**
	 * Factory to instantiate a specific type of chart
	 *
	 * @param type
	 * @param activity
	 * @param windowWidth
	 * @param windowHeight
	 * @param data
	 * @param columnIndex
	 * @return the chart, or null if the type is unknown or cannot be created
	 */
	public final static ChartBase create(String type, Activity activity, int windowWidth, int windowHeight, ExtendedResultSet data, int columnIndex) {
		// Same as the full factory with preview false, so card mode picks the card renderer.
		return create(type, activity, windowWidth, windowHeight, data, columnIndex, false);
	}

	/**
	 * Returns null for an unknown type or when reflection or the constructor throws. A
	 * RuntimeException from loadSeries reaches this catch wrapped by the reflective call.
	 */
	public final static ChartBase create(String type, Activity activity, int windowWidth, int windowHeight, ExtendedResultSet data, int columnIndex, boolean preview) {
		ChartBase result = null;
		try {
			Class clazz = null;
			// Previews always use the grid map, even in card mode, so a preview may use a
			// different class than the full chart.
			if (preview)
				clazz = (Class) gridRenderers.get(type);
			else { // not preview
				if (data.isCardMode())
					clazz = (Class) cardRenderers.get(type);
				else
					clazz = (Class) gridRenderers.get(type);
			}
			if (clazz != null) {
				if (ExtendedResultSet.isDebugLogging())
					LogUtils2.logDebug(activity, "getInstance", "Render=" + type + " w=" + windowWidth + " h=" + windowHeight + " small=" + preview + " class=" + clazz.getName());
				// getConstructor finds only public constructors, so every renderer must declare a
				// public one with exactly the six types in CONSTRUCTOR_PARAM_TYPES, in that order.
				Constructor cons = clazz.getConstructor(CONSTRUCTOR_PARAM_TYPES);
				// The int and boolean arguments are autoboxed; reflection unboxes them to match
				// the primitive parameter types.
				result = (ChartBase) cons.newInstance(new Object[] { activity, windowWidth, windowHeight, data, columnIndex, preview });
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * columnIndex is zero-based. Any header flag read here comes from header columnIndex + 1.
	 */
	public ChartBase(Activity activity, int windowWidth, int windowHeight, ExtendedResultSet data, int columnIndex, boolean preview) {
		super(activity);
		this.activity = activity;
		this.data = data;
		this.columnIndex = columnIndex;
		// Read here because loadSeries, drawChartArea and showLegend branch on this string.
		renderType = data.getMetaInfo().getHeader(columnIndex + 1).getRender();
		this.interactive = data.getMetaInfo().getHeader(columnIndex + 1).isInteractive();

		// multiValue and singleValue must be set before loadSeries, since the Series constructor
		// reads them to size its arrays.
		this.multiValue = data.getMetaInfo().getHeader(columnIndex + 1).isMultiValue();
		this.singleValue = data.getMetaInfo().getHeader(columnIndex + 1).isSingleValue();
		// columnCount is the number of sub-columns in the header. getNumberOfColumns returns it,
		// and drawChartArea divides the plot width by it.
		columnCount = data.getMetaInfo().getHeader(columnIndex + 1).getColumns().size();
		// The list must exist before loadSeries, which clears it and fills it.
		series = new ArrayList();
		// A failed load is printed and the chart is not built.
		try {
			// series statistics
			loadSeries();
		} catch (SQLException e) {
			e.printStackTrace();
			// The SQLException is wrapped because a View constructor cannot throw checked
			// exceptions. The create factory then returns null for this chart.
			throw new RuntimeException(e);
		}

		// The window size is the starting size. Previews in either mode replace the height with
		// 100 pixels, whatever height the caller passed.
		baseHeight = windowHeight;
		baseWidth = windowWidth;

		if (data.isCardMode()) {
			if (preview) {
				// SMALL CARD
				baseHeight = 100;
			}
		} else {
			// GRID
			if (preview) {
				// SMALL GRID
				baseHeight = 100;
			}
		}

		// With padding 10: top 20, left 40, right 40, label padding 9. The bottom is 23 only for a
		// multi-value column that is not single-value, and 0 otherwise.
		topMargin = 2 * padding;
		bottomMargin = (!multiValue || singleValue ? 0 : (int) (2.3f * padding));
		leftMargin = 4 * padding;
		rightMargin = 4 * padding;
		labelPadding = (int) (0.9f * padding);
		barOffset = 0;

		// plotX is set before the extra 10 pixels are added to leftMargin below, so it stays at
		// the first left margin.
		plotX = leftMargin;
		plotY = baseHeight - bottomMargin;
		// Example: a 500-pixel width with thousands off gives 500 - 40 - 40 = 420, later reduced
		// by 20 to 400.
		plotWidth = baseWidth - leftMargin - rightMargin - (isThousands() ? padding * 2 + gap : 0);
		plotHeight = baseHeight - bottomMargin - topMargin;
		// For charts that are not multi-value, topMargin becomes 23 only after plotHeight was
		// computed with 20, so the extra space applies only to drawing that reads topMargin later.
		if (!multiValue) {
			topMargin = (int) (2.3f * padding);
		}
		// Horizontal padding
		leftMargin2 = (int) (2f * padding);

		alternateDraw = false;

		// Ten pixels are added to each side, and twice that is taken from plotWidth, so the plot
		// stays centred.
		int w = 5 * 2;
		rightMargin = rightMargin + w;
		leftMargin = leftMargin + w;
		plotWidth = plotWidth - ((float) w) * 2.0f;

		smallMode = preview;
		// The header's icon position chooses how the change is shown, and the span offset marks
		// whether a rise is good; see the field comments.
		changeMode = data.getMetaInfo().getHeader(columnIndex + 1).getIconPosition();
		reversed = data.getMetaInfo().getSpanOffset(columnIndex + 1);
		// Badge and dot sizes scale by density, and badge text by scaledDensity, so they keep
		// their physical size and follow the user's font scale.
		final float density = activity.getResources().getDisplayMetrics().density;
		badgeWidth = 56 * density;
		badgeTextSize = 12 * activity.getResources().getDisplayMetrics().scaledDensity;
		dotRadius = (int) (2 * density);
		lineRadius = (int) (3 * density);
	}

	/**
	 * The factory maps render type to renderer class. Card mode and grid mode can map the same
	 * type to different classes, and an absent key makes create return null.
	 */
	static HashMap cardRenderers = new HashMap();
	static HashMap gridRenderers = new HashMap();
	static {
		// CARD
		cardRenderers.put("line", TrendLineChart.class); // STATIC
		// Both "line" and "area" use the same class; it must tell them apart through renderType.
		cardRenderers.put("area", TrendLineChart.class); // STATIC
		cardRenderers.put("column", BarLineChart.class); // VERT
		cardRenderers.put("databars", SingleValueBarChart.class); // HORIZ
		cardRenderers.put("stacked", BarChart.class); // HORIZ
		cardRenderers.put("pie", PieChart.class); // ARC
		cardRenderers.put("hemicicle", PieChart.class); // ARC
		cardRenderers.put("radar", RadarChart.class); // RADAR
		cardRenderers.put("gauge_circular", GaugeChart.class); // ARC
		cardRenderers.put("gauge_semidonut", ArcGaugeChart.class); // ARC
		cardRenderers.put("funnel", LollipopChart.class); // LOLLIPOP

		// GRID
		gridRenderers.put("line", TrendLineChart.class); // STATIC
		// The grid map has the same keys as the card map, so a type creates a chart in either
		// mode. Only "stacked" and "radar" map to different classes.
		gridRenderers.put("area", TrendLineChart.class); // STATIC
		gridRenderers.put("column", BarLineChart.class); // VERT
		gridRenderers.put("databars", SingleValueBarChart.class); // HORIZ
		gridRenderers.put("stacked", PieChart.class); // HORIZ
		gridRenderers.put("pie", PieChart.class); // ARC
		gridRenderers.put("hemicicle", PieChart.class); // ARC
		gridRenderers.put("radar", BarLineChart.class); // RADAR
		gridRenderers.put("gauge_circular", GaugeChart.class); // ARC
		gridRenderers.put("gauge_semidonut", ArcGaugeChart.class); // ARC
		gridRenderers.put("funnel", LollipopChart.class); // LOLLIPOP
	}

	/**
	 * Pixel margins around the plot, set by the constructor from padding. drawChartArea,
	 * updateSize and drawGradientBars read them to place the plot.
	 */
	protected int leftMargin, rightMargin, topMargin, bottomMargin, labelPadding, barOffset;
	protected int leftMargin2;
	protected int rightMargin2;
	protected int topMargin2;
	/**
	 * Base unit, in pixels, for every margin and spacing derived in the constructor.
	 */
	protected int padding = 10;
	protected int gap = 3;

	/**
	 * Text size in pixels for the axis labels drawn by drawChartArea.
	 */
	protected float labelTextSize = 22.5f;
	protected float titleTextSize;
	/**
	 * Overall extremes over all series, set by loadSeries and used to build the axis.
	 */
	protected double min = 0;
	protected double max = 0;
	/**
	 * When true, the plot width is reduced to leave room for the "K" marker beside the Y axis.
	 * Nothing shown here sets it to true.
	 */
	protected boolean thousands = false;
	/**
	 * The chart's drawing size, first from the constructor and then from the parent view in
	 * updateSize; onMeasure reports it.
	 */
	protected int baseWidth = 0;
	protected int baseHeight = 0;
	/**
	 * Origin of the plot at its bottom-left corner; y grows downward, so plotY is the baseline and
	 * values are drawn above it.
	 */
	protected float plotX = 0;
	protected float plotY = 0;
	protected float plotWidth = 0;
	protected float plotHeight = 0;
	protected float deltaX = 0;
	/**
	 * Chooses which abstract method onDraw calls. The constructor sets it to false, so drawContent
	 * runs unless a subclass changes it.
	 */
	protected boolean alternateDraw = false;
	protected Activity activity;
	protected ExtendedResultSet data;
	protected int columnIndex;
	protected String renderType;
	protected boolean interactive;
	protected boolean multiValue;
	protected boolean singleValue;
	protected int columnCount;
	protected Axis axis;
	protected ArrayList series;
	/**
	 * Row-wide statistics returned by the getters below. Nothing shown here assigns them, so they
	 * stay 0 unless a subclass sets them.
	 */
	protected double minOfAllRows = 0;
	protected double maxOfAllRows = 0;
	protected double maxFirstColumn = 0;
	protected double maxLastColumn = 0;
	/**
	 * True when every series has the same column labels, in the same order, as the series before
	 * it.
	 */
	protected boolean sharedLabels;
	protected String[] categoryLabels;
	/**
	 * Field initializers run before the constructor body, so both start at 0. drawChartArea saves
	 * the real origin here later, for restoreX and restoreY.
	 */
	protected float plotXSaved = plotX;
	protected float plotYSaved = plotY;
	/**
	 * Package fields that nothing in this file reads or writes.
	 */
	boolean measured;
	boolean dialogOpen;
	/** Preview (small) drawing. */
	protected boolean smallMode;
	/** Column charts: x of the next point or bar, y of the base line and width of one slot. */
	protected float cursorX;
	/**
	 * Set by resetCursor to plotY and deltaX.
	 */
	protected float baseY;
	protected float barWidth;
	/** How the change of the value is shown: 1 arrow, 2 percent badge, 3 difference badge. */
	protected int changeMode;
	/** 1 when a rise is good (the column's up-is). */
	protected int reversed;
	/**
	 * Badge width and text size in pixels, from the constructor's density scaling.
	 */
	protected float badgeWidth;
	protected float badgeTextSize;
	/**
	 * Dot and line radii in whole pixels, truncated from 2 and 3 density-independent pixels.
	 */
	protected int dotRadius;
	protected int lineRadius;

	private static final int ACCENT_COLOR = Color.parseColor("#ea9c39");

	/**
	 * Must match, type for type, the public constructor of every class registered in the renderer
	 * maps.
	 */
	static Class[] CONSTRUCTOR_PARAM_TYPES = {Activity.class, int.class, int.class, ExtendedResultSet.class, int.class, boolean.class };

	/**
	 * Draws only for multi-value columns; otherwise it leaves the canvas and plot fields
	 * unchanged. It resizes from the parent, draws the Y labels, then moves plotX right of the
	 * labels and recomputes plotWidth and deltaX.
	 */
	protected void drawChartArea(Canvas g) {
		if (multiValue) {
			updateSize(g);
			plotX = leftMargin;
			plotY = baseHeight - bottomMargin;
			plotHeight = baseHeight - bottomMargin - topMargin;

			Paint chartTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			chartTextPaint.setTextSize(labelTextSize);
			chartTextPaint.setTextAlign(Paint.Align.RIGHT);
			chartTextPaint.setColor(Color.WHITE);

			// Measure axis and text labels
			float axisTextWidth = measureAxisWidth(chartTextPaint);

			// Draw Y axis
			if (!renderType.equals("databars")) {
				// The labels are right-aligned at plotX plus the widest label, so they end just
				// left of the plot.
				drawYAxisLabels(g, chartTextPaint, plotX + axisTextWidth, plotY, plotHeight);
			}

			// Default plot_x starts from the left
			plotX = plotX + axisTextWidth + gap;
			// The origin is saved after the label shift, so restoreX and restoreY return to the
			// plot's real corner.
			plotXSaved = plotX;
			plotYSaved = plotY;

			// compute custom plot_width depending on whether there is K in the Y axis labels
			plotWidth = baseWidth - plotX - rightMargin;

			// Room for the "K" marker, its padding and the gap is taken from the width.
			if (isThousands()) {
				float w = measureText("K", chartTextPaint);
				plotWidth -= w + padding * 2 + gap;
			}

			// Column width, then the grid
			int len = getNumberOfColumns() - ((renderType.equals("area") || renderType.equals("line")) ? 1 : 0);
			// Line and area charts place one point on each grid line, so n columns need n - 1
			// slots. Example: plotWidth 400 with 5 columns gives deltaX 100 for line and 80 for
			// column. Stacked charts get one slot per series.
			if (renderType.equals("stacked")) {
				deltaX = plotWidth / (float) (getSeriesCount());
			} else {
				deltaX = plotWidth / (float) len;
			}
			if (deltaX < 1)
				System.err.println("WARNING: delta_x=" + deltaX + " too low to display columns");

			// The grid spans from the plot's left edge at topMargin down to the baseline. yStep
			// matches the spacing drawYAxisLabels uses, so grid lines line up with the labels.
			float bx = plotX;
			float by = topMargin;
			float bw = baseWidth - leftMargin - rightMargin - padding;
			float bh = plotY;
			float yStep = plotHeight / (axis.getCount() - 1);
			if (renderType.equals("line") || renderType.equals("area") || renderType.equals("column"))
				drawGrid(g, bx, by, bw, bh, deltaX, yStep, len);
		}
	}

	/**
	 * Picks one of the two abstract draw methods; subclasses never have onDraw call both.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (alternateDraw) {
			drawLines(canvas);
		} else {
			drawContent(canvas);
		}
	}

	protected abstract void drawLines(Canvas canvas);

	/**
	 * Draws the chart area (axis, labels and grid) and puts the cursor on its first slot.
	 */
	protected void drawAxes(Canvas canvas) {
		// drawChartArea must run first, since resetCursor copies the plotX and deltaX it computes.
		drawChartArea(canvas);
		resetCursor();
	}

	/**
	 * Sets the cursor to the left of the first slot on the baseline, with one slot's width.
	 */
	protected void resetCursor() {
		cursorX = plotX;
		baseY = plotY;
		barWidth = deltaX;
	}

	/**
	 * Change from the first to the last value of a series, in percent for change mode 2.
	 */
	protected double getChange(int seriesIndex) {
		// Example: values {50, 80} give 30, or in change mode 2 they give 30 / 50 * 100 = 60. A
		// series with fewer than two values, or a first value of 0 in mode 2, gives 0.
		final double[] values = getSeriesValues(seriesIndex);
		if (values.length < 2) {
			return 0;
		}
		final double change = values[values.length - 1] - values[0];
		if (changeMode == 2) {
			return values[0] != 0 ? change / Math.abs(values[0]) * 100 : 0;
		}
		return change;
	}

	/**
	 * Example: 60 in change mode 2 becomes "+60%"; other modes add no percent sign.
	 */
	protected String formatChange(double change) {
		return formatSigned(change) + (changeMode == 2 ? "%" : "");
	}

	protected abstract void drawContent(Canvas canvas);

	/**
	 * The measure specs passed in are ignored after super; the view always asks for baseWidth by
	 * baseHeight.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (ExtendedResultSet.isDebugLogging())
			LogUtils2.logDebug(this, "onMeasure", getPreferredWidth() + "x" + getPreferredHeight());
		setMeasuredDimension(getPreferredWidth(), getPreferredHeight());
	}

	protected int getPreferredHeight() {
		return baseHeight;
	}

	protected int getPreferredWidth() {
		return baseWidth;
	}

	protected int getNumberOfColumns() {
		return columnCount;
	}

	protected int getSeriesCount() {
		return series.size();
	}

	/**
	 * Counts the series whose type is "column", for charts that mix column series with other
	 * types.
	 */
	protected int getNumberOfSeriesColumn() {
		int result = 0;
		for(int i=0; i<series.size(); i++)
			if (((Series)series.get(i)).getType().equals("column")) result++;
		return result;
	}

	public boolean isThousands() {
		return thousands;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	protected double getMinOfAllRows() {
		return minOfAllRows;
	}

	protected double getMaxOfAllRows() {
		return maxOfAllRows;
	}

	protected double getMaxFirstColumn() {
		return maxFirstColumn;
	}

	protected double getMaxLastColumn() {
		return maxLastColumn;
	}

	public double getSeriesTotal(int seriesIndex) {
		return ((Series) series.get(seriesIndex)).getTotal();
	}

	protected double getSeriesRange(int seriesIndex) {
		return ((Series) series.get(seriesIndex)).getRange();
	}

	public double[] getSeriesValues(int seriesIndex) {
		return ((Series) series.get(seriesIndex)).getValues();
	}

	public int[] getSeriesColors(int seriesIndex) {
		return ((Series) series.get(seriesIndex)).getColors();
	}

	public String[] getSeriesLabels(int seriesIndex) {
		return ((Series) series.get(seriesIndex)).getColumnLabels();
	}

	public String getSeriesType(int seriesIndex) {
		return ((Series) series.get(seriesIndex)).getType();
	}

	public void restoreX() {
		plotX = plotXSaved;
	}

	public void restoreY() {
		plotY = plotYSaved;
	}

	/**
	 * Labels go from the bottom up, one axis step apart. The first label sits on the baseline, and
	 * each later one is moved down by half the text size so its middle sits on its grid line.
	 */
	protected void drawYAxisLabels(Canvas canvas, Paint chart_text, float plot_x, float plot_y, float plot_height) {
		float labels_y_zero = plot_y;
		float labels_y_quantum = plot_height / (axis.getCount() - 1);
		// Draw axis aligned right to the left

		for (int i = 0; i < axis.getCount(); i++) {
			String label = axis.getLabel(i);
			if (i == 0)
				canvas.drawText(label, plot_x, labels_y_zero, chart_text);
			else
				canvas.drawText(label, plot_x, chart_text.getTextSize() / 2 + labels_y_zero, chart_text);
			labels_y_zero -= labels_y_quantum;
		}

		// Changes the paint's alignment to LEFT, and this change stays on the paint for the
		// caller.
		if (isThousands()) {
			chart_text.setTextAlign(Paint.Align.LEFT);
			float x = measureText("K", chart_text);
			canvas.drawText("K", baseWidth - leftMargin - rightMargin - padding - x, 10 + plot_height / 2, chart_text);
		}

		return;
	}

	/**
	 * Darkens specified color by the specified factor.
	 *
	 * @param source
	 *            Color which will get darkened
	 * @param darkenBy
	 *            Fraction of each channel to remove
	 *
	 * @return Darkened color.
	 */
	public static int darken(final int source,
							 final double darkenBy) {
		// Each channel is reduced by the given fraction and truncated. Example: red 200 with 0.7
		// becomes 200 - 140 = 60. Alpha is dropped, so the result is opaque.
		final int red = Color.red(source);
		final int green = Color.green(source);
		final int blue = Color.blue(source);

		final int darkRed = Double.valueOf(red - (red * darkenBy)).intValue();
		final int darkGreen = Double.valueOf(green - (green * darkenBy)).intValue();
		final int darkBlue = Double.valueOf(blue - (blue * darkenBy)).intValue();

		return Color.rgb(darkRed, darkGreen, darkBlue);
	}

	/**
	 * The size is taken from the parent view, which must be a View; before layout its size may be
	 * 0. The plot size is then derived from that size and the current plotX.
	 */
	protected void updateSize(Canvas g) {
		g.save();
		g.restore();
		View ps = (View) this.getParent();
		this.baseWidth = ps.getWidth();
		this.baseHeight = ps.getHeight();

		plotWidth = baseWidth - plotX - rightMargin - (isThousands() ? padding * 2 + gap : 0);
		plotHeight = baseHeight - bottomMargin - topMargin;
	}

	protected void drawBase(Canvas g) {
		updateSize(g);
	}

	/**
	 * Draws series 0 as one horizontal strip of side-by-side bars, each as wide as its share of
	 * the total. Example: values {1, 3} on a 400-pixel width give widths 99 and 299.
	 */
	protected void drawGradientBars(Canvas g) {
		int len = 0;

		double[] y = getSeriesValues(0);
		int[] z = getSeriesColors(0);
		len = y.length;
		double total = getSeriesTotal(0);
		int plotWid = baseWidth - leftMargin - rightMargin;
		float y1 = baseHeight - bottomMargin - topMargin;
		float x0 = leftMargin;

		for (int i = 0; i < len; i++) {
			// Gradient brush
			final Paint gradientBrush = new Paint(Paint.DITHER_FLAG);
			gradientBrush.setStyle(Paint.Style.FILL);
			gradientBrush.setColor(z[i]);

			// Each width is one pixel narrower than its share, which leaves a thin gap between
			// bars. A total of 0 makes the division produce infinity or NaN.
			float width = (float) (y[i] / total) * plotWid - 1;
			float y0 = topMargin;
			// The fill fades from the color at the top to a 70% darker version at the bottom.
			final LinearGradient myLinearGradient = new LinearGradient(x0, y0, x0, y1, z[i], darken(z[i], 0.7), Shader.TileMode.CLAMP);
			gradientBrush.setShader(myLinearGradient);

			g.drawRect(x0, y0, x0 + width, y1, gradientBrush);

			x0 += width;

		}
	}

	/**
	 * Draws the background grid of the plot area.
	 */
	protected void drawGrid(Canvas canvas, float x, float top, float width, float bottom, float stepX, float stepY, int columnCount) {
		// The faint white (alpha 30) lines sit behind the data, which subclasses draw later.
		Paint dashbrush = new Paint(Paint.ANTI_ALIAS_FLAG);

		dashbrush.setColor(Color.argb(30, 255, 255, 255));
		float currentX = x;
		// Draw vertical lines, one per column boundary
		for (int i = 0; i <= columnCount; i++) {
			// columnCount + 1 vertical lines bound columnCount slots, one stepX apart.
			canvas.drawLine(currentX, bottom, currentX, top, dashbrush);
			currentX += stepX;
		}

		// Draw horizontal lines
		float currentY = bottom;
		// currentX has moved one step past the last vertical line, so the horizontal lines end at
		// currentX - stepX, the rightmost line. One line is drawn per axis label.
		for (int i = 0; i < axis.getCount(); i++) {
			canvas.drawLine(x, currentY, currentX - stepX, currentY, dashbrush);
			currentY -= stepY;
		}
	}

	/**
	 * Returns the widest label in pixels, with measureText's extra pixel; an empty array gives 0.
	 */
	protected float measureMax(Paint paint, String[] labels) {
		float result = 0;
		for (int i = 0; i < labels.length; i++) {
			float temp = measureText(labels[i], paint);
			if (temp > result)
				result = temp;
		}
		return result;
	}

	/**
	 * Widest axis label in pixels plus 15%, so right-aligned labels keep a small margin from the
	 * plot.
	 */
	protected float measureAxisWidth(Paint paint) {
		float result = 0;
		for (int i = 0; i < axis.getCount(); i++) {
			float temp = paint.measureText(axis.getLabel(i)) * 1.15f;
			if (temp > result)
				result = temp;
		}
		return result;
	}

	/**
	 * One pixel is added to the measured width, so text is not clipped at the edge.
	 */
	protected float measureText(String text, Paint paint) {
		float result = 0;

		result = paint.measureText(text) + 1;

		return result;
	}

	/**
	 * Changes the shared format from data in place, so the digit limits stay on it for later
	 * callers.
	 */
	public String formatNumber(double number, int minDigits, int maxDigits) {
		DecimalFormat df = data.getNumberFormat();
		df.setMaximumFractionDigits(maxDigits);
		df.setMinimumFractionDigits(minDigits);
		return df.format(number);
	}

	/**
	 * Example: 2,000,000 with abbrev becomes 2000 " k", then 2 " M", giving "+2 M". Whole numbers
	 * are used when scaled, and up to two decimals when not. The threshold is strictly above 1000,
	 * so 1000 stays unscaled. Negative numbers keep the sign from the formatter.
	 */
	protected String formatValue(double value, boolean abbrev) {
		String suffix = "";

		if (abbrev) {
			if (Math.abs(value) > 1000) {
				value = value / 1000;
				suffix = " k";
			}
			if (Math.abs(value) > 1000) {
				value = value / 1000;
				suffix = " M";
			}
		}

		String aux = formatNumber(value, 0, suffix.equals("") ? 2 : 0);
		return (value > 0 ? "+" : "") + aux + suffix;
	}

	/**
	 * Example: -1500 becomes -1.5 and prints "-1.5 k" with the format's decimal separator; 250
	 * prints "+250". Only one scaling step is applied, so millions show as thousands.
	 */
	protected String formatSigned(double value) {
		boolean scale = false;
		if (Math.abs(value) > 1000) {
			value = value / 1000;
			scale = true;
		}

		String aux = formatNumber(value, 0, 2);
		return (value > 0 ? "+" + aux + (scale ? " k" : "") : aux + (scale ? " k" : ""));
	}

	/**
	 * Builds a modal dialog: a line with the series names, a small preview of this chart, then one
	 * of three legend tables. The widths are 80% of the display for the preview, 15% for a color
	 * box and 65% for a label.
	 */
	public void showLegend() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("Legend");
		dialog.setPositiveButton(talverix.android.market.R.string.action_ok, new DialogCancelListener(this));
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		// Dialog width
		final int display_width = activity.getWindowManager().getDefaultDisplay().getWidth();
		final int display_width2 = Double.valueOf(display_width * 0.8).intValue();
		final int color_width = Double.valueOf(display_width * 0.15).intValue();
		final int label_width = Double.valueOf(display_width * 0.65).intValue();

		// Preview label
		TrimmedTextView preview = new TrimmedTextView(activity, display_width2);
		StringBuilder labelPreview = new StringBuilder();
		for (int i = 0; i < series.size(); i++) {
			if (i > 0)
				labelPreview.append(", ");
			labelPreview.append(((Series) series.get(i)).getLabel());
		}
		int margin = (int) activity.getResources().getDimension(talverix.android.apps.R.dimen.common_2dp);
		preview.setPadding(margin, margin, margin, margin);
		preview.setTextColor(Color.WHITE);
		preview.setText(labelPreview.toString());
		layout.addView(preview);

		// Preview chart
		addPreview(layout, display_width2, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics()));

		// Choose legend type
		if (series.size() > 1 && getSeriesColors(0).length > 1) {
			// With several series, each having more than one color, there is one row per series,
			// colored by its first color. Pie-like types list the columns of series 0. Anything
			// else shows the first and last labels of series 0.
			addSeriesLegend(layout, display_width, color_width, label_width);

		} else if (renderType.equals("pie") || renderType.equals("stacked") || renderType.equals("hemicicle") || renderType.startsWith("gauge_") || renderType.equals("funnel")) {
			addColumnLegend(layout, display_width, color_width, label_width);

		} else {
			addDetailsLegend(layout, display_width);
		}

		ScrollView scroll = new ScrollView(activity);
		scroll.addView(layout);
		dialog.setView(scroll);
		dialog.show();
	}

	/**
	 * Each series gets a color box and a trimmed label in a table row, followed by the three
	 * divider rows.
	 */
	private void addSeriesLegend(LinearLayout layout, int display_width, final int COLOR_WIDTH, final int LABEL_WIDTH) {
		int margin = (int) activity.getResources().getDimension(talverix.android.apps.R.dimen.common_2dp);
		int margin2 = (int) activity.getResources().getDimension(talverix.android.apps.R.dimen.common_10dp);

		TextView seriesTitle = new TextView(activity);
		seriesTitle.setText(talverix.android.market.R.string.chart_series);
		seriesTitle.setTextColor(ACCENT_COLOR);
		seriesTitle.setPadding(margin, margin, margin, margin);
		layout.addView(seriesTitle);

		TableLayout table = new TableLayout(activity);
		table.setBackgroundResource(talverix.android.market.R.drawable.border_round_box_legend);
		for (int i = 0; i < series.size(); i++) {
			LinearLayout colorBox = new LinearLayout(activity);
			colorBox.setBackgroundResource(talverix.android.market.R.drawable.border_leyend_map);
			colorBox.setPadding(margin, margin, margin, margin);
			TextView color = new TextView(activity);
			color.setBackgroundColor(getSeriesColors(i)[0]);
			colorBox.addView(color, COLOR_WIDTH, LayoutParams.MATCH_PARENT);

			TrimmedTextView label = new TrimmedTextView(activity, LABEL_WIDTH);
			label.setPadding(margin2, margin, margin, margin);
			label.setTextColor(Color.WHITE);
			label.setText(((Series) series.get(i)).getLabel());

			TableRow row = new TableRow(activity);
			row.setPadding(margin, margin, margin, margin);
			row.addView(colorBox, COLOR_WIDTH, LayoutParams.MATCH_PARENT);
			row.addView(label, LABEL_WIDTH, LayoutParams.MATCH_PARENT);

			table.addView(row);
			addDividers(table);
		}
		layout.addView(table);
	}

	/**
	 * One row per column label of series 0, each paired with the color at the same index; only
	 * series 0 is used.
	 */
	private void addColumnLegend(LinearLayout layout, int display_width, final int COLOR_WIDTH, final int LABEL_WIDTH) {
		int margin = (int) activity.getResources().getDimension(talverix.android.apps.R.dimen.common_2dp);
		int margin2 = (int) activity.getResources().getDimension(talverix.android.apps.R.dimen.common_10dp);

		TextView columnTitle = new TextView(activity);
		columnTitle.setText(talverix.android.market.R.string.chart_columns);
		columnTitle.setTextColor(ACCENT_COLOR);
		columnTitle.setPadding(margin, margin, margin, margin);
		layout.addView(columnTitle);

		TableLayout table = new TableLayout(activity);
		table.setBackgroundResource(talverix.android.market.R.drawable.border_round_box_legend);
		for (int i = 0; i < getSeriesLabels(0).length; i++) {
			LinearLayout colorBox = new LinearLayout(activity);
			colorBox.setBackgroundResource(talverix.android.market.R.drawable.border_leyend_map);
			colorBox.setPadding(margin, margin, margin, margin);
			TextView color = new TextView(activity);
			color.setBackgroundColor(getSeriesColors(0)[i]);
			colorBox.addView(color, COLOR_WIDTH, LayoutParams.MATCH_PARENT);

			TrimmedTextView label = new TrimmedTextView(activity, LABEL_WIDTH);
			label.setPadding(margin2, margin, margin, margin);
			label.setTextColor(Color.WHITE);
			label.setText(getSeriesLabels(0)[i]);

			TableRow row = new TableRow(activity);
			row.setPadding(margin, margin, margin, margin);
			row.addView(colorBox, COLOR_WIDTH, LayoutParams.MATCH_PARENT);
			row.addView(label, LABEL_WIDTH, LayoutParams.MATCH_PARENT);

			table.addView(row);
			addDividers(table);
		}
		layout.addView(table);
	}

	/**
	 * Two rows give the first and last column labels of series 0, the range the change is measured
	 * over.
	 */
	private void addDetailsLegend(LinearLayout layout, int display_width) {
		int margin = (int) activity.getResources().getDimension(talverix.android.apps.R.dimen.common_2dp);
		int margin2 = (int) activity.getResources().getDimension(talverix.android.apps.R.dimen.common_5dp);

		TextView detailsTitle = new TextView(activity);
		detailsTitle.setText(talverix.android.market.R.string.chart_details);
		detailsTitle.setTextColor(ACCENT_COLOR);
		detailsTitle.setPadding(margin, margin, margin, margin);
		layout.addView(detailsTitle);

		TableRow row1 = new TableRow(activity);
		TextView label1 = new TextView(activity);
		label1.setPadding(margin2, margin2, margin2, margin2);
		label1.setTextColor(Color.WHITE);
		label1.setGravity(Gravity.RIGHT);
		label1.setText(talverix.android.market.R.string.chart_growth_from);
		row1.addView(label1);
		// The value column gets the display width minus the measured label text. If that leaves
		// under 10 pixels, 100 is used instead.
		int wid = display_width - TrimmedTextView.measureWidth(activity.getString(talverix.android.market.R.string.chart_growth_from), label1.getPaint());
		if (wid < 10)
			wid = 100;
		TrimmedTextView growth = new TrimmedTextView(activity, wid);
		growth.setPadding(margin2,margin2,margin2,margin2);
		growth.setTextColor(Color.WHITE);
		growth.setTextColor(ACCENT_COLOR);
		growth.setText(getSeriesLabels(0)[0]);
		row1.addView(growth);

		TableRow row2 = new TableRow(activity);
		TextView label2 = new TextView(activity);
		label2.setPadding(margin2, margin2, margin2, margin2);
		label2.setGravity(Gravity.RIGHT);
		label2.setTextColor(Color.WHITE);
		label2.setText(talverix.android.market.R.string.chart_to);
		row2.addView(label2);
		TrimmedTextView from = new TrimmedTextView(activity, wid);
		from.setPadding(margin2, margin2, margin2, margin2);
		from.setTextColor(ACCENT_COLOR);
		from.setText(getSeriesLabels(0)[getSeriesLabels(0).length - 1]);
		row2.addView(from);

		TableLayout table = new TableLayout(activity);
		table.setBackgroundResource(talverix.android.market.R.drawable.border_round_box_legend);
		table.addView(row1);
		table.addView(row2);

		layout.addView(table);
	}

	/**
	 * Adds three background rows after each legend entry; together their drawables form the
	 * divider line.
	 */
	private void addDividers(TableLayout table) {
		TableRow line = new TableRow(activity);
		line.setBackgroundResource(talverix.android.market.R.drawable.line);
		table.addView(line);
		TableRow line_end = new TableRow(activity);
		line_end.setBackgroundResource(talverix.android.market.R.drawable.line_end2);
		table.addView(line_end);
		TableRow line_initial = new TableRow(activity);
		line_initial.setBackgroundResource(talverix.android.market.R.drawable.line_start_column);
		table.addView(line_initial);
	}

	/**
	 * The preview is a second, independent chart built through create with preview true, from the
	 * same data and column. If create returns null, the frame is left empty.
	 */
	private void addPreview(LinearLayout layout, int display_width, int smallHeight) {
		int margin = (int) activity.getResources().getDimension(talverix.android.apps.R.dimen.common_2dp);
		int margin2 = (int) activity.getResources().getDimension(talverix.android.apps.R.dimen.common_5dp);

		TextView previewTitle = new TextView(activity);
		previewTitle.setText(talverix.android.market.R.string.chart_preview);
		previewTitle.setTextColor(ACCENT_COLOR);
		previewTitle.setPadding(margin, margin, margin, margin);
		layout.addView(previewTitle);

		// Small preview instance of this renderer
		ChartBase chart = ChartBase.create(renderType, activity, display_width, smallHeight, data, columnIndex, true);
		// The preview chart is centred in a padded frame inside the same rounded-box background as
		// the legend tables.
		LinearLayout lyCharts = new LinearLayout(activity);
		if (chart != null)
			lyCharts.addView(chart);
		lyCharts.setGravity(Gravity.CENTER);
		lyCharts.setPadding(margin2, margin2, margin2, margin2);

		TableLayout lPreview = new TableLayout(activity);
		lPreview.setBackgroundResource(talverix.android.market.R.drawable.border_round_box_legend);
		lPreview.addView(lyCharts);
		layout.addView(lPreview);
	}

}
