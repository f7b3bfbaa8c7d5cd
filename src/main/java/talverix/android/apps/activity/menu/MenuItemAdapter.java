/*
 * Draws each MenuItem2 in the options list as a button-styled TextView inside a horizontal
 * LinearLayout, reusing recycled rows. The item kind picks the tint and the leading icon: back
 * entries get a blue tint and a previous arrow, submenus get a next arrow, and report and SQL
 * leaves get their own icons on a dark tint. The activity reference supplies the context for new
 * views and the resources for the icons.
 */
package talverix.android.apps.activity.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.apps.R;

import java.util.List;

class MenuItemAdapter extends ArrayAdapter {

    final OptionsMenuActivity activity;

    public MenuItemAdapter(OptionsMenuActivity activity, Context context, int resourceId, List objects) {
        super(context, resourceId, objects);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are only ever built here as a LinearLayout with one TextView child, so a recycled
        // convertView can be cast and its first child read back below.
        LinearLayout retval = (LinearLayout) convertView;
        if (retval == null) {
            retval = new LinearLayout(activity);
            retval.setPadding(0, 10, 0, 0);
            retval.setOrientation(LinearLayout.HORIZONTAL);
            TextView txt = new TextView(activity);
            retval.addView(txt, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // getTextSize returns pixels, so setting the size again in COMPLEX_UNIT_PX doubles it
            // exactly; for example, 20px becomes 40px.
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt.getTextSize() * 2);
            txt.setTextColor(Color.WHITE);
            txt.setBackgroundResource(android.R.drawable.btn_default_small);
            // mutate gives this row its own drawable state, so the color filters set below tint
            // only this button and not every view that shares the platform drawable.
            txt.getBackground().mutate();
        }
        TextView txt = (TextView) retval.getChildAt(0);

        MenuItem2 menuItem = (MenuItem2) getItem(position);

        txt.setText(menuItem.getName());

        // The checks run in order, and each match overwrites the tint and icon set by an earlier
        // one.
        if (menuItem.isBack()) {
            txt.getBackground().setColorFilter(Color.parseColor("#0f4b7a"), PorterDuff.Mode.MULTIPLY);
            txt.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_arrow_prev), null, null, null);
            txt.setCompoundDrawablePadding(txt.getPaddingLeft() + 10);
        }
        if (menuItem.hasChildren()) {
            txt.getBackground().setColorFilter(Color.parseColor("#303030"), PorterDuff.Mode.MULTIPLY);
            txt.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_arrow_next), null, null, null);
            txt.setCompoundDrawablePadding(txt.getPaddingLeft() + 10);
        }
        if (menuItem.isReport()) {
            txt.getBackground().setColorFilter(Color.parseColor("#303030"), PorterDuff.Mode.MULTIPLY);
            txt.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_list_wms_report), null, null, null);
            txt.setCompoundDrawablePadding(txt.getPaddingLeft() + 10);
        }
        if (menuItem.isSql()) {
            txt.getBackground().setColorFilter(Color.parseColor("#303030"), PorterDuff.Mode.MULTIPLY);
            txt.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_list_wms_sql), null, null, null);
            txt.setCompoundDrawablePadding(txt.getPaddingLeft() + 10);
        }

        return retval;
    }
}
