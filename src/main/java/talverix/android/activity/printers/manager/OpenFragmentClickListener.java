package talverix.android.activity.printers.manager;

import android.app.FragmentTransaction;
import android.content.DialogInterface;

/**
 * Handles "No" on the replace dialog by showing SavedPrinterListFragment over the whole content area.
 * The back stack entry lets Back return to this list.
 */
class OpenFragmentClickListener implements DialogInterface.OnClickListener {
	final ItemClickListener parent;

	OpenFragmentClickListener(ItemClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SavedPrinterListFragment newFragment = new SavedPrinterListFragment();
		FragmentTransaction transaction = parent.fragment.getFragmentManager().beginTransaction();
		transaction.replace(android.R.id.content, newFragment, SavedPrinterListFragment.CLASS_NAME);
		transaction.addToBackStack(null);
		transaction.commit();
		dialog.cancel();
	}
}
