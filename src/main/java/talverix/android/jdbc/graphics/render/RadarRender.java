/*
 * Draws a radar chart around the canvas centre. drawAxes builds the value axis, the radial scale
 * and the angle between categories, then draws grid polygons, spokes, tick labels and category
 * labels. drawSeries reuses that scale and angle to draw each series as a closed outline, a filled
 * outline or wedges. radialScale and angleStep are set only in drawAxes, so drawAxes must run
 * before drawSeries for the same data. Both paints and the path are shared by every draw.
 */
package talverix.android.jdbc.graphics.render;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.ArrayList;

import talverix.android.chart3.Axis;
import talverix.android.jdbc.graphics.LinearScale;
import talverix.android.jdbc.graphics.ResultSetData;

public class RadarRender extends ChartRenderer{

	private static final double TAU=2*Math.PI;
	private static final float HALF_PI=(float)(Math.PI/2);

	private Paint linePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint areaPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path=new Path();

	private float radius;
	private Axis axis;
	private LinearScale radialScale;
	private float angleStep;
	private int labelTextSize;
	private int valueTextSize;

	public RadarRender(){
		super();
	}

	@Override
	public void configure(ResultSetData data,DisplayMetrics metrics,int width,int height){
		super.configure(data,metrics,width,height);
		//initialize paint
		labelTextSize=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,12, this.metrics);
		linePaint.setTextSize(labelTextSize);
		linePaint.setColor(Color.GRAY);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1);	
		valueTextSize=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,15, this.metrics);
	}

	
	@Override
	public void drawAxes(Activity activity, Canvas canvas) {

		canvas.save();

		axis=new Axis(data.getMinValue(),data.getMaxValue());
		// Leaves room beyond the outermost ring for two value-text and two label-text heights,
		// where the category labels are drawn 10 px outside the ring.
		radius=Math.min(width, height)/2-(2*valueTextSize)-(2*labelTextSize);
		radialScale=new LinearScale(axis.getStart(),axis.getEnd(),0,radius);

		canvas.save();
		//center x and y
		canvas.translate(width/2f,height/2f);

		int labelCount=data.getRowCount();
		// Each row gets one spoke; with 6 rows the step is TAU/6, which is 60 degrees.
		angleStep=(float)(TAU/labelCount);

		path.reset();
		float angle;

		
		double aval=axis.getStart();
		double step=axis.getStep();
		int fakeS=axis.getCount();
		// Draws one grid polygon per axis tick, rising from the axis start by the axis step; the
		// scale maps the start value to the centre.
		for(int i=0;i<fakeS;i++){
			String label=axis.getLabel(i);

			float valueRadius=(float)radialScale.transform(aval);
			// Each polygon starts straight up at -PI/2; screen y grows downward, so adding
			// angleStep walks clockwise.
			angle=-HALF_PI;
			path.reset();
			for(int k=0;k<labelCount;k++){
				if(k==0)
					path.moveTo((float)(valueRadius*Math.cos(angle)),(float)(valueRadius*Math.sin(angle)));
				else
					path.lineTo((float)(valueRadius*Math.cos(angle)),(float)(valueRadius*Math.sin(angle)));

				angle+=angleStep;
				//draw the middle line
				if(i==0){
					canvas.drawLine(0f,0f,(float)(radius*Math.cos(angle)),(float)(radius*Math.sin(angle)), linePaint);
				}
			}
			path.close();
			canvas.drawPath(path, linePaint);
			linePaint.setTextAlign(Align.LEFT);
			float xPos=(float)(valueRadius*Math.cos(-HALF_PI)+1);
			float yPos=(float)(valueRadius*Math.sin(-HALF_PI));
			// linePaint strokes the grid, so it is set to FILL only while the text is drawn and
			// then set back.
			linePaint.setStyle(Style.FILL);
			canvas.drawText(label, xPos, yPos, linePaint);
			linePaint.setStyle(Style.STROKE);
			
			aval+=step;
		}

		String[] categories=data.getCategories();
		float labelRadius=10+(float)radialScale.transform(axis.getEnd());
		angle=-HALF_PI;
		//draw the category labels
		for(int k=0;k<labelCount;k++){
			// Labels on the right half are left-aligned so they extend away from the chart; the
			// rest are right-aligned.
			if(Math.cos(angle)>0){
				linePaint.setTextAlign(Align.LEFT);
			}else
			{
				linePaint.setTextAlign(Align.RIGHT);
			}
			float xPos=(float)(labelRadius*Math.cos(angle));
			float yPos=(float)(labelRadius*Math.sin(angle)+2);
			linePaint.setStyle(Style.FILL);
			canvas.drawText(categories[k], xPos, yPos, linePaint);
			linePaint.setStyle(Style.STROKE);
			angle+=angleStep;
		}
		canvas.restore();
		canvas.restore();

	}

	@Override
	public void drawSeries(Activity activity, Canvas canvas) {
		for(int i=0;i<seriesCount;i++){
			drawDataSeries(canvas,data.getSeriesValues(i),i,getColor(i));
		}
	}

	private void drawDataSeries(Canvas canvas,double[] values,int serie,int color){
		String seriesType=data.getSeriesTitle(serie);
		// Same hue as the series at alpha 120 of 255, used for translucent fills.
		int areaColor=Color.argb(120, Color.red(color),Color.green(color),Color.blue(color));
		canvas.save();
		canvas.translate(width/2f,height/2f);
		path.reset();
		float angle=-HALF_PI;
		ArrayList<PointF> points=new ArrayList<PointF>();
		RectF tempRect=new RectF();
		// The series title, ignoring case, chooses the shape: "column" draws wedges; any other
		// title draws a closed outline with a dot at each value, and "area" also fills it.
		if(!seriesType.equalsIgnoreCase("column")){
			//draw the line
			for(int k=0;k<values.length;k++){
				float valueRadius=(float)radialScale.transform(values[k]);
				float x=(float)(valueRadius*Math.cos(angle));
				float y=(float)(valueRadius*Math.sin(angle));
				if(k==0){
					path.moveTo(x,y);
				}
				else{
					path.lineTo(x,y);
				}
				points.add(new PointF(x,y));
				angle+=angleStep;
			}
			path.close();
			if(seriesType.equalsIgnoreCase("area")){
				areaPaint.setColor(areaColor);
				areaPaint.setStyle(Style.FILL);
				canvas.drawPath(path, areaPaint);
			}
			areaPaint.setColor(color);
			areaPaint.setStrokeWidth(2);
			areaPaint.setStyle(Style.STROKE);
			canvas.drawPath(path, areaPaint);
			areaPaint.setStyle(Style.FILL);
			for(PointF point:points){
				canvas.drawCircle(point.x, point.y, 3, areaPaint);
			}
		}
		else{
			//draw columns
			float colWidth=(2f/3f)*angleStep;
			for(int k=0;k<values.length;k++){
				path.reset();
				path.moveTo(0f, 0f);
				float valRadius=(float)radialScale.transform(values[k]);
				tempRect.set(-valRadius, -valRadius, valRadius, valRadius);
				// arcTo takes degrees, and the sweep is centred on the category angle, so with 6
				// categories the first wedge runs from -110 to -70 degrees. The path starts at the
				// origin, so arcTo adds a line to the arc start and close() returns to the centre.
				path.arcTo(tempRect,(float)Math.toDegrees(angle-colWidth/2),(float)Math.toDegrees(colWidth));
				path.close();
				areaPaint.setStyle(Style.FILL);
				areaPaint.setColor(areaColor);
				canvas.drawPath(path, areaPaint);
				areaPaint.setStyle(Style.STROKE);
				areaPaint.setColor(color);
				canvas.drawPath(path, areaPaint);
				angle+=angleStep;
			}
		}
		
		canvas.restore();
	}



	

}
