/*
 * Click handler that runs the stored menu option's perform on every click, whichever view was
 * clicked.
 */
package talverix.android.apps;

import android.view.View;

class DeferredActionClickListener implements View.OnClickListener
{
	final MainActivityBase.StarCountButton actionSource;
	final MainActivityBase.MenuOption action;
	DeferredActionClickListener(MainActivityBase.StarCountButton actionSource, MainActivityBase.MenuOption action)
	{
		this.actionSource=actionSource;
		this.action=action;
	}

	@Override public void onClick(View v)
	{
		action.perform();
	}
}
