/*
 * Queries the POS item tabs on a background thread and binds them to the activity's navigation
 * drawer. doInBackground runs the content-resolver query ordered by tab_order. onPostExecute then
 * wraps the cursor in the activity's TabCursorAdapter, sets it on drawerList and syncs the drawer
 * toggle.
 */
package talverix.android.apps.modules.pos.cart;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import talverix.android.apps.Constants;

class CartLoaderTask extends AsyncTask<Void,Void,Cursor>
  {
  final NespressoStyleCartActivity activity;
  CartLoaderTask(NespressoStyleCartActivity activity)
    {
    super();
    this.activity=activity;
    }
  @Override
  protected Cursor doInBackground(Void... params)
    {
    return queryTabs(params);
    }
  @Override
  protected void onPostExecute(Cursor result)
    {
    bindCursor(result);
    }
  protected void bindCursor(Cursor cursor)
  	{
  	NespressoStyleCartActivity.TabCursorAdapter adapter=activity.new TabCursorAdapter(activity);
    adapter.changeCursor(cursor);
    activity.drawerList.setAdapter(adapter);
    activity.drawerToggle.syncState();
  	}

  protected Cursor queryTabs(Void... params)
    {
    ContentResolver cr=activity.getContentResolver();
    // Aliasing tab_code as "_id" supplies the _id column that CursorAdapter requires.
    return cr.query(Constants.TABLE_POS_ITEMS_TABS,new String[]{"tab_code _id","tab_order","tab_code","tab_name"},null,null,"tab_order");
    }
  }
