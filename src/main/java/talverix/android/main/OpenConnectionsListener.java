/*
 * Button handler that opens the connections screen from the fragment's activity with a push-left
 * transition. Because it uses startActivityForResult with request code 1, the result goes back to
 * that hosting activity.
 */
package talverix.android.main;

import android.content.Intent;
import android.view.View;

import talverix.android.activity.connections.ConnectionsActivity;
import talverix.android.market.R;

class OpenConnectionsListener implements View.OnClickListener {
	final ErrorFragment fragment;
	
	OpenConnectionsListener(ErrorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.getActivity().startActivityForResult(new Intent(fragment.getActivity(),
				ConnectionsActivity.class),
				1);
		fragment.getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}

}
