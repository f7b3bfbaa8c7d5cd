/*
 * Dialog button handler with an empty body, for a button that needs a listener but takes no
 * action. It keeps the EvalInfoClickListener passed in as owner.
 */
package talverix.android.apps.modules.sfa.question;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener
{
	public NoOpClickListener(EvalInfoClickListener listener)
	{
		this.owner = listener;
	}

	public void onClick(DialogInterface dialog, int which) {}

	final EvalInfoClickListener owner;
}
