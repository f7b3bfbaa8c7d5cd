package talverix.android.apps;

import android.content.DialogInterface;

/**
 * Confirm button handler for the open cash audit notice shown by CashAuditOpenCheck.
 */
class CashAuditOpenConfirmListener implements DialogInterface.OnClickListener
{
	final CashAuditOpenCheck owner;
	CashAuditOpenConfirmListener(CashAuditOpenCheck owner)
	{
		this.owner=owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Nothing to do; the dialog closes itself
	}
}
