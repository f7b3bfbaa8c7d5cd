/*
 * Shows or hides the extended-text edit field in the fragment's rootView when its label is
 * clicked. It also swaps the label's left drawable between the expanded and collapsed icons so the
 * icon matches the field's new visibility.
 */
package talverix.android.apps.modules.pos.items;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import talverix.android.apps.R;

class ExtendedToggleClickListener implements
    View.OnClickListener {
    final ItemEditFragment fragment;

    ExtendedToggleClickListener(ItemEditFragment fragment) {
        this.fragment = fragment;

    }

    public void onClick(View v) {

        // rootView is assigned in onCreateView, so this listener can only work after the
        // fragment's view has been inflated.
        EditText editField = (EditText)fragment.rootView.findViewById(R.id.edit_extended);

        // Only GONE counts as closed; a VISIBLE or INVISIBLE field is collapsed to GONE.
        if (editField.getVisibility() == View.GONE) {
            editField.setVisibility(View.VISIBLE);
            ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.expandable_listview_expanded, 0, 0, 0);
        }
        else {
            editField.setVisibility(View.GONE);
            ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.expandable_listview_collapsed, 0, 0, 0);
        }
    }
}
