/*
 * Closes a tooltip popup on the first touch it intercepts, wherever it lands, and consumes that
 * touch so it does not reach the popup's content.
 */
package talverix.android.blobview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

class PopupDismissListener implements View.OnTouchListener
{
	final TooltipPopupListener owner;
	final PopupWindow popup;

	PopupDismissListener(TooltipPopupListener owner, PopupWindow popup)
	{
		this.owner = owner;
		this.popup = popup;
	}

	@Override
	public boolean onTouch(View view, MotionEvent me) {
		popup.dismiss();		// dismiss on any touch
		return true;
	}
}
