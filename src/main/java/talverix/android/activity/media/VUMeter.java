/*
 * Draws an analog level meter: a needle that pivots near the bottom centre and whose angle follows
 * the amplitude of an AudioLevelSource. Each onDraw reads the level, raises the needle at once or
 * lowers it by a bounded step, and paints it over a drop shadow. It schedules the next frame only
 * while the source reports state 1, so the animation runs only after setRecorder supplies a
 * source.
 */
package talverix.android.activity.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import talverix.android.market.R;

public class VUMeter extends View {
	Paint foregroundPaint;
	Paint shadowPaint;

	float needleAngle;

	AudioLevelSource levelSource;

	/**
	 *
	 * @param context
	 */
	public VUMeter(Context context) {
		super(context);
		init(context);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public VUMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * @param context
	 */
	void init(Context context) {

		this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.srec_vumeter));

		this.foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.foregroundPaint.setColor(Color.WHITE);

		this.shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.shadowPaint.setColor(Color.argb(60, 0, 0, 0));

		this.levelSource = null;
		this.needleAngle = 0;
	}

	/**
	 * @param levelSource
	 */
	public void setRecorder(AudioLevelSource levelSource) {
		this.levelSource = levelSource;
		this.invalidate();
	}

	/**
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Without a source, the target stays at the resting angle of pi/8.
		float minAngle = (float) Math.PI / 8, rangeAngle = 0;
		if (this.levelSource != null) {
			// Map the amplitude (0..32768) linearly onto the needle's angle range.
			float loudness = this.levelSource.getAmplitude() / 32768.0f;
			minAngle = (float) Math.PI / 8;
			// For example, an amplitude of 16384 gives a loudness of 0.5 and a range of 3pi/8. The
			// target is then pi/2, a vertical needle, and full scale reaches 7pi/8.
			rangeAngle = (6 * (float) Math.PI / 8) * (loudness);

		}

		float targetAngle = minAngle + rangeAngle;
		if (targetAngle > this.needleAngle) {
			this.needleAngle = targetAngle;
		} else {
			// A falling needle moves down at most 0.18 radians per frame, so it decays instead of
			// jumping. The clamp below caps any value above 7pi/8.
			this.needleAngle = Math.max(targetAngle, this.needleAngle - 0.18f);
		}
		this.needleAngle = Math.min((7 * (float) Math.PI / 8), this.needleAngle);

		float width = this.getWidth(), height = this.getHeight();

		float anchorX = width / 2;
		float anchorY = height - 3.5f - 10;

		float radius = 4 * height / 5;
		float sina = (float) Math.sin(this.needleAngle);

		// Subtracting the cosine from anchorX puts small angles on the left and pi/2 straight up.
		// The pivot sits its 3.5-pixel radius plus 10 pixels above the bottom edge.
		float endX = anchorX - (float) Math.cos(this.needleAngle) * radius;
		float endY = anchorY - radius * sina;

		canvas.drawLine(endX + 2, endY + 2, anchorX + 2, anchorY + 2, this.shadowPaint);
		canvas.drawCircle(anchorX + 2, anchorY + 2, 3.5f, this.shadowPaint);
		canvas.drawLine(endX, endY, anchorX, anchorY, this.foregroundPaint);
		canvas.drawCircle(anchorX, anchorY, 3.5f, this.foregroundPaint);

		if (this.levelSource != null && this.levelSource.getState() == 1) {
			// While the source reports state 1, the view redraws every 70 ms. Any other state
			// stops the loop until the next invalidate.
			this.postInvalidateDelayed(70);
		}
	}
}
