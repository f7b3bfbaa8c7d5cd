/*
 * Dialog button listener whose onClick takes no action, for buttons that need a listener but no
 * behaviour.
 */
package talverix.android.activity.renders;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
	final RenderResultSetActivity activity;

	EmptyDialogClickListener(RenderResultSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
	}
}
