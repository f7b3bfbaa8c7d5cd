/*
 * Draws the whole series as a gradient-filled miniature in the range strip, reusing ChartView's
 * drawSeries on a fully transparent background. Its x mapping spans the view width less 15 px per
 * side, so samples line up with RangeHandleView's track.
 */
package talverix.android.chart2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import java.sql.SQLException;

public class RangeSelector extends ChartView
{
	// Global options
	private static int marginTop    = 5;
	private static int marginBottom = 5;
	
	// Value to pixel transform attributes
	private float scaleX;
	private float scaleY;
	private Matrix matrix = new Matrix(); 
	
	public RangeSelector(Context context) 
	{
		super(context);
		matrix.reset();
		invalidate();
	}
	
	@Override
	protected void setCanvasBackground(Canvas canvas)
	{
		canvas.drawColor(Color.argb(0, 255, 0, 0)); 
	}

	@Override
	protected Paint getFillPaint()
	{
		Paint defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		defaultPaint.setShader(new LinearGradient(0, originY+marginTop, 0, marginBottom, Color.argb(225, 100, 100, 100), Color.argb(200, 200, 200, 200), Shader.TileMode.REPEAT));
		defaultPaint.setStyle(Paint.Style.FILL);

		return(defaultPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Here topOffset holds the plot width and originY the plot height, and updateLayout uses
		// both.
		topOffset     = w-15-15;
		originY       = h-marginTop-marginBottom;
		if(hasData())
		{
			updateLayout();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		setCanvasBackground(canvas);
		try {
			drawSeries(canvas, matrix, -1, -1, true, -1);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void updateLayout()
	{
		// Pixels per time unit across all samples: a width of 470 over times 0..9400 gives 0.05,
		// so time 4700 maps to 15 + 235 = 250.
		scaleX = topOffset / (times[times.length-1] - times[0]);
		scaleY = (float) (originY / (scale.getEnd() - scale.getStart()));		
	}
	
	@Override
	public float toPixelX(long value)
	{
		return(15 + scaleX * (value - times[0]));
	}

	@Override
	public float toPixelY(float value)
	{
		// The scale start sits at the bottom margin and the scale end at marginTop: with h 45,
		// originY is 35, so the start maps to 40 and the end to 5.
		return(marginTop + originY - (value - (float) scale.getStart()) * scaleY);
	}

	@Override
	public int getMarginBottom()
	{
		return(marginBottom);
	}
	
	@Override
	protected int getMarginTop()
	{
		return(marginTop);
	}
	
	@Override
	public int getMarginBottomPx()
	{
		return(marginBottom);
	}
	
	@Override
	public int getMarginTopPx()
	{
		return(marginTop);
	}
}
