/*
 * Confirms a text colour choice: the wheel's colour goes to the fragment as hex text, then the
 * picker closes.
 */
package talverix.android.apps.modules.pos.items;

import android.app.Dialog;
import android.view.View;

class TextColorPickOkListener implements View.OnClickListener {
	TextColorPickOkListener(TextColorClickListener _parent, ColorWheelView _pal, Dialog _dlg) {
		parent = _parent;
		pal = _pal;
		dialog = _dlg;
	}

	final TextColorClickListener parent;
	final ColorWheelView pal;
	final Dialog dialog;

	@Override
	public void onClick(View v) {
		int color = pal.getColor();
		// The first two hex digits are dropped, e.g. "ff000000" gives "000000".
		parent.fragment.setPreviewTextColor(Integer.toHexString(color).substring(2));
		dialog.dismiss();
	}
}
