/*
 * Abstract Android view that plots one row of a time-series result set as a line, optionally
 * filled and overlaid with a dashed trendline. setResultSet and setGroupBy both end in reload,
 * which moves the cursor, caches the labelled dates, values and times, derives the value range and
 * an Axis, and hands times and values to a reused Trendline. Subclasses supply margins, pixel
 * mapping, fill paint and onDraw, and call drawSeries to render; drawing relies on reload having
 * run first.
 */
package talverix.android.chart2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import talverix.android.chart3.Axis;

import java.sql.SQLException;

abstract class ChartView extends View {
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	protected float topOffset;
	
	//keskiviivan dataskaalan
	protected float originY;
	
	/*
	 * datat
	 */
	
	protected talverix.android.jdbc.data.ExtendedResultSet		resultSet;

	protected talverix.android.jdbc.data.DateUtils2.LabeledDate[] rows;
	protected	talverix.android.jdbc.data.DateUtils2.ValueHolder[] points;
	protected int row;
	
	
	
	/**
	 * Times from rows[i].getTime(), index-aligned with points; the same array is handed to the
	 * Trendline.
	 */
	protected long[] times;
	protected float	minValue;
	protected float	maxValue;
	
	protected int	rowCount;
	
	/*
	 * skaalat
	 */
	protected Axis		scale;
	protected Trendline trend;
	
	public ChartView(Context c) {
		super(c, null);
		
		
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
	}
	
	public talverix.android.jdbc.data.ExtendedResultSet getResultSet() {
		return this.resultSet;
	}
	
	/**
	 * aseta datataulukko
	 * @param resultSet
	 * @param row
	 * @throws SQLException
	 */
	public void setResultSet(talverix.android.jdbc.data.ExtendedResultSet resultSet, int row) throws SQLException {
		this.resultSet = resultSet;
		
		this.row = row;
		this.rowCount = this.resultSet.getTimeGroup();
		
		reload();
	}
	
	public void setGroupBy(int x) throws SQLException {
		
		// Keeps the current time offset and changes only the grouping, then reloads so points,
		// range and trend follow.
		this.resultSet.setTimeOffset(this.resultSet.getTimeOffset(), x);
		reload();
	}
	
	/**
	 * hae määräkentät
	 * @throws SQLException
	 */
	public void reload() throws SQLException {
		
		
		// Moves the cursor first so the time-series getters below read the chosen row.
		resultSet.absolute(row);
		
		this.rows = resultSet.getTimeSeriesPoints();
		this.points = resultSet.getTimeSeriesData();
		this.times = new long[rows.length];
		
		float[] range = computeRange(points);
		
		this.maxValue =  range[1];
		this.minValue =  range[0];
		this.scale = new Axis(range[0], range[1], 5);
		
		for(int i=0;i<rows.length;i++) {
			this.times[i] = rows[i].getTime();
		}
		
		// Created once with the result set's number format and reused; setData must run before any
		// setTrendType, because trends read these arrays when built.
		if(this.trend == null) {
			this.trend = new Trendline(this.resultSet.getNumberFormat());
		}
		
		trend.setData(this.times, this.points);
	}
	
	protected float[] computeRange(talverix.android.jdbc.data.DateUtils2.ValueHolder[] points) {
		// Linear scan seeded from the first element, so points must be non-empty; e.g. values 3,
		// 7, 1 give {1, 7}.
		float minY = 	points[0].getValue(), maxY = points[0].getValue();

		for(int i=0;i<points.length;i++) {
			if(minY > points[i].getValue()) {
				minY = points[i].getValue();
			}
			if(maxY < points[i].getValue()) {
				maxY = points[i].getValue();
			}
		}
		
		return new float[]{ minY, maxY};
	}
	
	
	public boolean hasData() {
		return (points != null && points.length > 0);
	}
	
	
	protected abstract void updateLayout();
	
	
	protected abstract void setCanvasBackground(Canvas c);
	
	public int getRowCount() {
		return points.length;
	}
	
	public talverix.android.jdbc.data.DateUtils2.ValueHolder getPoint(int index) {
		return points[clampIndex(index)];
	}
	
	public String getLabel(int index) {
		return getRow(index).toString();
	}
	
	public talverix.android.jdbc.data.DateUtils2.LabeledDate getRow(int index) {
		return rows[clampIndex(index)];
	}
	
	
	protected abstract int getMarginBottom();
	
	protected abstract int getMarginBottomPx();
	
	protected abstract int getMarginTop();
	
	protected abstract int getMarginTopPx();
	
	
	protected abstract float toPixelX(long x);
	
	protected abstract float toPixelY(float x);
	
	/**
	 * Clamps into 0..count-1, e.g. with 5 points -2 gives 0 and 9 gives 4.
	 */
	public int clampIndex(int x) {
		int index =x;
		if(index < 0) {
			index = 0;
		}
		else if(index >= getRowCount()) {
			index = getRowCount()-1;
		}
		return index;
	}
	
	protected abstract Paint getFillPaint();
	
	protected void drawSeries(Canvas c, Matrix m, int order, int interval, boolean fill, int color) throws SQLException {
		// -1 = ei trendiviivaa
		boolean hasTrend = order != -1;
		
		if(hasTrend) {
			trend.setTrendType(order, interval);
		}
		
		Path secondPath = new Path();
		
		Path path = new Path();
		
		
		talverix.android.jdbc.data.DateUtils2.ValueHolder[] points;
		
		// Filled series draw the values cached by reload; otherwise values are fetched again from
		// the result set, still paired with the cached times by index.
		if(fill) {
			points = this.points;
		}
		else {
			points = resultSet.getTimeSeriesData();
		}
		
		// Baseline for the fill: truncated pixel position plus half a pixel, e.g. margin 10 and
		// originY 40.7 give 50.5.
		float markerOffset = ( (int)(getMarginTopPx() + originY)) + 0.5f;
		for(int i=0;i<points.length;i++) {
			float y = toPixelY(points[i].getValue());
			
			if(i == 0) {
				path.moveTo(toPixelX(times[i]), y);
			}
			else {
				path.lineTo(toPixelX(times[i]), y);
			}
		}
		
		
		if(hasTrend) {
			double value;
			float x, y;
			boolean move;
			
			move = true;
			secondPath.rewind();
			// Trend is sampled at every third time; NaN predictions, such as moving-average points
			// before the window fills, are skipped, and the first valid one starts with moveTo.
			for(int i=0;i<times.length;i+=3) {
				x = toPixelX(times[i]);
				value = trend.predict(times[i]);
				
				if(!Double.isNaN(value)) {
					y = toPixelY((float)value);
					
					if(move) {
						secondPath.moveTo(x, y);
						move = false;
					}
					else {
						secondPath.lineTo(x, y);
					}
				}
			}
		}
		
		this.paint.setColor(color);
		
		
		if(fill) {
			// The fill copies the untransformed series and closes it down to the baseline, so it
			// must be made before path.transform below or it would be transformed twice.
			Path fillPath = new Path(path);
			fillPath.lineTo(topOffset+15, markerOffset);
			fillPath.lineTo(15, markerOffset);
			
			fillPath.close();
			
			Paint fillPaint = getFillPaint();
			
			fillPath.transform(m);
			
			c.drawPath(fillPath, fillPaint);
		}
		
		path.transform(m);

		c.drawPath(path, paint);
		
		// Trendline is drawn last, on top, as a width-1 yellow dash of 3 on and 1 off.
		if(hasTrend && !secondPath.isEmpty()) {
			Paint smoothPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			smoothPaint.setColor(Color.YELLOW);
			smoothPaint.setStyle(Paint.Style.STROKE);
			smoothPaint.setStrokeWidth(1);
			smoothPaint.setPathEffect(new DashPathEffect(new float[] { 3, 1 }, 1));
			
			secondPath.transform(m);
			c.drawPath(secondPath, smoothPaint);
		}
	}
	
	@Override
	protected abstract void onDraw(Canvas c) ;
}
