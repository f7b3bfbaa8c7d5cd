/*
 * A list fragment that shows the cart adapter supplied by its host activity, attaching it once the
 * activity exists and detaching it when the view is destroyed.
 */
package talverix.android.apps.modules.pos.cart.standardviews;

import android.app.ListFragment;
import android.graphics.Color;
import android.os.Bundle;

import talverix.android.apps.modules.pos.cart.StandardStyleCartActivity;

/**
 * List fragment that shows the adapter provided by the hosting StandardStyleCartActivity.
 */
public class StandardStyleCartFragment extends ListFragment {

	public static StandardStyleCartFragment newInstance() {
		return new StandardStyleCartFragment();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		setListAdapter(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This cast throws if the fragment is hosted by any other activity type.
		StandardStyleCartActivity csca = (StandardStyleCartActivity) getActivity();

		getListView().setDivider(null);
		getListView().setCacheColorHint(Color.TRANSPARENT);

		setListAdapter(csca.getGartfamiAdapter());
	}
}
