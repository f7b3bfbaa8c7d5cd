/*
 * Negative button handler for the date picker; it closes the dialog and leaves both the field and
 * the question unchanged.
 */
package talverix.android.apps.modules.sfa.question;

import android.content.DialogInterface;

class DatePickerCancelListener implements DialogInterface.OnClickListener
{
	public DatePickerCancelListener(DatePickerClickListener listener)
	{
		this.owner = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

	final DatePickerClickListener owner;
}
