package talverix.android.apps.modules.pos.items;

import android.app.FragmentTransaction;
import android.view.View;

import talverix.android.apps.R;

/**
 * Opens the family picker in place of the edit view.
 */
class FamilyButtonClickListener implements
    View.OnClickListener {
    final ItemEditFragment fragment;

    FamilyButtonClickListener(ItemEditFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {
        FamiliesFragment newFragment = new FamiliesFragment();
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();

        // Replace whatever is in the items_edit_main view with this fragment and
        // add the transaction to the back queue so the user can navigate back   
        transaction.replace(R.id.items_edit_main, newFragment);
        // Keeping the edit fragment on the back stack lets the picker return to it. Its onStart
        // then applies the chosen family.
        transaction.addToBackStack(null);

        transaction.commit();
    }

}
