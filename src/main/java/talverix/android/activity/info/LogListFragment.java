/*
 * Lists stored log entries and offers three menu actions: reload the list, mail an HTML report of
 * the entries, and delete all entries. The list adapter is built once the activity exists, and its
 * cursor is closed when the fragment is destroyed. Export and delete run as AsyncTasks that show a
 * modal progress dialog in onPreExecute and dismiss it when they finish. The export task reads the
 * adapter's current cursor in the background. The delete task requeries the adapter afterwards so
 * the list shows the emptied table.
 */
package talverix.android.activity.info;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CursorAdapter;

import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.mail.MailUtils;
import talverix.android.mainApplication;
import talverix.android.market.R;

import java.sql.SQLException;
import java.sql.Timestamp;

public class LogListFragment extends ListFragment {


	/**
	 * Stays null when newLogAdapter throws. setHasOptionsMenu comes after that call, so in that
	 * case no menu is added either.
	 */
	private CursorAdapter logAdapter;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try {
			logAdapter = LogUtils2.newLogAdapter(getActivity());
			setHasOptionsMenu(true);
			setListAdapter(logAdapter);
		} catch (Exception e) {
			LogUtils2.showError(getActivity(), "onActivityCreated", e, true);
		}
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (logAdapter!=null)
			try {
				// Closes the adapter's current cursor, then detaches the adapter. A failure here
				// is only printed, so destruction continues.
				logAdapter.getCursor().close();
				setListAdapter(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        
    	// Ids 1, 2 and 3 must match the cases in onOptionsItemSelected.
    	MenuItem reloadMenuItem = menu.add(Menu.NONE, 1, 0, R.string.menu_logs_reload).setIcon(R.drawable.ic_menu_logs_refresh2);
    	MenuItem mailtoMenuItem = menu.add(Menu.NONE, 2, 0, R.string.menu_logs_mailto).setIcon(R.drawable.ic_menu_logs_mailto2);
    	MenuItem deleteMenuItem = menu.add(Menu.NONE, 3, 0, R.string.menu_logs_delete).setIcon(R.drawable.ic_menu_logs_delete2);

    	// Only reload asks for room in the action bar. Mail and delete carry WITH_TEXT alone, so
    	// they stay in the overflow menu.
    	reloadMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |   MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	mailtoMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	deleteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       
    	try {
    		switch (item.getItemId()) {
    		case 1:
    			// Reruns the adapter's query with an empty constraint on the calling thread.
    			// changeCursor swaps in the new cursor and closes the old one.
    			logAdapter.changeCursor(logAdapter.runQueryOnBackgroundThread(""));
    			break;
    		case 2:
    			new ExportLogsTask().execute(logAdapter.getCursor());
    			break;
    		case 3:
    			new ClearLogsTask().execute(logAdapter.getCursor());
    			break;
    		}
    	} catch (Exception e) {
    		LogUtils2.showError(getActivity(), "handling option " + item.getItemId(), e, false);
    	}
        
    	// Returns false even for handled items. Any exception from the actions, including one from
    	// a null adapter, is shown rather than rethrown.
    	return false;
    }


    
    private class ClearLogsTask extends AsyncTask<Cursor, Integer, Integer> {


    	private ProgressDialog progressDialog;
    	
    	@Override
    	protected Integer doInBackground(Cursor... params) {
			return deleteLogs(params);
    	}
    	
    	
    	@Override
    	protected void onPostExecute(Integer result) {
    		finishDelete(result);
    	}
    	
    	
    	@Override
    	protected void onProgressUpdate(Integer... values) {
    		onDeleteProgress(values);
    	}
    	
    	
    	@Override
    	protected void onPreExecute() {
    		progressDialog = new ProgressDialog(getActivity());
    		progressDialog.setMessage("Deleting logs");
    		progressDialog.setTitle(R.string.message_wait);
    		progressDialog.setCancelable(false);
    		progressDialog.show();
    	}
    	

    	
    	
    	
    	/**
    	 * Empties the whole table with one statement. A failure is only printed, so finishDelete
    	 * still dismisses the dialog and requeries.
    	 */
    	protected Integer deleteLogs(Cursor... params) {
    		int numDeleted = 0;
    		try {
    			DatabaseManager.getUserInstance(getActivity())
    			    .execSql("DELETE FROM wic_logs");
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return numDeleted;
    	}
    	
    	
    	protected void onDeleteProgress(Integer... values) {
    	}

    	
    	protected void finishDelete(Integer result) {
    		progressDialog.dismiss();
    		// Requeries so the list reflects the table after the delete, and notifyDataSetChanged
    		// redraws it.
    		logAdapter.changeCursor(logAdapter.runQueryOnBackgroundThread(""));
    		logAdapter.notifyDataSetChanged();
		}
    	

    }

    
    private class ExportLogsTask extends AsyncTask<Cursor, Integer, Intent> {


    	private ProgressDialog progressDialog;
    	/**
    	 * Holds any exception from buildReport so that sendReport, on the main thread, can show it
    	 * instead of sending.
    	 */
    	private Exception error = null;
    	
    	@Override
    	protected Intent doInBackground(Cursor... params) {
			return buildReport(params);
    	}
    	
    	
    	@Override
    	protected void onPostExecute(Intent result) {
    		sendReport(result);
    	}
    	
    	
    	@Override
    	protected void onProgressUpdate(Integer... values) {
    		updateProgress(values);
    	}
    	

    	
    	@Override
    	protected void onPreExecute() {
    		progressDialog = new ProgressDialog(getActivity());
    		progressDialog.setMessage("Preparing log file");
    		progressDialog.setTitle(R.string.message_wait);
    		// The horizontal style gives a determinate bar, whose maximum buildReport sets to the
    		// row count.
    		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    		progressDialog.setCancelable(false);
    		progressDialog.setProgress(0);
    		progressDialog.show();
    	}
    	

    	
    	
    	protected Intent buildReport(Cursor... params) {
    		Intent result = null;
    		try {
    			final Cursor cursor = params[0];
    			final mainApplication application = (mainApplication)getActivity().getApplication();
    			// The maximum is the row count, while publishProgress sends the 0-based position.
    			// With 10 rows, the bar therefore ends at 9 of 10.
    			progressDialog.setMax(cursor.getCount());
    			final StringBuilder builder = new StringBuilder();
    			
    			builder.append("<HTML>\n");
    			builder.append("<BODY>\n");
    			
    			builder.append("<PRE  style='font-size:14px;'>");
    			builder.append(application.getSettings().getSystemInfo());
    			builder.append("</PRE>");
    			
    			builder.append("<TABLE BORDER='1' CELLPADDING='0' CELLSPACING='0' style='font-family: courier; font-size:14px;'>\n");

    			builder.append("<CAPTION>Log activity report</CAPTION>\n");

    			builder.append("<TR>\n");
    			builder.append("<TD>Date</TD>\n");
    			builder.append("<TD>App</TD>\n");
    			builder.append("<TD>Class</TD>\n");
    			builder.append("<TD>Method</TD>\n");
    			builder.append("<TD>Message</TD>\n");
    			builder.append("</TR>\n");
    			
    			String tabColor = null;
    			// position before the first row so the loop visits every row
    			cursor.moveToPosition(-1);
    			while (cursor.moveToNext()) {
    				builder.append("<TR>\n");
    				String type = cursor.getString(cursor.getColumnIndexOrThrow("log_type"));
    				tabColor = "<TD BGCOLOR='"+(type.equals("D")?"#064e06":type.equals("W")?"#F74902":type.equals("E")?"#e61414":type.equals("I")?"#5A5B51":"#CCCCCC") + "'><FONT COLOR='#FFFFFF'>";
    				// java.sql.Timestamp prints both the date and the time of day, so entries from
    				// different days can be told apart.
    				builder.append(tabColor + new Timestamp(cursor.getLong(cursor.getColumnIndexOrThrow("log_date"))) + "</FONT></TD>\n");
    				builder.append("<TD>" + cursor.getString(cursor.getColumnIndexOrThrow("log_app")) + "</TD>\n");
    				builder.append("<TD>" + cursor.getString(cursor.getColumnIndexOrThrow("log_class")) + "</TD>\n");
    				builder.append("<TD>" + cursor.getString(cursor.getColumnIndexOrThrow("log_method")) + "</TD>\n");
    				builder.append("<TD>" + cursor.getString(cursor.getColumnIndexOrThrow("log_message")) + "</TD>\n");
    				builder.append("</TR>\n");
    				// Sent once per row. updateProgress applies it to the dialog on the main
    				// thread.
    				publishProgress(cursor.getPosition());
    			}
    			builder.append("</BODY>\n");
    			builder.append("</HTML>\n");
    			
				// Hands the finished HTML to MailUtils, which builds the mail intent titled Log
				// activity.
				result = MailUtils.buildMailIntent(getActivity(), builder.toString(), null, "Log activity");
			} catch (Exception e) {
				error = e;
			}
    		return result;
    	}

    	
    	protected void updateProgress(Integer... values) {
    		progressDialog.setProgress(values[0]);
    	}

    	
    	/**
    	 * Dismisses the dialog first in every case. It then either shows the stored error or, when
    	 * an intent was built, opens the chooser, showing any chooser failure instead of throwing
    	 * it.
    	 */
    	protected void sendReport(Intent result) {
    		
    		progressDialog.dismiss();
    		
    		if (error!=null) {
    			LogUtils2.showError(getActivity(),"sendMail", error, false);
    		} else if (result!=null) {
    			
    			try {
    			   MailUtils.startChooser(getActivity(), result, true);
    			} catch (Exception e) {
    				LogUtils2.showError(getActivity(),"Could not email log", e, false);
    			}
    			
    		}
		}
    	

    }


	

}
