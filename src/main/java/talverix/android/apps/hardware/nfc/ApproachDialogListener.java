/*
 * Handles a dialog button press by dismissing that dialog, raising the activity's approaching flag
 * and showing a new dialog that asks for an NFC tag. That dialog's Cancel button lowers the flag
 * again.
 */
package talverix.android.apps.hardware.nfc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.ImageView;

import talverix.android.apps.R;

class ApproachDialogListener implements OnClickListener {
	final TagWriterActivity activity;
	ApproachDialogListener(TagWriterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.approaching = true;
		final ImageView view = new ImageView(activity);
		view.setBackgroundResource(R.drawable.bg_nfc_background);

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle("Approach a NFC Tag");
		alert.setView(view);
		alert.setNegativeButton("Cancel", new CancelApproachListener(this));
		// Kept on the activity rather than in a local, so the activity holds a handle to the open
		// dialog.
		activity.approachDialog = alert.create();
		activity.approachDialog.show();		
	}
	
}
