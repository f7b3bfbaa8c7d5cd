package talverix.android.apps.modules.pos.cart.checkout;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import talverix.android.apps.modules.pos.cart.CartCheckOutActivity;
import talverix.android.apps.print.FormaterBuffers;
import talverix.android.apps.widget.AutoFitTextView;

/**
 * Shows the print buffers of the checkout as monospaced text.
 */
public class PrintPreviewFragment extends Fragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The checkout tab passes the buffers in the arguments under "print_holder"; without
		// arguments (re-print) they come from the hosting activity, which must be a
		// CartCheckOutActivity or the cast throws.
		FormaterBuffers print = null;
		
		final CartCheckOutActivity activity = (CartCheckOutActivity)getActivity();
		if (getArguments() != null)
		{
			print = getArguments().getParcelable("print_holder");

		} else
			print = activity.getPrintHolder();
		
		{

			TextView text = new AutoFitTextView(getActivity());
			text.setPadding(0, 0, 0, 0);
			// A monospaced face keeps the text columns of the print buffers aligned.
			text.setTypeface(android.graphics.Typeface.MONOSPACE);

			text.setText(print.getAsText().toString());	
			
			LinearLayout layout = new LinearLayout(getActivity());
			layout.setGravity(Gravity.CENTER);
			layout.addView(text);
			
			// The scroll view fills its parent and shows the text centred on black.
			ScrollView scroll = new ScrollView(getActivity());
			scroll.setBackgroundColor(Color.BLACK);
			scroll.addView(layout);
			scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));	
			return scroll;
		} 

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}	

}
