package talverix.android.apps.modules.pos.cart;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

class SearchKeyListener implements View.OnKeyListener {
	final CartActivity activity;
	final EditText text;
	final boolean keepOpen;
	SearchKeyListener(CartActivity _activity,EditText _text,boolean _keepOpen){
		activity = _activity;
		text = _text;
		keepOpen = _keepOpen;
	}
	/**
	 * Only Enter key-down is consumed. Key-up and every other key return false, so default
	 * handling still runs.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean ret = false;
		// If the event is a key-down event on the "enter" button
		if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Perform action on key press
			String searchValue = text.getText().toString();
			// Empty text adds nothing, but Enter is still consumed.
			if (searchValue.length() > 0) {
				activity.__articleInsertOnCart(text, searchValue,keepOpen);
			}
			ret = true;
		}
		return ret;
	}
}
