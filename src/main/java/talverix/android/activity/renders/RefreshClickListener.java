package talverix.android.activity.renders;

import android.content.DialogInterface;
import android.widget.Toast;

import java.sql.SQLException;

/**
 * DialogInterface.OnClickListener.onClick event that reloads the bubbles data.
 */
class RefreshClickListener implements DialogInterface.OnClickListener {
	final RenderChannelBubblesActivity activity;
	final RenderChannelBubblesActivity.AxisSelector target;

	RefreshClickListener(RenderChannelBubblesActivity activity, RenderChannelBubblesActivity.AxisSelector target) {
		this.activity =activity;
		this.target = target;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// A failed reload is printed as a stack trace and reported to the user with a short
		// message shown on the activity.
		try {
			target.applySelection();
		} catch (SQLException e) {
			e.printStackTrace();
			Toast.makeText(activity, "Reload failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
