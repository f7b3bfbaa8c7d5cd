/*
 * Creates the TextViews that the error message switcher alternates between: top-left aligned, 16
 * sp text, built on the fragment's activity. For that reason the fragment must be attached
 * whenever the switcher asks for a view.
 */
package talverix.android.main;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

class TextViewFactory implements ViewSwitcher.ViewFactory {
	final ErrorFragment fragment;
	
	TextViewFactory(ErrorFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public View makeView() {
		TextView tv = new TextView(fragment.getActivity());
		tv.setGravity(Gravity.TOP | Gravity.LEFT);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		return tv;
	}
}
