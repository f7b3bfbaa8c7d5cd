/*
 * Click handler for the back entry of the family gallery, carrying that entry's colors to
 * FamilyBackTask.
 */
package talverix.android.apps.modules.pos.cart.standardviews;

import android.os.AsyncTask;
import android.view.View;

class FamilyBackClickListener implements View.OnClickListener
{
    final int bgColor;
    final int textColor;
    final FamilyCursorAdapter owner;
    FamilyBackClickListener(FamilyCursorAdapter parent, int bgColor, int textColor)
    {
        this.owner=parent;
        this.bgColor=bgColor;
        this.textColor=textColor;
    }
    /** {@inheritDoc} */
    @Override
    public void onClick(View v)
    {
		// When the adapter's single processing permit is already taken, acquireProcessing shows a
		// toast and the click is ignored.
		if (owner.acquireProcessing())
		{
			new FamilyBackTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
