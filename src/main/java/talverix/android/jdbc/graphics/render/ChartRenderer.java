/*
 * Base for chart renderers that holds the shared drawing state. configure stores the result data,
 * its row and series counts, the target size and the display metrics, and subclasses draw with the
 * one anti-aliased paint. Subclasses read the plot origin that drawAxes sets in plotX and plotY,
 * so configure must run first and drawAxes before drawSeries.
 */
package talverix.android.jdbc.graphics.render;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import talverix.android.jdbc.graphics.ResultSetData;

public abstract class ChartRenderer {

	public static final int SERIES_COLORS[] = new int[] {
		Color.parseColor("#4572A7"),
		Color.parseColor("#AA4643"),
		Color.parseColor("#89A54E"),
		Color.parseColor("#80699B"),
		Color.parseColor("#3D96AE"),
		Color.parseColor("#DB843D"),
		Color.parseColor("#92A8CD"),
		Color.parseColor("#A47D7C"),
		Color.parseColor("#B5CA92")
	};

	protected ResultSetData data;
	protected int width, height;
	protected DisplayMetrics metrics;
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected int pointCount;
	protected int seriesCount;
	protected int plotX
			, plotY;
	
	public void configure(ResultSetData data, DisplayMetrics metrics,
			int width, int height) {
		this.data = data;
		this.metrics = metrics;
		pointCount = this.data.getRowCount();
		seriesCount = this.data.getSeriesCount();
		this.width = width;
		this.height = height;
	}

	/**
	 * Cycles through the nine palette entries, so series 9 gets the same color as series 0.
	 */
	public int getColor(int seriesIndex) {
		return SERIES_COLORS[seriesIndex % SERIES_COLORS.length];
	}

	public abstract void drawSeries(Activity activity, Canvas canvas) throws ChartException;

	public abstract void drawAxes(Activity activity, Canvas canvas);

}
