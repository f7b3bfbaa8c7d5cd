/*
 * Opens the subfamilies of a clicked family off the UI thread. Back on the UI thread, it either
 * descends into them or, for a family without subfamilies, lists its articles. The processing
 * permit taken by the click is released at the end of onResult in every branch.
 */
package talverix.android.apps.modules.pos.cart.standardviews;

import android.database.Cursor;
import android.os.AsyncTask;

import talverix.android.apps.log.LogUtils;

class FamilyNextTask extends AsyncTask<FamilyCursorAdapter.FamilyEntry,Void,Cursor>
{
	private Exception error;
	final FamilyClickListener owner;
	private FamilyCursorAdapter.FamilyEntry entry;
	FamilyNextTask(FamilyClickListener owner)
	{
		super();
		this.owner=owner;
	}
	@Override
	final protected Cursor doInBackground(FamilyCursorAdapter.FamilyEntry ... params)
	{
		return loadNextFamily(params);
	}
	@Override
	final protected void onPostExecute(Cursor family_cursor)
	{
		onResult(family_cursor);
	}

    /**
     * queries the subfamilies of the selected family on the next level.
     */
	protected Cursor loadNextFamily(FamilyCursorAdapter.FamilyEntry ... params)
    {
        Cursor adapterCursor=null;
		entry=params[0];
		try
		{
			// Queries one level below the current one, restricted to codes beginning with the
			// clicked family's code.
			adapterCursor=owner.owner.queryFamilies(owner.owner.familyLevel+1,entry);
		}
		catch (Exception err)
		{
			adapterCursor=null;
			error=err;
		}

		return adapterCursor;
	}
	/** in UI Thread, when the family query did complete. */
	protected void onResult(Cursor adapterCursor)
	{
		if (error!=null)
		{
			LogUtils.showErrorDialog(owner.owner.activity,"handling family next",error,false);
		}
		else if (adapterCursor.getCount()>(owner.owner.familyLevel>0?1:0)) // only go deeper when the family has subfamilies.
        {
            // we are making more levels in there
            if (owner.owner.familyLevel < owner.owner.familyStepSizes.length)
            {
                // The stack and level grow only while levels remain in familyStepSizes; the query
                // result is shown either way.
                owner.owner.familyStack.push(entry);
                owner.owner.familyLevel++;
            }
            owner.owner.changeCursor(adapterCursor);
            // When the activity asks for it, articles under the new family are listed by prefix;
            // otherwise the article list is emptied.
            if (owner.owner.activity.showArticlesMatchOnFamilyMatch())
            {
                owner.owner.callback.setArticlesOfFamily(entry.familyCode,owner.bgColor, owner.textColor, true);
            }
            else
            {
                owner.owner.callback.clearCursor();
            }
        }
        else
		{
			// Reached when the result holds no subfamily rows. Above the root, the first row is
			// the back entry, so at level 1 a count of 1 means only that back row. The family's
			// articles are then listed by exact code, and the unused cursor is closed.
			owner.owner.callback.setArticlesOfFamily(entry.familyCode,owner.bgColor, owner.textColor,false);
			adapterCursor.close();
		}
		owner.owner.releaseProcessing();
	}
}
