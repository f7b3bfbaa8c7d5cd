package talverix.android.activity.renders;

import android.content.DialogInterface;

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
		// A failed reload is only printed as a stack trace, and the user sees no message. The
		// activity field is not used.
		try {
			target.applySelection();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
