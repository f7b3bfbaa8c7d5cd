package talverix.android.apps;

import android.content.DialogInterface;

/**
 * Confirm button handler for the open cash audit notice shown by SfaCashAuditOpenCheck.
 */
class SfaCashAuditOpenConfirmListener implements DialogInterface.OnClickListener
{
	final SfaCashAuditOpenCheck owner;
	SfaCashAuditOpenConfirmListener(SfaCashAuditOpenCheck owner)
	{
		this.owner=owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Nothing to do; the dialog closes itself
	}
}
