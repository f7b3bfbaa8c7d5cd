/*
 * Appends a new ComparisonFilterRow to the given layout each time the view is clicked, built for
 * the column named by the filter activity's colName. Each row gets a RemoveChoiceClickListener
 * holding this listener, so the row's clear control removes it from this same layout.
 */
package talverix.android.activity.soap;

import android.view.View;
import android.widget.LinearLayout;

class AddChoiceClickListener implements View.OnClickListener {

    final SOAPOlapFilterActivity.NumericFilterLayout holder;
    final LinearLayout layout;

    AddChoiceClickListener(SOAPOlapFilterActivity.NumericFilterLayout holder,LinearLayout layout) {
        this.holder = holder;
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        SOAPOlapFilterActivity.ComparisonFilterRow row = new SOAPOlapFilterActivity.ComparisonFilterRow(holder.activity,
                true,((SOAPOlapFilterActivity)holder.activity).colName);
        row.setClearListener(new RemoveChoiceClickListener(this,row));
        layout.addView(row,LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
