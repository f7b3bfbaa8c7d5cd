/*
 * Draws a radar chart around the view centre. It has a grid of concentric polygons with one spoke
 * per value of series 0, value labels up the top spoke, category labels outside the grid, and one
 * translucent filled polygon per series. Every polygon starts at the top and runs clockwise.
 * Values map linearly from the axis start at the centre to the axis end at radius. drawContent
 * computes radius before the grid, labels and polygons read it.
 */
package talverix.android.chart;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import talverix.android.jdbc.data.ExtendedResultSet;

import java.util.ArrayList;
import java.util.Iterator;

public class RadarChart extends ChartBase {

	public RadarChart(Activity activity, int windowWidth, int windowHeight, ExtendedResultSet data, int columnIndex, boolean preview) {
		super(activity, windowWidth, windowHeight, data, columnIndex, preview);
	}

	private float pointRadius;
	private float radius;
	
	@Override
	protected void drawLines(Canvas canvas) {
		drawBase(canvas);
		super.drawChartArea(canvas);
	}

	@Override
	protected void drawContent(Canvas canvas) {
		drawBase(canvas);
		// 90 px are taken from half the smaller side to leave room for the category labels around
		// the grid.
		radius = Math.min(baseWidth/2, baseHeight/2)-Math.min(90, baseWidth);    // это степень центрирования диаграммы + определение границ рисования
		canvas.save();
		canvas.translate(baseWidth/2,baseHeight/2);
		
		// The grid has one spoke per value of series 0.
		drawGrid(canvas, getSeriesValues(0).length);

		// Category labels come from series 0 when the series share labels, and from categoryLabels
		// otherwise.
		drawAxisLabels(canvas, sharedLabels ? getSeriesLabels(0) : categoryLabels);
		
		for(int i = 0, n = getSeriesCount(); i < n; i++) {
			drawPolygon(canvas, getSeriesValues(i), getSeriesColors(i));
		}
		canvas.restore();
	}

	private void drawGrid(Canvas canvas, int numAngles) {

		float stepAngle = (float) (Math.PI*2 / numAngles);

		Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(Color.parseColor("#F6F2F6"));

		Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
		background.setStyle(Paint.Style.FILL);
		background.setColor(Color.parseColor("#333333"));

		// Ring spacing is truncated to whole pixels. A radius of 150 with 4 rings gives 37, so the
		// rings sit at 37, 74, 111 and 148 px, slightly inside radius.
		int minRadius = (int) ((double) radius / axis.getCount());

		// Rings are drawn from the outermost inward. The dark background fill on the outer ring
		// goes down first, so the inner outlines stay visible on top of it.
		for (int j = axis.getCount() - 1; j >= 0; --j) {
			int r = (j+1) * minRadius;
			Path path = new Path();

			for (int i = 0; i < numAngles; i++) {
				float angle = -(float) (Math.PI / 2) + i * stepAngle;
				float x = (float) Math.cos(angle) * r;
				float y = (float) Math.sin(angle) * r;

				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			path.close();
			if (j==axis.getCount()-1) canvas.drawPath(path, background);
			canvas.drawPath(path, gridPaint);
		}

		// Spokes end at the outer ring rather than at radius.
		int gridSize = axis.getCount() * minRadius;
		for (int i = 0; i < numAngles; i++) {
			float angle = -(float) (Math.PI / 2) + i * stepAngle;
			canvas.drawLine(0, 0, gridSize * (float) Math.cos(angle), gridSize * (float) Math.sin(angle), gridPaint);
		}

		// This is the value step per ring. Labels show the axis start plus i*minVal truncated to
		// int, placed up the top spoke from the center to tickCount rings.
		float minVal = (float)((axis.getEnd() - axis.getStart()) / axis.getCount());

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(labelTextSize - 1);
		paint.setColor(Color.parseColor("#F0F0F0"));

		for (int i = 0; i <= axis.getCount() ; i++) {
			canvas.drawText("" + (int) (axis.getStart() + i*minVal), 1, -(float) (i*minRadius+1), paint);
		}

	}

	private void drawAxisLabels(Canvas canvas, String[] labels) {
		float textSize = labelTextSize;
		float stepAngle = (float) (Math.PI * 2 / labels.length);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.parseColor("#F0F0F0"));
		
		// выставляем по кругу надписи на полученных данных
		for (int i = 0; i < labels.length; i++) {
			float angle = -(float) (Math.PI / 2) + i * stepAngle;
			float x = (float) Math.cos(angle);
			float y = (float) Math.sin(angle);

			String label = labels[i];
			// Each label is pushed outward by half its width, scaled by the horizontal direction,
			// so wide labels at the sides clear the grid. Labels in the lower half get another 5
			// px.
			float offsetX = 3 + ((y > 0 ? 5 : 0) + Math.abs(paint.measureText(label) * x/2));
			
			// маленький хак, чтобы сделать красиво 90 и 270 градусов
			float hack = Math.abs(x) < 0.001 ? (y > 0 ? 13 : -13) : 0;
			
			canvas.drawText(labels[i], x * (radius + offsetX), hack + y * (offsetX+radius), paint);
		}
	}

	private void drawPolygon(Canvas canvas, double[] vals, int[] colors) { 

		float stepAngle = (float) (2*Math.PI / vals.length);
		
		Path path = new Path();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		// Each polygon is filled with the series' first colour at alpha 150, so overlapping series
		// show through.
		paint.setColor(Color.argb(150, Color.red(colors[0]), Color.green(colors[0]), Color.blue(colors[0])));
		
		ArrayList<PointF> points = new ArrayList<PointF>();
		for (int i = 0; i < vals.length; i++) {

			float r = (float) vals[i];
			// With start 0, end 100 and radius 150, a value of 40 is drawn 60 px from the centre.
			r = (float) ((double) radius * (r - axis.getStart()) / (float)(axis.getEnd() - axis.getStart()));
	
			float angle = -(float) (Math.PI/2) + i * stepAngle;
			float x = (float) Math.cos(angle) * r;
			float y = (float) Math.sin(angle) * r;

			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
			points.add(new PointF(x,y));
		}
		
		canvas.drawPath(path, paint);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);

		// Gradient dots over the vertices are drawn only while pointRadius is positive.
		for (Iterator<PointF> iterator = points.iterator(); pointRadius > 0 && iterator.hasNext();) {
			PointF point = iterator.next();

			paint.setShader(new RadialGradient(
					point.x, 
					point.y, 
					pointRadius, 
					Color.argb(255, 255, 255, 255), 
					colors[0], 
					Shader.TileMode.CLAMP
				));

			canvas.drawCircle(point.x, point.y, pointRadius, paint);
		}		
	}
}
