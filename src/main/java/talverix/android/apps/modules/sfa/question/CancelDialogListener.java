/*
 * Dialog button handler that cancels its dialog, keeping the add-EAN confirmation listener passed
 * in as owner.
 */
package talverix.android.apps.modules.sfa.question;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{
	public CancelDialogListener(ConfirmAddEanClickListener listener)
	{
		this.owner = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Using cancel() rather than dismiss() also runs any cancel listener set on the dialog.
		dialog.cancel();
	}

	final ConfirmAddEanClickListener owner;
}
