package talverix.android.apps;

import android.content.DialogInterface;

/**
 * Confirm button handler for the open cash audit notice shown by CashAuditOpenCheckTwo.
 */
class CashAuditOpenConfirmListenerTwo implements DialogInterface.OnClickListener
{
	final CashAuditOpenCheckTwo owner;
	CashAuditOpenConfirmListenerTwo(CashAuditOpenCheckTwo owner)
	{
		this.owner=owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Nothing to do; the dialog closes itself
	}
}
