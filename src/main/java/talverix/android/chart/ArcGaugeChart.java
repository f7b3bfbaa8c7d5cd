/*
 * Draws a half-disc speedometer with three coloured 60-degree sectors resting on the bottom edge
 * of the plot area, tick marks with axis labels around the arc, and a triangular needle that
 * points at the first value of the first series. drawLines only paints the chart area. drawContent
 * does all the gauge drawing from the margins and axis that ChartBase supplies.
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

public class ArcGaugeChart extends ChartBase {

	public ArcGaugeChart(Activity activity, int windowWidth, int windowHeight, ExtendedResultSet data, int columnIndex, boolean preview) {
		super(activity, windowWidth, windowHeight, data, columnIndex, preview);
	}

	@Override
	protected void drawLines(Canvas canvas) {
		super.drawChartArea(canvas);
		
	}
	
	@Override
	protected void drawContent(Canvas canvas) {
		int angle = 60;
		// Gap in degrees between ticks, computed in integer arithmetic before the cast. With 5
		// axis labels it is -240/6 = -40, so the ticks fall at -90, -130 and so on down to -250
		// degrees in the loop below.
		float mult = -4*angle/(axis.getCount()+1);       //multiplier
		  
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(labelTextSize);
		paint.setStyle(Paint.Style.FILL);
		  
		int xLeft = baseWidth-rightMargin;
		int yLeft = baseHeight-bottomMargin;
		// The gauge radius is 35% of the smaller plot dimension. The centre sits on the bottom
		// margin line, so only the upper half of the circle lies inside the plot.
		int size = (int)(0.35*Math.min(Math.abs(xLeft-leftMargin), Math.abs(yLeft-topMargin)));
		int xc = (xLeft+leftMargin)/2;
		int yc = baseHeight-bottomMargin;
		int r = size;     //radius for transportator
		float R = size*1.1f;         //radius for labels
		
		RectF rf = new RectF(xc-r, yc - r, xc + r, yc + r);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);

		Paint g = new Paint(Paint.ANTI_ALIAS_FLAG);
		g.setStyle(Paint.Style.FILL);

		//Сектор - 3 части
		//Зеленый сектор
		
		g.setShader(new RadialGradient(xc, yc, Math.abs(-angle), Color.GREEN, darken(Color.GREEN, 0.5), Shader.TileMode.CLAMP));
		// A negative sweep runs counterclockwise on screen, so green covers 0 to -60 degrees
		// (right), yellow covers -60 to -120 (top) and red covers -120 to -180 (left). Each sector
		// is first filled with its gradient and then outlined in black with paint.
		canvas.drawArc(rf, 0, -angle,  true, g);
		
		canvas.drawArc(rf, 0, -angle,  true, paint);

		//Желтый сектор
		g.setShader(new RadialGradient(xc, yc, Math.abs(-angle), Color.YELLOW, darken(Color.YELLOW, 0.5), Shader.TileMode.CLAMP));
		canvas.drawArc(rf, -angle, -angle,  true, g);
		
		canvas.drawArc(rf, -angle, -angle,  true, paint);

		//Красный сектор
		g.setShader(new RadialGradient(xc, yc, Math.abs(-angle), Color.RED, darken(Color.RED, 0.5), Shader.TileMode.CLAMP));
		canvas.drawArc(rf, -2*angle, -angle,  true, g);
		
		canvas.drawArc(rf, -2*angle, -angle,  true, paint);

		double cosa, sina;
		int Ax, Ay, Bx, By;
		
		for(int i = 0; i < axis.getCount(); i++) {
			// The tick angle is -90 + i*mult degrees, with the sine giving x and the cosine giving
			// y. For i = 0, sin = -1 and cos = 0, so the first tick lies at the left end of the
			// arc and the later ticks move clockwise over the top.
			cosa  = Math.cos(Math.toRadians(90.f-(180.f - i*mult)));
			sina  = Math.sin(Math.toRadians(90.f-(180.f - i*mult)));
			
			Ax = Math.round((float)xc+ (float)(r*sina));
			Ay = Math.round((float)yc+ (float)(r*cosa));
			
			Bx = Math.round((float)xc + (float)(R*sina));
			By = Math.round((float)yc + (float)(R*cosa));
			
			paint.setColor(Color.BLACK);
			canvas.drawLine(Ax, Ay, Bx, By, paint);
			
			int plusX = 5;
			paint.setTextAlign(Paint.Align.CENTER);
			
			// A label whose tick points left or straight up is right-aligned and moved 5 px
			// further left, which keeps the text off the arc. Other labels are centred 5 px to the
			// right.
			if (Ax >= Bx) {
				plusX = -5;
				paint.setTextAlign(Paint.Align.RIGHT);
			}
			
			paint.setColor(Color.WHITE);
			canvas.drawText(axis.getLabel(i), plusX + Bx,0 + By ,paint);
		}
		  
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		// A black 15 px half-disc covers the needle pivot.
		RectF center = new RectF(xc-15, yc-15, xc +15, yc + 15);
		canvas.drawArc(center, 0, -180,  true, paint);
		double MAXkol = axis.getEnd();
		  
		double minGradus = -Math.PI;
		double maxGradus = 0;
		double delta = maxGradus-minGradus;
		double kol = getSeriesValues(0)[0];
		// A value of 0 maps to -PI (pointing left) and axis.getEnd() maps to 0 (pointing right).
		// Half the end value gives -PI/2, which points straight up.
		double razn = minGradus + kol/MAXkol*delta;    //linear interpolation
		double razn_sin = Math.sin(razn);
		double razn_cos = Math.cos(razn);
		  
		int x = Math.round((float)xc + (float)(razn_cos*(R*0.8)));
		int y = Math.round((float)yc + (float)(razn_sin*(R*0.8)));
		  
		paint.setColor(Color.BLACK);
		
		// The needle is a filled triangle with a 14 px base across the centre and its tip at 0.8
		// of the label radius.
		Path p = new Path();     //triangle
		p.moveTo(xc-7, yc);
		p.lineTo(x, y);
		p.lineTo(xc+7, yc);
		  
		canvas.drawPath(p, paint);
	}
}
