/*
 * Builds a new popup on every tap, showing the star's current text below it; the popup is 300 by
 * 125 pixels, not focusable, and closes on the next touch through PopupDismissListener.
 */
package talverix.android.blobview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

class TooltipPopupListener implements View.OnClickListener
{
	final StarTooltipView star;
	final Activity activity;
	TooltipPopupListener(StarTooltipView star, Activity activity)
	{
		this.star = star;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {

		TextView textView = new TextView(activity);

		// Read at tap time, so it reflects the row last loaded by setValue.
		textView.setText(star.text);

		PopupWindow popup = new PopupWindow(textView, 300, 125, false);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setTouchInterceptor(new PopupDismissListener(this,popup));

		popup.showAsDropDown(star);
	}
}
