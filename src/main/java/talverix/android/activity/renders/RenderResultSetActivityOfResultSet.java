/*
 * Opens the result-set viewer for a result set the caller already holds. Before the screen starts,
 * the result set is handed over with pushResultSet on the application object, and onCreate then
 * calls loadResultSet to show it.
 */
package talverix.android.activity.renders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;

public class RenderResultSetActivityOfResultSet extends RenderResultSetActivity
{
	
    public static void launch(Activity activity,ExtendedResultSet rs,String title)
    {
		Intent myIntent = new Intent(activity,RenderResultSetActivityOfResultSet.class);
		myIntent.putExtra("title",title);
		
		mainApplication app = (mainApplication)activity.getApplicationContext();

		app.pushResultSet(rs);
		
		activity.startActivity(myIntent);

		activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }
    
 
    public static void launchForResult(Activity activity,ExtendedResultSet rs,String title,String getcontent_key,String category)
    {
		Intent myIntent = new Intent(activity,RenderResultSetActivityOfResultSet.class);
		myIntent.putExtra("title",title);
		myIntent.putExtra("colorig",getcontent_key);
		myIntent.putExtra("coldest",category);
		
		// for items to pick only
		rs.setInsertAllowed(false);
		rs.setUpdateAllowed(false);
		rs.setDeleteAllowed(false);
		rs.setViewMode(1);
		
		mainApplication app = (mainApplication)activity.getApplicationContext();

		app.pushResultSet(rs);
		
		// Request code 1; the code and intent set by this screen arrive in the caller's
		// onActivityResult.
		activity.startActivityForResult(myIntent,1);
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	loadResultSet();
    }

	@Override
	protected void onActivityResult(int requestCode, int result, Intent saved_intent) 
	{
		// Passes the code and intent of any activity started from here straight on to this
		// screen's caller, then closes, so a choice made deeper down reaches the original
		// launcher.
		super.onActivityResult(requestCode, result, saved_intent);
		
		LogUtils2.logDebug(this,"onActivityResult","result code="+result+" intent="+saved_intent);

		// return to main activity
		setResult(result,saved_intent);
		finish();
	}

}
