/*
 * Draws a background ring, a progress arc over it and the progress number in the centre, all sized
 * to the smaller inner side of the view. Colours, stroke widths, max, a fixed diameter and the
 * text style are read once from styled attributes. setMax, setProgress and setTypeFace store their
 * value and redraw.
 */
package talverix.android.apps.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import talverix.android.apps.R;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max, with the progress value
 * written in its centre. Its look comes from the circularProgressBar attributes.
 */
public class CircularProgressBar extends View {

	private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	/**
	 * The setters do not check max or progress; onDraw clamps progress for the arc only.
	 */
	private int max = 100;
	private int progress = 0;
	/**
	 * A diameter of 0, the default, leaves measuring to View.
	 */
	private int diameter = 0;
	private boolean showText = true;

	public CircularProgressBar(Context context) {
		this(context, null);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.circularProgressBar);
		try {
			max = a.getInt(R.styleable.circularProgressBar_max, max);
			bgPaint.setColor(a.getColor(R.styleable.circularProgressBar_bgColor, Color.LTGRAY));
			progressPaint.setColor(a.getColor(R.styleable.circularProgressBar_progressColor, Color.rgb(0, 163, 207)));
			bgPaint.setStrokeWidth(a.getDimension(R.styleable.circularProgressBar_bgStrokeWidth, 4 * density));
			progressPaint.setStrokeWidth(a.getDimension(R.styleable.circularProgressBar_progressStrokeWidth, 8 * density));
			diameter = a.getDimensionPixelSize(R.styleable.circularProgressBar_diameter, 0);
			showText = a.getBoolean(R.styleable.circularProgressBar_showTextP, true);
			textPaint.setColor(a.getColor(R.styleable.circularProgressBar_android_textColor, Color.DKGRAY));
			textPaint.setTextSize(a.getDimension(R.styleable.circularProgressBar_android_textSize, 40 * density));
		} finally {
			// The TypedArray is recycled even when reading an attribute throws.
			a.recycle();
		}
		bgPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTypeFace(Typeface typeface) {
		textPaint.setTypeface(typeface);
		invalidate();
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (diameter > 0) {
			// resolveSize follows the parent's spec: an exact size wins, an at-most size caps the
			// diameter, and an unspecified size keeps it.
			setMeasuredDimension(resolveSize(diameter, widthMeasureSpec), resolveSize(diameter, heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = Math.max(bgPaint.getStrokeWidth(), progressPaint.getStrokeWidth());
		// The wider stroke is subtracted because a stroke is centred on its path, which leaves
		// half a stroke of room on each side. For example, a 100 px square without padding and an
		// 8 px stroke gives a side of 92.
		float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
		if (side <= 0) return;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		bounds.set(cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2);
		canvas.drawArc(bounds, 0, 360, false, bgPaint);
		// Progress is clamped to 0..max and scaled to degrees, and the arc starts at -90, the top.
		// For example, max 100 and progress 25 give a sweep of 90. A max of 0 or less draws no
		// arc.
		float sweep = max > 0 ? 360f * Math.max(0, Math.min(progress, max)) / max : 0;
		canvas.drawArc(bounds, -90, sweep, false, progressPaint);
		if (showText) {
			// drawText places the baseline, so moving it by half of ascent plus descent centres
			// the glyphs vertically on cy.
			float y = cy - (textPaint.descent() + textPaint.ascent()) / 2;
			// The unclamped progress is written, so a value above max or below 0 shows as set.
			canvas.drawText(String.valueOf(progress), cx, y, textPaint);
		}
	}

}
