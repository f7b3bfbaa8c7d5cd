package talverix.android.chart2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import talverix.android.activity.renders.RenderResultSetActivity;

import java.util.Observable;
import java.util.Observer;

/**
 * Overlay of the trend graphic. A tap marks the point nearest to it with a line and shows its
 * label and value; the tap itself still reaches the graphic below. While the list scrolls (the
 * observed notification is true) nothing is shown.
 */
public class ValueDisplay extends View implements Observer
{
	private TrendView background;
	private float touchX = -1;
	private boolean paused;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ValueDisplay(RenderResultSetActivity activity)
	{
		super(activity);
		linePaint.setColor(Color.YELLOW);
		linePaint.setStrokeWidth(2);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(activity.getResources().getDisplayMetrics().scaledDensity * 12);
	}

	public void setBg(TrendView trendView)
	{
		background = trendView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			touchX = event.getX();
			invalidate();
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (paused || touchX < 0 || background == null || !background.hasData())
		{
			return;
		}
		int nearest = -1;
		float nearestX = 0;
		for (int i = 0; i < background.getRowCount(); i++)
		{
			float x = background.timeToScreenX(background.times[i]);
			if (nearest == -1 || Math.abs(x - touchX) < Math.abs(nearestX - touchX))
			{
				nearest = i;
				nearestX = x;
			}
		}
		if (nearest == -1)
		{
			return;
		}
		canvas.drawLine(nearestX, 0, nearestX, getHeight(), linePaint);
		String text = background.getLabel(nearest) + ": " + background.getPoint(nearest).getValue();
		float textX = Math.min(nearestX + 4, getWidth() - textPaint.measureText(text));
		canvas.drawText(text, Math.max(0, textX), textPaint.getTextSize() + 2, textPaint);
	}

	@Override
	public void update(Observable observable, Object data)
	{
		paused = Boolean.TRUE.equals(data);
		postInvalidate();
	}
}
