/*
 * Confirms a background colour choice: the wheel's colour goes to the fragment as hex text, then
 * the picker closes.
 */
package talverix.android.apps.modules.pos.items;

import android.app.Dialog;
import android.view.View;

class BgColorPickOkListener implements View.OnClickListener {
	BgColorPickOkListener(BgColorClickListener _parent, ColorWheelView _pal, Dialog _dlg) {
		parent = _parent;
		pal = _pal;
		dialog = _dlg;
	}

	final BgColorClickListener parent;
	final ColorWheelView pal;
	final Dialog dialog;

	@Override
	public void onClick(View v) {
		int color = pal.getColor();
		// The first two hex digits are dropped, e.g. 0xFF336699 gives "ff336699", then "336699".
		parent.fragment.setPreviewBackground(Integer.toHexString(color).substring(2));
		dialog.dismiss();
	}
}
