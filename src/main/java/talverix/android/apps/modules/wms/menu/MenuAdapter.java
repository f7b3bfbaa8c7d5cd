/*
 * Renders each menu entry as one large button-styled text row. A row layout is built only when
 * ListView offers none to recycle; otherwise the recycled row's single TextView is rebound. Its
 * text, background tint and left icon come from the MenuItem2 at that position: a red tint with a
 * back arrow for back entries, and a dark grey tint with a next arrow, form icon or report icon
 * for submenus, forms and reports.
 */
package talverix.android.apps.modules.wms.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.apps.R;

import java.util.List;

class MenuAdapter extends ArrayAdapter {

	final WMSMenuActivity activity;

	public MenuAdapter(WMSMenuActivity activity, Context context, int resource, List values) {
		super(context, resource, values);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout itemView = (LinearLayout) convertView;

		// Built once per view; later calls for a recycled view only rebind the child TextView.
		if (itemView == null) {
			// create top level linear layout
			itemView = new LinearLayout(this.activity);
			itemView.setPadding(0, 10, 0, 0);
			itemView.setOrientation(LinearLayout.HORIZONTAL);

			TextView text0 = new TextView(this.activity);
			itemView.addView(text0, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			// configure
			text0.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Doubles the current size in pixels, so the unit matches what getTextSize returns:
			// 14px becomes 28px.
			text0.setTextSize(TypedValue.COMPLEX_UNIT_PX, text0.getTextSize() * 2);
			text0.setTextColor(Color.WHITE);
			text0.setBackgroundResource(android.R.drawable.btn_default_small);
			// mutate gives this row its own drawable state, so the colour filters below tint only
			// this row and not every view using the same resource.
			text0.getBackground().mutate();
		}

		TextView text0 = (TextView) itemView.getChildAt(0);

		MenuItem2 menuItem = (MenuItem2) getItem(position);

		text0.setText(menuItem.getName());

		// Back entries have no children and no type, so only this branch applies to them; as built
		// in this menu code, submenus, forms and reports also match a single branch each.
		if (menuItem.isBack()) {
			text0.getBackground().setColorFilter(Color.parseColor("#900518"), PorterDuff.Mode.MULTIPLY);
			text0.setCompoundDrawablesWithIntrinsicBounds(this.activity.getResources().getDrawable(R.drawable.arrow_prev), null, null, null);
			// Leaves 10px more than the left padding between the icon and the text.
			text0.setCompoundDrawablePadding(text0.getPaddingLeft()+ 10);
		}

		if (menuItem.hasChildren()) {
			text0.getBackground().setColorFilter(Color.parseColor("#303030"), PorterDuff.Mode.MULTIPLY);
			text0.setCompoundDrawablesWithIntrinsicBounds(this.activity.getResources().getDrawable(R.drawable.arrow_next), null, null, null);
			text0.setCompoundDrawablePadding(text0.getPaddingLeft()+ 10);
		}

		if (menuItem.isForm()) {
			text0.getBackground().setColorFilter(Color.parseColor("#303030"), PorterDuff.Mode.MULTIPLY);
			text0.setCompoundDrawablesWithIntrinsicBounds(this.activity.getResources().getDrawable(R.drawable.ic_list_wms_option), null, null, null);
			text0.setCompoundDrawablePadding(text0.getPaddingLeft()+ 10);
		}

		if (menuItem.isReport()) {
			text0.getBackground().setColorFilter(Color.parseColor("#303030"), PorterDuff.Mode.MULTIPLY);
			text0.setCompoundDrawablesWithIntrinsicBounds(this.activity.getResources().getDrawable(R.drawable.ic_list_wms_report), null, null, null);
			text0.setCompoundDrawablePadding(text0.getPaddingLeft()+ 10);
		}

		return itemView;
	}

}
