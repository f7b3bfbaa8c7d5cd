/*
 * Draws a chart in which each series picks its own type from its title, matched in upper case to a
 * ChartType name. drawAxes can transform the canvas, builds and draws a ChartAxis sized to the
 * values or to stacked sums, and keeps the scale and plot geometry. drawSeries turns each series
 * into pixel y values through that scale and sends them to the drawing method for its type.
 * Stacked areas and stacked columns share stackBuffer, which holds the current top of the stack at
 * each point, within one drawSeries call.
 */
package talverix.android.jdbc.graphics.render;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.DisplayMetrics;

import talverix.android.jdbc.graphics.ChartAxis;
import talverix.android.jdbc.graphics.LinearScale;
import talverix.android.jdbc.graphics.ResultSetData;
import talverix.android.jdbc.graphics.render.RenderFactory.ChartType;
import talverix.android.util.ColorUtils;

import java.util.Locale;

public class SeriesRenderer extends ChartRenderer {

	protected Path path = new Path();
	protected LinearScale scale;
	protected int plotWidth, plotHeight;

	@Override
	public void configure(ResultSetData data, DisplayMetrics metrics,
			int width, int height) {
		super.configure(data, metrics, width, height);
		// The path and paint are shared across draws, so each configure returns them to defaults.
		path.reset();
		paint.reset();
	}

	/**
	 * The array is overwritten in place with the scale's pixel positions, and the same array is
	 * returned. drawAxes must have set scale first.
	 */
	public double[] applyScale(final double[] value) {
		for (int i = 0; i < value.length; i++) {
			value[i] = scale.transform(value[i]);
		}
		return value;
	}

	protected ChartAxis axes;

	/**
	 * This is true only when every series title is "bar", in any case. It is also true with no
	 * series. A title that is not a ChartType name makes valueOf throw IllegalArgumentException.
	 */
	private boolean allBars() {
		boolean r = false;
		for (int i = 0; i < seriesCount; i++) {
			final ChartType s1t = ChartType.valueOf(data
					.getSeriesTitle(i).toUpperCase(Locale.US));
			r = ChartType.BAR.equals(s1t);
			if (!r)
				return r;
		}
		return true;
	}

	@Override
	public void drawAxes(Activity activity, Canvas canvas) {

		boolean rotate = allBars() || (data.getResultSet().hasHeader());
		float ratio =(float) width / height;

		// There is no save or restore here, so this transform stays on the canvas for the axes and
		// for everything drawSeries draws afterwards. The rotate flag tells ChartAxis about it.
		if (rotate) {
			canvas.translate(width, height);
			canvas.scale(ratio, -1f/ratio);
			canvas.rotate(90);
		}

		boolean allStacked = allStacked();
		
		// When every series is stacked, the axis runs from the baseline to the largest stacked sum
		// instead of the min and max of single values.
		if (allStacked)
			data.computeSums();
		
		// The margins 20 and 30 are passed as plain pixels, without scaling by metrics.
		axes = new ChartAxis(metrics, allStacked?data.getBaseline():data.getMinValue(),
				allStacked? data.getMaxSum() : data.getMaxValue(),
				rotate, ratio, data.getCategories(), data.getCategoryName(), data.getResultSet().getEncoding(), 20, 30,
				width, height);

		plotWidth = axes.getPlotWidth();
		plotHeight = axes.getPlotHeight();

		plotX = axes.getOriginX();
		plotY = axes.getOriginY();

		axes.draw(canvas, null);

		// This scale is what applyScale uses in drawSeries.
		scale = axes.getLinearScale();

	}

	@Override
	public void drawSeries(Activity activity, Canvas canvas) throws ChartException {
		// Draw each series in order
		
		initStackBuffer();

		int seriesIndex = 0;
		for (int i = 0; i < seriesCount; i++) {
			final ChartType s1t = ChartType.valueOf(data
					.getSeriesTitle(i).toUpperCase(Locale.US));
			final double[] s1v = applyScale(data.getSeriesValues(i));
			seriesIndex = i;

			switch (s1t) {
			case LINE:
				drawLine(canvas, s1v, seriesIndex);
				break;
			case AREA:
				drawArea(canvas, s1v, seriesIndex);
				break;
			case SCATTER:
				drawScatter(canvas, s1v, seriesIndex);
				break;
			case COLUMN:
			case BAR:
				drawColumns(canvas, s1v, seriesIndex);
				break;
			case AREASTACKED:
				drawStackedArea(canvas, s1v, seriesIndex);
				break;
			case COLUMNSTACKED:
				drawStackedColumns(canvas, s1v, seriesIndex);
				break;
			default:
				break;
			}
			// The paint is cleared after each series, so style, alpha or shader from one chart
			// type does not carry into the next.
			paint.reset();
			paint.setShader(null);

		}

	}

	/**
	 * Stacked means every series title ends in "stacked". The check ignores case, like the
	 * ChartType lookup, and is also true when there are no series.
	 */
	private boolean allStacked() {
		boolean r = false;
		for (int i = 0; i < seriesCount; i++) {
			r = data.getSeriesTitle(i).toUpperCase(Locale.US).endsWith("STACKED");
			if (!r)
				return r;
		}
		return true;
	}

	private double[] stackBuffer;
	
	private void initStackBuffer() {
		stackBuffer = new double[pointCount];
	}

	public void drawLine(Canvas canvas, double[] s, int seriesIndex) {
		final int c1 = getColor(seriesIndex);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(c1);

		path.reset();

		// This is integer division before the float conversion. For example, 400 px over 6 points
		// gives 400 / 7 = 57, which leaves one step of margin on each side.
		float step = plotWidth / (s.length + 1);
		float x = plotX + step;
		int i = 1;

		// s[0] is read before the loop, so an empty series throws ArrayIndexOutOfBoundsException
		// here.
		path.moveTo(x, (float) s[0]);
		x += step;
		for (; i < s.length; i++) {
			path.lineTo(x, (float) s[i]);
			x += step;

		}
		canvas.drawPath(path, paint);

	}

	public void drawScatter(Canvas canvas, double[] s, int seriesIndex) {
		final int c1 = getColor(seriesIndex);
		paint.setColor(c1);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.FILL);

		float step = plotWidth / (s.length + 1);
		float x = plotX + step;

		for (int i = 0; i < s.length; i++) {
			final float y = (float) s[i];
			// Each point becomes a 10 px square centered on it.
			canvas.drawRect(x - 5, y - 5,
					x + 5, y + 5, paint);
			x += step;
		}
	}
	
	
	public void drawColumns(Canvas canvas, double []s, int seriesIndex) throws ChartException {
		final int c = getColor(seriesIndex);

		// Each point gets one step of width, minus 10 px of gap, and each series takes an equal
		// slice of that. For example, 400 px and 3 points give a step of 100 and a group width of
		// 90, so 3 series get 30 px each.
		float step = plotWidth / (pointCount + 1);
		float w1 = Math.max(step - 10, 0);
		float w = w1 / seriesCount;

		// The gradient runs from a lighter tint at the top of the canvas to a doubly darkened
		// shade at the zero line.
		final LinearGradient gradient = new LinearGradient(0, 0, 0,
				axes.getZeroLineY(), ColorUtils.lighten(c),
				ColorUtils.darken(ColorUtils.darken(c)),
				Shader.TileMode.CLAMP);

		for (int i = 0; i < s.length; i++) {
			final float h = (float) s[i];
			// The column group is centered on point i, and this series' slice is offset by
			// seriesIndex * w. For example, point 0 of series 1 starts at plotX + 100 - 45 + 30 =
			// plotX + 85.
			final float left = seriesIndex * w
					+ (plotX + (i + 1) * step - w1 / 2);
			final float right = left + w;
			paint.setStyle(Paint.Style.FILL);
			paint.setShader(gradient);
			canvas.drawRect(left, h, right,
					(int) axes.getZeroLineY() - .5f, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			paint.setShader(null);
			paint.setColor(Color.BLACK);
			canvas.drawRect(left, h, right,
					(int) axes.getZeroLineY() - .5f, paint);
		}
		// The check comes after drawing, so narrow columns are still on the canvas when this
		// throws.
		if (w < 5) {
			throw new ChartException("Could not draw columns. " +
					"Too many points or not enough available space");
		}

		
	}
	

	public void drawArea(Canvas canvas, double[] s, int seriesIndex) {
		final int c1 = getColor(seriesIndex);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.FILL);

		final int darker = ColorUtils.darken(ColorUtils
				.darken(c1));
		final int alphaColor = Color.argb(170, Color.red(darker),
				Color.green(darker), Color.blue(darker));
		final LinearGradient gradient = new LinearGradient(0, 0, 0,
				axes.getZeroLineY(), ColorUtils.lighten(c1),
				alphaColor, Shader.TileMode.CLAMP);
		paint.setAlpha(170);
		paint.setShader(gradient);

		path.reset();

		float step = plotWidth / (s.length + 1);
		float x = plotX + step;

		// The outline starts on the zero line below the first point, follows the values, and drops
		// back to the zero line under the last point.
		path.moveTo(x, (int) axes.getZeroLineY() - .5f);

		for (int i = 0; i < s.length; i++) {
			path.lineTo(x, (float) s[i]);

			x += step;
		}
		// The loop left x one step past the last point.
		path.lineTo(x - step, (int) axes.getZeroLineY() - .5f);
		path.close();
		paint.setStyle(Paint.Style.FILL);
		// The fill is 170/255 translucent. A second pass then strokes the outline opaque, with the
		// gradient shader still set.
		paint.setAlpha(170);
		canvas.drawPath(path, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setAlpha(255);
		canvas.drawPath(path, paint);

	}

	
	
	public void drawStackedArea(Canvas canvas, double[] s, int seriesIndex) {
		final int c1 = getColor(seriesIndex);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.FILL);

		
		// The first series starts every stack at the zero line, so a stacked series is expected at
		// index 0.
		if(seriesIndex == 0){
			//Init
			for(int j=0; j < pointCount; j++){
				stackBuffer[j] = axes.getZeroLineY();
			}
		}
		
		final int darker = ColorUtils.darken(ColorUtils
				.darken(c1));
		final int alphaColor = Color.argb(170, Color.red(darker),
				Color.green(darker), Color.blue(darker));
		final LinearGradient gradient = new LinearGradient(0, 0, 0,
				axes.getZeroLineY(), ColorUtils.lighten(c1),
				alphaColor, Shader.TileMode.CLAMP);
		paint.setAlpha(170);
		paint.setShader(gradient);

		path.reset();

		float step = plotWidth / (s.length + 1);
		float x = plotX + step;

		final float zeroY = (int) axes.getZeroLineY() - .5f;
		
		//Lower edge of the area: top of the previous stack
		for (int i = 0; i < s.length; i++) {
			// Left to right, the lower edge follows the previous top of the stack.
			float h = (float) stackBuffer[i];
			if(i == 0)
				path.moveTo(x, h);
			else
				path.lineTo(x, h);
			x += step;
		}
		
		// x went one step past the last point, so it is moved back before returning along the
		// upper edge.
		x = x - step;
		
		//Upper edge of the area: the stack raised by this series
		for (int i = s.length -1; i >= 0; i--) {
			// h is this value's pixel height above the zero line. Subtracting it moves the top up,
			// since y grows downward. For example, a previous top of 250 with zeroY 300.5 and s[i]
			// 200 gives a new top of 149.5.
			float h = zeroY - (float) s[i];
			stackBuffer[i] = stackBuffer[i] -  h;
			path.lineTo(x, (float)stackBuffer[i]);
			x -= step;
		}
		
		path.close();
		
		paint.setStyle(Paint.Style.FILL);
		
		canvas.drawPath(path, paint);

	}
	
	public void drawStackedColumns(Canvas canvas, double[] s, int seriesIndex) throws ChartException {
		final int c1 = getColor(seriesIndex);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.FILL);

		
		if(seriesIndex == 0){
			//Init
			for(int j=0; j < pointCount; j++){
				stackBuffer[j] = axes.getZeroLineY();
			}
		}
		

		// Stacked columns span step - 20 px, with one column per point and no per-series slicing.
		float step = plotWidth / (pointCount + 1);
		float w = Math.max(step - 20, 0);

		
		float minY = axes.getZeroLineY();
		
		final LinearGradient gradient = new LinearGradient(0, 0, 0,
				axes.getZeroLineY(), ColorUtils.lighten(c1),
				ColorUtils.darken(ColorUtils.darken(c1)),
				Shader.TileMode.CLAMP);

		paint.setShader(gradient);

		for (int i = 0; i < s.length; i++) {
			
			// "right" is actually the left edge of the column, and "left" below is right + w.
			final float right =  plotX + (i + 1) * step - w / 2;
			
			// The height is measured from the unrounded zero line. It is then placed on the
			// current top of the stack, which the new top replaces for the next series.
			final float height = (float)(minY - s[i]); 
			final float bottom = (float) stackBuffer[i];
			
			final float top = bottom - height;
			final float left = right + w;

			canvas.drawRect(right, top, left, bottom, paint);
			stackBuffer[i] = top;
			
			
		}

		// As in drawColumns, this check comes after drawing.
		if (w < 5) {
			throw new ChartException("Could not draw columns. " +
					"Too many points or not enough available space");
		}
		
	}
	
	
	
}
