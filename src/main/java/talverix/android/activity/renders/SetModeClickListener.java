package talverix.android.activity.renders;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener.onClick event for the 'setMode' item.
 * Cancels the dialog and runs edit command 2.
 */
class SetModeClickListener implements DialogInterface.OnClickListener {
	final RenderResultSetActivity activity;

	SetModeClickListener(RenderResultSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		// Runs after the cancel. A runtime exception from the command is not caught here.
		activity.runEditCommand(2);
	}
}
