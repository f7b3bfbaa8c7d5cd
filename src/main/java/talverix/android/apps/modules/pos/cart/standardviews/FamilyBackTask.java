/*
 * Steps the family gallery up one level off the UI thread, then shows the parent level and
 * refreshes the article list. The processing permit taken by the click is held for the task's
 * whole life and released at the end of onResult, also after an error.
 */
package talverix.android.apps.modules.pos.cart.standardviews;

import android.database.Cursor;
import android.os.AsyncTask;

import talverix.android.apps.log.LogUtils;

class FamilyBackTask extends AsyncTask<Void,Void,Cursor>
{
	private Exception error;
	final FamilyBackClickListener listener;
	FamilyBackTask(FamilyBackClickListener listener)
	{
		super();
		this.listener=listener;
	}
	@Override
	final protected Cursor doInBackground(Void ... params)
	{
		return loadPreviousFamily(params);
	}
	@Override
	final protected void onPostExecute(Cursor family_cursor)
	{
		onResult(family_cursor);
	}

    /**
     * steps back one family level and queries the families of that level.
     */
	protected Cursor loadPreviousFamily(Void ... params)
    {
        Cursor adapterCursor=null;
		try
		{
            // Level and stack are updated before the query, so queryFamilies gets the new level
            // and the new stack top as the father, or null once the root is reached.
            listener.owner.familyLevel--;
            listener.owner.familyStack.pop();
            adapterCursor=listener.owner.queryFamilies(listener.owner.familyLevel,listener.owner.familyStack.size()>0?(FamilyCursorAdapter.FamilyEntry) listener.owner.familyStack.peek():null);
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
			LogUtils.showErrorDialog(listener.owner.activity,"handling family back",error,false);
		}
		else
		{
			listener.owner.changeCursor(adapterCursor);

            // Above the root, articles of the new current family are listed by code prefix when
            // the activity asks for it; otherwise the article adapter is reset.
            if (listener.owner.familyLevel>0 && listener.owner.activity.showArticlesMatchOnFamilyMatch())
            {
                // load the articles having family.
                listener.owner.callback.setArticlesOfFamily(((FamilyCursorAdapter.FamilyEntry) listener.owner.familyStack.peek()).getFamilyCode(), listener.bgColor, listener.textColor,true);
            }
            else
            {
                // article reset.
                listener.owner.callback.reset();
            }
        }

		listener.owner.releaseProcessing();
	}
}
