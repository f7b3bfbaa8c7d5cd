/*
 * Draws a dark instrument dial whose scale sweeps 270 degrees clockwise from lower left to lower
 * right, with one translucent needle for each value of every series. Everything is centred on the
 * view. drawContent sizes the ring and hub from the view and builds the shared needle path. It
 * then draws the dial, the needles and the hub, in that order, so the hub covers the needle roots.
 * The angle fields are in radians and are converted to degrees for the Canvas arc and rotate
 * calls.
 */
package talverix.android.chart;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import talverix.android.jdbc.data.ExtendedResultSet;

public class GaugeChart extends ChartBase {

	public GaugeChart(Activity activity, int windowWidth, int windowHeight, ExtendedResultSet data, int columnIndex, boolean preview) {
		super(activity, windowWidth, windowHeight, data, columnIndex, preview);
	}

	private float radius;
	private float hubRadius;
	private float ringWidth;
	
	private Path needlePath;
	// The scale runs clockwise from the lower left (135 degrees) over the top to the lower right.
	private float startAngle = (float) (Math.PI * 3 / 4);
	private float sweepAngle = (float) (Math.PI * 3 / 2);
	/**
	 * The number of minor intervals between two labelled ticks; scale - 1 minor ticks are drawn in
	 * each gap.
	 */
	private float scale = 5f;

	@Override
	protected void drawLines(Canvas canvas) {
		drawBase(canvas);
		super.drawChartArea(canvas);
	}

	@Override
	protected void drawContent(Canvas canvas) {
		drawBase(canvas);
		// The radius is half the smaller side less 10 px, which leaves a margin around the dial.
		radius = Math.min(baseWidth/2, baseHeight/2)-Math.min(10, baseWidth);
		// The ring takes a fifth of the radius and the hub a tenth.
		ringWidth = radius/5;
		hubRadius = radius/10;
		canvas.save();
		// All later drawing uses the view centre as its origin until restore is called.
		canvas.translate(baseWidth/2,baseHeight/2);
		
		float pl = radius - ringWidth - 20f;   // pointer length
		float pw = 10f;  // point width
		// The needle points up along negative y, with length pl and a 2 px wide tip. It widens to
		// 10 px at the pivot and has a short 25 px tail below it. drawNeedle rotates this one path
		// for every value.
		needlePath = new Path();
		needlePath.moveTo(-pw/2, 0);
		needlePath.lineTo(-2, 25);
		needlePath.lineTo(2 ,25);
		needlePath.lineTo(pw/2, 0);
		needlePath.lineTo(1, -pl);
		needlePath.lineTo(-1, -pl);
		needlePath.close();
		
		drawDial(canvas);
		for(int i = 0, n = getSeriesCount(); i < n; i++)	{
			drawSlices(canvas, getSeriesValues(i), getSeriesColors(i));
		}

		drawHub(canvas);
		canvas.restore();
	}
	
	private void drawDial(Canvas canvas) {
		int[] kol = new int[] { Color.parseColor("#1c1b1c"), Color.parseColor("#575757"), Color.parseColor("#7c7c7c"), Color.parseColor("#343434"), Color.parseColor("#1c1b1c") };
		// Gradient stops as fractions of the radius: dark at the inner edge of the ring, lighter
		// in a 4 px band around its middle, and dark again at the outer edge, which gives a
		// bevelled ring.
		float[] arr = new float[] { (radius-ringWidth)/radius, (radius-ringWidth/2-2)/radius, (radius-ringWidth/2)/radius, (radius-ringWidth/2+2)/radius, 1.0f };

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new RadialGradient(0, 0, radius, kol, arr, Shader.TileMode.CLAMP));
  
		canvas.drawCircle(0, 0, radius, paint);

		Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
		ring.setStyle(Paint.Style.FILL);
        
		float[] kz = new float[] { 1 - 15.0f / (radius-ringWidth), 1.0f };		
		int[] cz =  new int[] { Color.parseColor("#2c2b2c"), Color.BLACK };
		ring.setShader(new RadialGradient(0, 0, radius*2, cz, kz, Shader.TileMode.CLAMP));
		canvas.drawCircle(0, 0, radius-ringWidth, ring);

		Paint sideInset = new Paint(Paint.ANTI_ALIAS_FLAG);
		sideInset.setColor(Color.parseColor("#1e1d1e"));
		// The inset disc is 15 px smaller than the inner edge of the ring, leaving a shaded margin
		// just inside the ring.
		canvas.drawCircle(0, 0, radius-ringWidth-15, sideInset);		

		Paint dr = new Paint(Paint.ANTI_ALIAS_FLAG);
		dr.setStyle(Paint.Style.STROKE);		
		dr.setColor(Color.argb(255, 200, 200, 200));
		dr.setStrokeWidth(3);

		Path arc = new Path();
		// f is the radius of the scale arc, 5 px inside the ring. Ticks and labels are placed
		// relative to it.
		float f = radius-ringWidth-5;
		arc.moveTo((float)Math.cos(startAngle)*f, (float)Math.sin(startAngle)*f);
		arc.arcTo(new RectF(-f, -f, f, f), startAngle*180f/(float)Math.PI, sweepAngle*180/(float)Math.PI);
		canvas.drawPath(arc, dr);

		Paint p = new Paint();
		p.setTextAlign(Paint.Align.CENTER);
		p.setColor(Color.argb(255, 225, 225, 225));

		Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
		pt.setStrokeWidth(2);
		pt.setColor(Color.argb(255, 225, 225, 225));
		
		float maxVal = (float) axis.getEnd();
		// The angle between minor ticks is one label step split into scale parts. With end 100 and
		// step 20 it is 270 degrees * 20/100/5 = 10.8 degrees.
		float stepAngle = sweepAngle*(float) axis.getStep() / maxVal / scale;
		
		for (int i = 0; i < axis.getCount(); ++i) {
			// Each label is parsed as a number to place its tick, so labels must be numeric text.
			// A label that does not parse throws NumberFormatException.
			float angle = startAngle + sweepAngle*Float.valueOf(axis.getLabel(i).trim()) / maxVal;
			float x = (float) Math.cos(angle);
			float y = (float) Math.sin(angle);

			canvas.drawLine((f-10) * x, (f-10) * y, f * x, f * y, pt);	
			// Labels sit 25 px inside the arc, and labels in the upper half are moved down 5 px.
			canvas.drawText(axis.getLabel(i), (f-25) * x, (y < 0 ? 5 : 0) + (f-25) * y, p);

			// Minor ticks follow every label except the last, so none run past the end of the
			// scale.
			if (i != axis.getCount()-1) {
				for (int k = 0; k < scale-1; ++k) {
					angle += stepAngle;
					x = (float) Math.cos(angle);
					y = (float) Math.sin(angle);

					canvas.drawLine((f-5) * x, (f-5) * y, f * x, f * y, pt);							
				}
			}
		}
	}
 
	private void drawSlices(Canvas canvas, double[] vals, int[] colors) {
		float maxVal = (float) axis.getEnd();
		for (int i = 0; i < vals.length; i++) {
			// Values map linearly onto the sweep. Half of axis.getEnd() gives 3PI/4 + 3PI/4 =
			// 3PI/2, which points straight up.
			float angle = startAngle + sweepAngle*(float) vals[i] / maxVal;
			drawNeedle(canvas, angle, colors[i]); 
		}
	}
	
	private void drawNeedle(Canvas canvas, float a, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		// Needles use the series colour at alpha 175, so overlapping needles stay visible.
		paint.setColor(Color.argb(175, Color.red(color), Color.green(color), Color.blue(color)));
		// The path points at -PI/2, so rotating by a + PI/2 makes it point at angle a; the start
		// angle, for example, gives a 225 degree rotation. The rotation is undone afterwards so
		// the next needle starts from an unrotated canvas.
		float dx = (a+(float)(Math.PI/2))*180f/(float)Math.PI;
		canvas.rotate(dx);
		canvas.drawPath(needlePath, paint);
		canvas.rotate(-dx);
	}
	
	private void drawHub(Canvas canvas) {
		float hr = hubRadius;
		// The hub is skipped when the view is so small that radius/10 is not positive.
		if (hr <= 0)
			return;
		Paint hubPaint = new Paint(Paint.ANTI_ALIAS_FLAG);		
		hubPaint.setStyle(Paint.Style.FILL);
		hubPaint.setColor(Color.BLACK);
		hubPaint.setShader(new RadialGradient(0, 0, hr, Color.parseColor("#2c2b2c"), Color.BLACK, Shader.TileMode.CLAMP));
		canvas.drawCircle(0, 0, hr, hubPaint);
	}
}
