/*
 * Draws a funnel of stacked cone slices with the narrow end at the bottom centre. The side surface
 * area of each slice is proportional to its value's share of series 0. A fixed tilt angle and the
 * available height set the cone's shape. Each slice is drawn as a shaded trapezoid, with ellipses
 * at its lower and upper edges.
 */
package talverix.android.chart;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.util.ColorUtils;

public class LollipopChart extends ChartBase {

	public LollipopChart(Activity activity, int windowWidth, int windowHeight, ExtendedResultSet data, int columnIndex, boolean preview) {
		super(activity, windowWidth, windowHeight, data, columnIndex, preview);
	}
 
	private static float spacing = 10;
	private static float capHeight = 8;

	private float slope;
	private float radius;
	private float height;
	private float lateralArea;
	private float tiltAngle;
	private float scale;
	
	@Override
	protected void drawLines(Canvas canvas) {
		drawBase(canvas);
		super.drawChartArea(canvas);
	}
	
	@Override
	protected void drawContent(Canvas canvas) {
		drawBase(canvas);
		
		double vals[] = getSeriesValues(0);
		int colors[] = getSeriesColors(0);
		double sum = getSeriesTotal(0);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(labelTextSize);
		paint.setStyle(Paint.Style.FILL);
		
		Paint oval = new Paint(Paint.ANTI_ALIAS_FLAG);
		oval.setStyle(Paint.Style.FILL);
		
		int yScale = baseHeight - bottomMargin;
		
		// pi / 7
		tiltAngle = 0.44879895f;
		slope = (float) Math.tan(tiltAngle);
		// One spacing gap is reserved per slice, plus one extra, so the gaps between slices fit
		// inside the height.
		height = baseHeight - bottomMargin - topMargin - spacing * (vals.length + 1);
		radius = slope * height;
		
		lateralArea = (float) (Math.PI * radius
				* Math.sqrt(radius * radius + height * height));
		// A cone of height y and radius slope*y has a side area of y*y/scale, so multiplying an
		// area by scale gives a squared height.
		scale = (float) (1.0 / (Math.PI * slope * Math.sqrt(slope * slope + 1)));
		
		canvas.save();
		// The origin moves to the cone apex on the bottom line. Heights are negated because screen
		// y grows downward.
		canvas.translate(leftMargin + baseWidth / 2.0f, yScale);
		
		Path path = new Path();

		float xA = 0;
		float yA = 0;
		
		for (int i = 0; i < vals.length; i++) {
			// Finds the height whose cone adds this slice's share of lateralArea to the cone up to
			// yA. With yA = 0 and a share of one quarter, yB is half of height.
			float yB = (float) Math.sqrt((float) (lateralArea * vals[i] / sum)
					* scale + yA * yA);
			float xB = slope * yB;

			path.reset();
			path.moveTo(-xA, -yA);
			path.lineTo(-xB, -yB);
			path.lineTo(xB, -yB);
			path.lineTo(xB, -yB);
			path.lineTo(xA, -yA);
			path.close();

			int color = colors[i];
			int col1 = ColorUtils.darken(color); 
			int col2 = ColorUtils.lighten(colors[i]);
			int col3 = ColorUtils.darken(col1);

			// Dark edges and a light band between 40% and 60% of the width shade the slice like a
			// rounded surface.
			int[] kol = new int[] { col3, color, col2, col2, col2, color, col3 };
			float[] arr = new float[] { 0.0f, 0.25f, 0.4f, 0.5f, 0.6f, 0.75f, 1.0f };
			
			LinearGradient lg = new LinearGradient(-xB, -yB, xB, -yB, kol, arr, Shader.TileMode.CLAMP);
			
			RectF top = new RectF(-xA, -yA - capHeight, xA, -yA + capHeight);
			RectF bottom = new RectF(-xB, -yB - capHeight, xB, -yB + capHeight);

			oval.setColor(ColorUtils.darken(col3));

			paint.setShader(lg);
			// The ellipse at the narrow lower edge is drawn first, so the side covers its upper
			// half. The darker ellipse at the wide edge is drawn last and shows the opening.
			canvas.drawOval(top, paint);

			canvas.drawPath(path, paint);

			canvas.drawOval(bottom, oval);

			// The next slice starts one gap higher, with its lower edge moved outward along the
			// cone's slope.
			yA = yB + spacing;
			xA = xB + spacing * slope;	
		}
		canvas.restore();
	}
}
