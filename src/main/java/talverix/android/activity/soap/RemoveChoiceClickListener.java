/*
 * Removes its ComparisonFilterRow from the layout held by the AddChoiceClickListener that created
 * the row.
 */
package talverix.android.activity.soap;

import android.view.View;

class RemoveChoiceClickListener implements View.OnClickListener {

    final SOAPOlapFilterActivity.ComparisonFilterRow view;
    final AddChoiceClickListener parent;

    RemoveChoiceClickListener(AddChoiceClickListener parent,
            SOAPOlapFilterActivity.ComparisonFilterRow view) {
        this.parent = parent;
        this.view = view;
    }

    @Override
    public void onClick(View v1) {
        parent.layout.removeView(view);
    }
}
