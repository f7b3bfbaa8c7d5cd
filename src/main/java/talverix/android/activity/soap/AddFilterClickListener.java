/*
 * Appends a new ContainsFilterRow to the given layout on each click, built for the filter
 * activity's colName. Each row gets a RemoveFilterClickListener that holds this listener, so
 * clearing the row removes it from the same layout.
 */
package talverix.android.activity.soap;

import android.view.View;
import android.widget.LinearLayout;

class AddFilterClickListener implements View.OnClickListener {
    final SOAPOlapFilterActivity.SelectModeLayout holder;
    final LinearLayout layout;

    AddFilterClickListener(SOAPOlapFilterActivity.SelectModeLayout holder,LinearLayout layout) {
        this.holder = holder;
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        SOAPOlapFilterActivity.ContainsFilterRow row = new SOAPOlapFilterActivity.ContainsFilterRow(holder.activity,
                true,holder.activity.colName);
        row.setClearListener(new RemoveFilterClickListener(this,row));
        layout.addView(row,LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
