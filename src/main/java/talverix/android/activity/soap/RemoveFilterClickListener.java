/*
 * Removes its ContainsFilterRow from the layout held by the AddFilterClickListener that created
 * the row.
 */
package talverix.android.activity.soap;

import android.view.View;

class RemoveFilterClickListener implements View.OnClickListener {

    final SOAPOlapFilterActivity.ContainsFilterRow view;
    final AddFilterClickListener parent;

    RemoveFilterClickListener(AddFilterClickListener parent,
            SOAPOlapFilterActivity.ContainsFilterRow view) {
        this.parent = parent;
        this.view = view;
    }

    @Override
    public void onClick(View v1) {
        parent.layout.removeView(view);
    }
}
