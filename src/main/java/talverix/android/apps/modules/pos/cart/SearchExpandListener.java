/*
 * Reacts to the search menu item opening by showing the soft keyboard for the activity's search
 * input and giving that input the focus. Collapsing is always allowed.
 */
package talverix.android.apps.modules.pos.cart;

import android.content.Context;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

class SearchExpandListener implements MenuItem.OnActionExpandListener {
	final CartActivity activity;
	SearchExpandListener(CartActivity _activity){
		activity = _activity;
	}
	public boolean onMenuItemActionCollapse(final MenuItem item) {
		// Returning true allows the item to collapse with no further action.
		return true;
	}

	public boolean onMenuItemActionExpand(MenuItem item) {
		// Muestra el teclado y da el foco al campo de búsqueda
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(activity.m_search_input, InputMethodManager.SHOW_FORCED);
		activity.m_search_input.requestFocus();
		return true;
	}
}
