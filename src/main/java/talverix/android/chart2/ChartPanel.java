/*
 * Builds the chart screen as a vertical stack of two frames: a tall frame with a TrendView covered
 * by a ValueDisplay, and a short strip with a RangeSelector covered by a RangeHandleView. Both
 * overlays are registered on the activity's ChangeNotifier. Each overlay is handed the TrendView
 * through setBg, so the handle strip can change the chart's visible range. setResultSet feeds one
 * result set and sensor id to both the chart and the strip, and the fitting accessors pass
 * straight through to the TrendView.
 */
package talverix.android.chart2;

import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import talverix.android.activity.renders.RenderResultSetActivity;
import talverix.android.form.view.ChangeNotifier;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.util.device.DeviceInfo;

public class ChartPanel extends LinearLayout 
{
	// Global options
	private final int minGraphicHeightDp	= 225;
	/**
	 * Bounds in dp for the range strip height, converted to pixels with DeviceInfo.toPixels before
	 * use.
	 */
	private final int minSelectorHeightDp	= 20;
	private final int maxSelectorHeightDp	= 45;
	
	private		RenderResultSetActivity		activity		= null;
	private 	TrendView					graphic			= null;
	private		RangeSelector				rangeSelector	= null;
	
	public ChartPanel(RenderResultSetActivity activity)
	{
		super(activity, null);
		this.activity      = activity;
		DeviceInfo settings    = ((mainApplication) this.activity.getApplicationContext()).getSettings();
		ChangeNotifier observable = this.activity.getListObservable();

		@SuppressWarnings("deprecation")
		int height_px = activity.getWindowManager().getDefaultDisplay().getHeight();
		
		// Panel set up
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.BOTTOM);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		
		// Chart graphic set up
		int graphicHeight = Math.max((int) (((double) height_px)/2.5), settings.toPixels(minGraphicHeightDp));
		// The chart frame is the display height divided by 2.5, but never below 225 dp in pixels;
		// at density 1 an 800 px display gives 320 px, which beats 225 px.
		FrameLayout graphicFrame = new FrameLayout(this.activity);
		graphicFrame.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, graphicHeight));
		graphic      = new TrendView(this.activity);
		LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		graphic.setLayoutParams(fillParams);
		ValueDisplay graphicDisplay = new ValueDisplay(this.activity);
		graphicDisplay.setLayoutParams(fillParams);
		observable.addObserver(graphicDisplay);
		// Child order matters: index 0 is drawn first, so the ValueDisplay at index 1 paints over
		// the TrendView.
		addView(graphicFrame, 0);
		graphicFrame.addView(graphic, 0);
		graphicFrame.addView(graphicDisplay, 1);
		graphicDisplay.setBg(graphic);
		
		// Range selector set up
		FrameLayout selectorFrame = new FrameLayout(this.activity);
		int max_selector_height_px= settings.toPixels(maxSelectorHeightDp);
		int min_selector_height_px= settings.toPixels(minSelectorHeightDp);
		Log.d("TRENDS",  "max_selector_height_px "+max_selector_height_px);
		Log.d("TRENDS",  "min_selector_height_px "+min_selector_height_px);
		// One twelfth of the display height, clamped to 20..45 dp; at density 1 an 800 px display
		// gives 66 px, which is cut down to 45.
		int selectorHeight = Math.max(Math.min(max_selector_height_px, (int) (((double) height_px)/12)), min_selector_height_px);
		selectorFrame.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, selectorHeight));
		rangeSelector = new RangeSelector(this.activity);
		rangeSelector.setLayoutParams(fillParams);
		RangeHandleView rangeHandle = new RangeHandleView(this.activity);
		rangeHandle.setLayoutParams(fillParams);
		observable.addObserver(rangeHandle);
		addView(selectorFrame, 1);
		selectorFrame.addView(rangeSelector, 0);
		selectorFrame.addView(rangeHandle, 1);
		rangeHandle.setBg (graphic);
	}

	public void setResultSet(ExtendedResultSet ers, int sensor_id)
	{
		// Any exception is only logged; if the chart update throws, the range strip is not
		// updated.
		try {
			graphic.setResultSet(ers, sensor_id);
			if(rangeSelector!=null)
			{
				rangeSelector.setResultSet(ers, sensor_id);
			}
		} catch (Exception e) {
			LogUtils2.log("E", this, "setResultSetTrasposed", "Error", e);
		}
	}
	
	public TrendView getGraphic()
	{
		return(graphic);
	}

	public RangeSelector getRangeSelector()
	{
		return(rangeSelector);
	}
	
	public void setFitting(int fitting_aux) {
		graphic.setFitting(fitting_aux);
	}
	
	public int getFitting() {
		return graphic.getFitting() ;
		
	}
	
	public int getFitting_aux (){
		return graphic.getFitting_aux();
	}
}
