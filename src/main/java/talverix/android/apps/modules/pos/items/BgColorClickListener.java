/*
 * Opens a colour picker for the background colour of the family edit dialog: a ColorWheelView
 * above an OK button, whose BgColorPickOkListener reads the wheel, sets the preview background and
 * closes this picker.
 */
package talverix.android.apps.modules.pos.items;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import talverix.android.apps.config.DICConfig;

class BgColorClickListener implements View.OnClickListener {
	BgColorClickListener(FamiliesFragment _frag) {
		fragment = _frag;
	}

	final FamiliesFragment fragment;

	@Override
	public void onClick(View v) {
		Dialog dlgPick = new Dialog(fragment.activity);
		dlgPick.setTitle(DICConfig.getLabel("demo_label_select_color"));
		ColorWheelView pal = new ColorWheelView(
				fragment.activity);
		Button btnOk = new Button(fragment.activity);
		btnOk.setText(DICConfig.getLabel("action_ok"));
		// The OK listener is given both the wheel to read and the picker dialog it must dismiss.
		btnOk.setOnClickListener(new BgColorPickOkListener(this, pal,dlgPick));
		LinearLayout llPick = new LinearLayout(fragment.activity);
		llPick.setOrientation(LinearLayout.VERTICAL);
		llPick.addView(pal);
		llPick.addView(btnOk);
	
		dlgPick.setContentView(llPick);
		dlgPick.show();
	}
}
