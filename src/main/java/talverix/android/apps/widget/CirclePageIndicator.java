/*
 * Draws a centred row of outlined circles, one per page of the attached ViewPager, and fills the
 * circle of the current page. setViewPager registers this view for page changes and copies the
 * current item, and onPageSelected updates it.
 */
package talverix.android.apps.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A row of circles, one per page of a ViewPager, with the current page filled.
 */
public class CirclePageIndicator extends View implements PageChangeListener {

	private final Paint paintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	private int currentPage;
	private float radius;

	public CirclePageIndicator(Context context) {
		super(context);
		// The radius is 4 dp converted to pixels, and the outline stroke is a third of it.
		radius = 4 * getResources().getDisplayMetrics().density;
		paintPage.setStyle(Paint.Style.STROKE);
		paintPage.setStrokeWidth(radius / 3);
		paintPage.setColor(Color.GRAY);
		paintFill.setStyle(Paint.Style.FILL);
		paintFill.setColor(Color.DKGRAY);
	}

	public void setViewPager(ViewPager view) {
		// Setting the same pager again does nothing, so the listener is never added twice; a
		// previous pager is detached before the switch.
		if (viewPager == view) return;
		if (viewPager != null) viewPager.removeOnPageChangeListener(this);
		viewPager = view;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(this);
			currentPage = viewPager.getCurrentItem();
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until a pager with an adapter is set, or while the adapter has no
		// pages.
		if (viewPager == null || viewPager.getAdapter() == null) return;
		int count = viewPager.getAdapter().getCount();
		if (count == 0) return;
		float step = radius * 3;
		// Example: with a radius of 8 px the step is 24. With 3 pages on a 200 px width, cx = (200
		// - 48) / 2 = 76, so the centres sit at 76, 100 and 124.
		float cx = (getWidth() - (count - 1) * step) / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(cx + i * step, cy, radius, paintPage);
		}
		canvas.drawCircle(cx + currentPage * step, cy, radius, paintFill);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

}
