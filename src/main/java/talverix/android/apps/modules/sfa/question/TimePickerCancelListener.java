/*
 * Negative button handler for the time picker; it closes the dialog and leaves both the field and
 * the question unchanged.
 */
package talverix.android.apps.modules.sfa.question;

import android.content.DialogInterface;

class TimePickerCancelListener implements DialogInterface.OnClickListener
{
	public TimePickerCancelListener(TimePickerClickListener listener)
	{
		this.owner = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

	final TimePickerClickListener owner;
}
