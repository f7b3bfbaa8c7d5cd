/*
 * Builds a vertical layout with the cart adapter's header view above its list, and fills the list
 * from a cursor over the ticket lines that match the activity's terminal id, ticket series and
 * ticket number. The hosting activity must be a CartCheckOutActivity, since onCreateView casts to
 * it to read the print format's ticket table, series and number. onDestroyView detaches the cursor
 * and drops the adapter.
 */
package talverix.android.apps.modules.pos.cart.checkout;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import talverix.android.apps.Constants;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.CartCheckOutActivity;
import talverix.android.apps.modules.pos.cart.standardviews.StandardStyleCartAdapter;
import talverix.android.apps.sql.SQLBean;

import java.sql.SQLException;

/**
 * Shows the lines of the current ticket.
 */
public class CartItemsFragment extends Fragment
{
	/**
	 * Set only after the adapter is built, so it is not set when the adapter constructor throws
	 * SQLException; cleared again in onDestroyView.
	 */
	private StandardStyleCartAdapter mItems;

	public CartItemsFragment() {
		// Retain this fragment across configuration changes.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final CartCheckOutActivity activity = (CartCheckOutActivity)getActivity();
		final SQLBean cartTable=activity.getPrintFormat().getTicketl();
		final String cartSerie=activity.getPrintFormat().getTicketSerie();
		final int cartNumber=activity.getPrintFormat().getTicketNumber();

		LinearLayout layout = new LinearLayout(activity);

		try {
			StandardStyleCartAdapter items = new StandardStyleCartAdapter(activity,
									cartTable);
			mItems = items;

			// Selection arguments go in the order terminal id, series, number, with the number
			// passed as a string because query arguments are strings.
			items.changeCursor(Constants.getCartItemsCursor(activity.getContentResolver(), cartTable.getUri(),  new String[]{activity.getTerminalId(),cartSerie,String.valueOf(cartNumber)}));

			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(items.getHeaderView());
			// Both -1 values are MATCH_PARENT, so the list fills the width and height below the
			// header.
			layout.addView(items.getListView(),-1,-1);

		} catch (SQLException e) {
			e.printStackTrace();
			// The layout is still returned on failure, so the screen shows no lines rather than
			// failing to create a view.
			LogUtils.showErrorDialog(activity, "onCreateView", e,false);
			}

		
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return layout;
	

	}

	@Override
	public void onDestroyView()
	{
		if (mItems != null) {
			// Passing null detaches the query cursor before the view goes away, and clearing
			// mItems stops the retained instance from holding the adapter after its view is
			// destroyed.
			mItems.changeCursor(null);
			mItems = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}	
	
}
