/*
 * Builds the cart screen as one vertical LinearLayout. From top to bottom, it stacks the ticket
 * header view when requested, the barcode input, the cart header row and the cart list, which
 * fills the remaining height. The request flag travels in the fragment arguments under is_barcode,
 * set by newInstance, so it survives re-creation of the fragment.
 */
package talverix.android.apps.modules.pos.cart.standardviews;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import talverix.android.apps.modules.pos.cart.StandardStyleCartActivity;

public class CartFragment extends Fragment
{
    public static CartFragment newInstance(boolean showHeader)
    {
        Bundle args = new Bundle();
        args.putBoolean("is_barcode",showHeader);
        CartFragment fragment = new CartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // our parent activity, must be of this type mode.
        StandardStyleCartActivity activity=(StandardStyleCartActivity)this.getActivity();
        // The host activity is cast to StandardStyleCartActivity, so any other host throws
        // ClassCastException; its cart adapter supplies the header row and the list view added
        // below.
        StandardStyleCartAdapter adapter=activity.getCartAdapter();

        // we use a linearlayout.
        LinearLayout lLayout=new LinearLayout(this.getActivity());
        lLayout.setOrientation(LinearLayout.VERTICAL);

        // add the ticket header view when requested.
        if (this.getArguments().getBoolean("is_barcode"))
        {
            View headerView = activity.getTicketObject().detachHeaderView();
            lLayout.addView(headerView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        lLayout.addView(activity.getBarcodeInputView(),LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // cart header row and listview

        lLayout.addView(adapter.getHeaderView(),LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT height on the last child lets the list take all the space left by the rows
        // above it.
        lLayout.addView(adapter.getListView(),LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);

        lLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

        return lLayout;
    }
}
