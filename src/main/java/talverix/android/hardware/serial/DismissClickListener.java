/*
 * Dialog button handler that dismisses the dialog whose button was clicked; it also keeps the
 * owning SerialActivity.
 */
package talverix.android.hardware.serial;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
	final SerialActivity activity;

	DismissClickListener(SerialActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
