/*
 * Draws stacked bars, where each value of a series becomes a segment whose height is its share of
 * the series total. Segments stack upward from the baseline, each with a vertical gradient from
 * its colour to a darkened copy. drawLines renders only series 0, in a column at the left margin.
 * drawContent draws the axes and then one column per series, using the plot geometry kept in
 * ChartBase.
 */
package talverix.android.chart;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import talverix.android.jdbc.data.ExtendedResultSet;

public class BarChart extends ChartBase {

	public BarChart(Activity activity, int windowWidth, int windowHeight, ExtendedResultSet data, int columnIndex, boolean preview) {
		super(activity, windowWidth, windowHeight, data, columnIndex, preview);
	}
	
	private int barCount;
	
	@Override
	protected void drawLines(Canvas canvas) {
		float xLeft = leftMargin;
		int yLeft = topMargin;
		float yRight = baseHeight-bottomMargin;
		float canvasHeight = yRight-yLeft;
		barCount = getSeriesCount();
		
		// The column width is the plot width divided by the number of series. Below 1 px a warning
		// is printed, but drawing still goes on.
		float div = (baseWidth-xLeft-rightMargin)/barCount;
		float delta_x = div + 0.5f;
		
		if (delta_x < 1) {
			System.err.println("WARNING: delta_x="+delta_x+" too low to display columns");
		}
		
		// Columns wider than 5 px get a 2 px inset on each side to separate them from their
		// neighbours.
		int offset = delta_x > 5 ? 2 : 0;
		Paint paint = new Paint(Paint.DITHER_FLAG);    // эмуляция на экранах с недостаточным числом цветов		
		double vals[] = getSeriesValues(0);
		int colors[] = getSeriesColors(0);
		double sum = getSeriesTotal(0);
		
		for (int i = 0; i < vals.length; i++) {
			paint.setColor(colors[0]);
			// Heights are shares of the total, so values 30 and 70 in a 200 px area give 60 and
			// 140 px. Each segment is at least 2 px tall, so many small values can push the stack
			// above the top.
			float columnHeight = (float) (vals[i]/sum) * canvasHeight;
			
			if (columnHeight < 2) columnHeight = 2;
			
			float top = yRight - columnHeight;
			float left = xLeft+offset;
			float right = xLeft+delta_x-offset;
			float bottom = yRight;

			// выставляем линейный градиент
			LinearGradient gradient = new LinearGradient(left, top, left, bottom, colors[i], darken(colors[i], 0.7), Shader.TileMode.CLAMP);
			paint.setShader(gradient);
			
			canvas.drawRect(left, top, right, bottom, paint);
			
			// Moving the base up by the segment height stacks the next segment on top of this one.
			yRight -= columnHeight;
		}
    }
	
	@Override
	protected void drawContent(Canvas canvas) {
		drawAxes(canvas);
		for (int j = 0; j < getSeriesCount(); j++)
		{
			// Every segment raises baseY, so resetCursor is called before each series after the
			// first.
			if(j > 0) resetCursor();
		
			int offset = deltaX > 5 ? 2 : 0;
			Paint paint = new Paint(Paint.DITHER_FLAG);    // эмуляция на экранах с недостаточным числом цветов		
			double vals[] = getSeriesValues(j);
			int colors[] = getSeriesColors(j);
			double sum = getSeriesTotal(j);
		
			for (int i = 0; i < vals.length; i++) {
				paint.setColor(colors[0]);
				float columnHeight = (float) (vals[i]/sum) * plotHeight;
			
				if (columnHeight < 2) columnHeight = 2;
			
				// Series j takes the j-th column slot counted from plotX, inset by offset on both
				// sides.
				float left = plotX+j*deltaX+offset;
				float top = baseY-columnHeight;
				float right = plotX+j*deltaX+deltaX-offset;
				float bottom = baseY;

				// выставляем линейный градиент
				LinearGradient gradient = new LinearGradient(left, top, left, bottom, colors[i], darken(colors[i], 0.7), Shader.TileMode.CLAMP);
				paint.setShader(gradient);
			
				canvas.drawRect(left, top, right, bottom, paint);
			
				baseY -= columnHeight;
			}
		}
    }
}
