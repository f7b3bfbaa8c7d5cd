/*
 * Cancel listener for result-set activity dialogs. Its onCancel does nothing, so cancelling the
 * dialog starts no further action.
 */
package talverix.android.activity.renders;

import android.content.DialogInterface;

/**
 * DialogInterface.OnCancelListener.onCancel() event that ignores the
 * cancellation.
 */
class CancelListener implements DialogInterface.OnCancelListener {
	final RenderResultSetActivity activity;

	CancelListener(RenderResultSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
