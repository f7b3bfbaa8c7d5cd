/*
 * Expands or collapses a section layout when its header image is clicked, switching the image
 * between the close and open drawables to match. The clicked view is cast to ImageView without a
 * check.
 */
package talverix.android.apps.modules.wms.form;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import talverix.android.apps.R;

class ToggleClickListener implements android.view.View.OnClickListener {

	final WMSFormActivity activity;
	final LinearLayout layout;
	
	ToggleClickListener(final WMSFormActivity act, final LinearLayout layout) {
		this.activity = act;
		this.layout = layout;
	}
	
	@Override
	public void onClick(View v) {
		// Only GONE counts as collapsed, so an INVISIBLE layout is treated as open and set to
		// GONE.
		if(this.layout.getVisibility() == View.GONE) {
			this.layout.setVisibility(View.VISIBLE);
			ImageView iv = (ImageView) v;
			iv.setImageResource(R.drawable.single_row_header_close);
		} else {
			this.layout.setVisibility(View.GONE);
			ImageView iv = (ImageView) v;
			iv.setImageResource(R.drawable.single_row_header_open);
		}
	}
}
