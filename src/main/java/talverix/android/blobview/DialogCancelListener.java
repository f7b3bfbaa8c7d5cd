/*
 * Cancels the dialog whose button was pressed; TrimmedTextView uses it as the OK action of its
 * full-text dialog.
 */
package talverix.android.blobview;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener
{
	final TrimmedTextView owner;

	DialogCancelListener(TrimmedTextView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
