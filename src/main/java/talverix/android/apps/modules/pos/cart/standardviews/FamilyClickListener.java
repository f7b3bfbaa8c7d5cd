/*
 * Click handler for one family button; it keeps the family's code, description and colors for
 * FamilyNextTask.
 */
package talverix.android.apps.modules.pos.cart.standardviews;

import android.os.AsyncTask;
import android.view.View;

class FamilyClickListener implements View.OnClickListener
{
    final String code;
    final String description;
    final int bgColor;
    final int textColor;
    final FamilyCursorAdapter owner;
    FamilyClickListener(FamilyCursorAdapter parent, int bgColor, String code, String description, int textColor)
    {
        this.owner=parent;
        this.bgColor=bgColor;
        this.code=code;
        this.description=description;
        this.textColor=textColor;
    }
    /** {@inheritDoc} */
    @Override
    public void onClick(View v)
    {
		if (owner.acquireProcessing())
		{
			// The background color is passed as the entry's id, and the adapter later blends its
			// palette toward that id once the entry is on the stack.
			FamilyCursorAdapter.FamilyEntry entry=new FamilyCursorAdapter.FamilyEntry(bgColor,this.code,this.description);
			new FamilyNextTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,entry);
		}
    }
}
