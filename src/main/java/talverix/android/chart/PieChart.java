/*
 * Draws a pie of series 0 in which each slice's angle is its share of 360 degrees. Each slice has
 * a rim gradient and a whole-number percentage label, and a central disc shows the series total.
 * layout must run before the slices are drawn, because it sets the centre, radius and bounding
 * rectangle that drawContent and createGradient read from the fields.
 */
package talverix.android.chart;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.util.ColorUtils;

public class PieChart extends ChartBase {

	public PieChart(Activity activity, int windowWidth, int windowHeight, ExtendedResultSet data, int columnIndex, boolean preview) {
		super(activity, windowWidth, windowHeight, data, columnIndex, preview);
	}

	private double[] sliceAngles;
	private int centerY;
	private int centerX;
	private float r;
	private RectF rf;
	private float startAngle;
	private Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float R;
	
	private void layout(Canvas canvas) {
		drawBase(canvas);
		int xLeft = leftMargin+5;
		int yLeft = topMargin;
		int xRight = leftMargin+baseWidth;
		int yRight = baseHeight-8;
		
		// The radius is 48% of the smaller side of the box, leaving a small border. R is 10%
		// larger and sets how far out the labels go.
		r = (int)(0.48*Math.min(Math.abs(xRight-xLeft), Math.abs(yRight-yLeft)));
		centerX = (xLeft+xRight)/2;
		centerY = (yRight+yLeft)/2;
		R = r*1.1f;

		rf = new RectF(centerX - r, centerY - r, centerX + r, centerY + r);
	}
	
	@Override
	protected void drawLines(Canvas canvas) {
		super.drawChartArea(canvas);
	}
		
	private RadialGradient createGradient(float angle, int colour) {
		// Each slice keeps its flat colour out to 91% of the radius and then darkens in steps
		// toward the edge. The angle argument does not change the result.
		int[] kol = new int[]{ colour, colour, darken(colour, 0.1), darken(colour, 0.2), darken(colour, 0.5)};
		float[] arr = new float[]{ 0.0f, 0.91f, 0.925f, 0.95f, 1.0f };
		
		return new RadialGradient(centerX, centerY, r, 
				kol, 
				arr,
				Shader.TileMode.CLAMP
			);
	}
	
	@Override
	protected void drawContent(Canvas canvas) {
		layout(canvas);
		double vals[] = getSeriesValues(0);
		sliceAngles = new double[vals.length];
		int colors[] = getSeriesColors(0);
		double sum = getSeriesTotal(0);
		
		for (int i = 0; i < vals.length; i++) {
			// A value of 25 out of 100 gives a 90 degree slice. startAngle advances by that amount
			// after drawing, so the slices follow one another clockwise.
			float angle = (float) ((float) vals[i] / sum * 360);
			slicePaint.setShader(createGradient(angle, colors[i]));
			canvas.drawArc(rf, startAngle, angle, true, slicePaint);
			
			sliceAngles[i] = angle;
			
			float a = startAngle + angle/2.0f;
			// Converts the drawArc angle, measured clockwise from 3 o'clock, into an angle whose
			// sine gives x and cosine gives y. A mid-angle of 0 puts the label to the right of the
			// centre, and 90 puts it below.
			double labelAngle = Math.toRadians(-(a-90.0f));
			double labelAngleCos = Math.cos(labelAngle);
			double labelAngleSin = Math.sin(labelAngle);
			int x = Math.round((float)centerX + (float)(labelAngleSin*(R*0.7)));
			int y = Math.round((float)centerY + (float)(labelAngleCos*(R*0.7)));
			
			double percentage = vals[i]/sum * 100;
			// The percentage is truncated, so 33.9 shows as 33% and the labels may add up to less
			// than 100.
			String text = "" + ((int) percentage) + "%";
			float textWidth = labelTextSize;
			
			// Half the text size serves as a rough offset to centre the label on its point.
			canvas.drawText(text, x-textWidth/2, y+textWidth/2, labelPaint);
			startAngle += angle; 
		}

		Paint center = new Paint(Paint.ANTI_ALIAS_FLAG);		
		center.setColor(ColorUtils.presetColor14);
		// A 45 px disc is filled and then outlined over the middle of the pie to hold the total.
		RectF cl = new RectF(centerX-45, centerY-45, centerX+45, centerY+45);
		canvas.drawArc(cl, 0, 360, true, center);
		center.setStyle(Paint.Style.STROKE);
		center.setColor(ColorUtils.presetColor15);
		canvas.drawArc(cl, 0, 360, true, center);
		
		center.setColor(Color.WHITE);
		center.setTextSize(labelTextSize);
		
		String LINE1 = "Total:";
		float textWidth = measureText(LINE1, center);
		canvas.drawText(LINE1, centerX - textWidth/2, centerY, center);

		String totalStr = formatNumber(getSeriesTotal(0), 0, 2);
		textWidth = measureText(totalStr, center);
		canvas.drawText(totalStr, centerX - textWidth/2, centerY + labelTextSize, center);
				
		center.setStrokeWidth(7);
		center.setColor(Color.parseColor("#FF313131"));
		// A 7 px dark ring with a shadow is stroked over the pie's edge. After it, a thin outline
		// is drawn 7 px outside the pie.
		center.setShadowLayer(7, 7, 7, 0xFF484644);
		
	    canvas.drawArc(rf, 0, 360, true, center);
	    
	    RectF oval = new RectF(centerX-r-7, centerY-r-7, centerX+r+7, centerY+r+7);	    
	    
	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    paint.setStyle(Paint.Style.STROKE);
	    	    
        canvas.drawArc(oval, 0, 360, true, paint);
	}
}
