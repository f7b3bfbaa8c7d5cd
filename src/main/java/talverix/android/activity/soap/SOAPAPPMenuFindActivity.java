/*
 * Runs a SOAP search for objects that match a text, and lists the matches with their usage counts
 * and rating. start passes the database name under "dbms" and the text under "find". onCreate
 * reads them and calls loadResults at once, which starts the BaseActivity process. run calls
 * findObject and records a thrown exception or a fault in the response through setError.
 * onProcessFinished then either shows that error or wraps the response's result set in
 * ResultAdapter inside a new ListView.
 */
package talverix.android.activity.soap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import talverix.android.activity.BaseActivity;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.soap.SoapServerClient;
import talverix.android.soap.parsers.SqlResponseParser;
import talverix.android.util.device.DeviceInfo;

import java.sql.SQLException;

public class SOAPAPPMenuFindActivity extends BaseActivity {
	
	String dbms;
	ResultAdapter adapter ;
	Activity activity ;
	private String findText ;
	private SqlResponseParser result;
	private mainApplication application;
	
	public static void start (Activity activity, String dbms, String findText) {
		Intent intent = new Intent (activity, SOAPAPPMenuFindActivity.class);
		intent.putExtra ("dbms", dbms);
		intent.putExtra ("find", findText);
		activity.startActivity (intent);
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		application = (mainApplication)getApplicationContext();
		this.activity = this;
		dbms = getIntent().getExtras().getString ("dbms");
		findText = getIntent ().getExtras ().getString ("find");
		// Loading is started from onCreate, so the search runs once per instance and not on every
		// resume.
		loadResults ();
	}

	private void loadResults () {
		getListener ().updateMessage(application.getConnectionInfo(), "Finding " + findText);
		startProcess ();
	}
	
	@Override
	public void run () {
		try {
			result = new SoapServerClient (application, getListener ()).findObject (dbms, findText);
			// A fault in the response is treated like a thrown exception, so onProcessFinished
			// shows it in place of the list.
			if (result.hasFault ()) {
				setError (result.getFault ());
			}
		} catch (Exception e) {
			setError (e);
		} finally {
			endProcess ();
		}
	}
	
	@Override
	public void onProcessFinished () {
		if (getError() != null) {
			LogUtils2.showError (SOAPAPPMenuFindActivity.this, "SOAPAPPMenuFindActivity", getError(), true);
		} else {
			// Building the adapter reads the row count for the title, so a failure there is shown
			// through the same error dialog.
			try {
				adapter = new ResultAdapter (application, result.getResult());
				ListView listView = new ListView (this);
				listView.setAdapter (adapter);
				listView.setOnItemClickListener (new FindResultClickListener (this));
				setContentView (listView);
			} catch (Exception e) {
				LogUtils2.showError (this, "SOAPAPPMenuFindActivity", e, true);
			}
		}
	}
	
	class ResultAdapter extends BaseAdapter {
	
		ExtendedResultSet rows ;

		/**
		 * Also stores the application on the outer activity and sets the title from the row count:
		 * 3 rows for "cust" give Found 3 items(s) like 'cust'.
		 */
		ResultAdapter (mainApplication application, ExtendedResultSet result) {
			SOAPAPPMenuFindActivity.this.application = application;
			this.rows = result;
			activity.setTitle ("Found " + rows.getRowCount() + " items(s) like '" + findText + "'");
		}
		
		@Override
		public boolean isEmpty () {
			// Always reports not empty, even when getCount is 0.
			return false;
		}

		@Override
		public int getCount () {
			return rows != null ? rows.getRowCount () : 0;
		}

		@Override
		public Object getItem (int position) {
			try {
				// Result set rows are 1-based, so list position 0 moves the cursor to row 1; on
				// any failure the exception text is returned as the item.
				rows.absolute (position + 1);
				return rows.getString ("code");
			} catch (Exception e) {
				return e.toString();
			}
		}

		@Override
		public long getItemId (int position) {
			return position;
		}

		@Override
		public int getItemViewType (int position) {
			return 1;
		}

		@Override
		public View getView (final int position, View convertView,
				ViewGroup parent) {
			// Return a LinearLayout with the item name, its counters and its rating
			LinearLayout resultView = new LinearLayout (SOAPAPPMenuFindActivity.this.activity);
			// A new layout is built on every call, whatever convertView holds, and the shared
			// cursor is moved to this row before any column is read.
			try {
				rows.absolute (position + 1);
				final TextView textView = new TextView (SOAPAPPMenuFindActivity.this.activity);
				textView.setPadding (5, 5, 1, 1);
				textView.setTypeface (Typeface.create (Typeface.SANS_SERIF, Typeface.NORMAL));
				textView.setTextColor (Color.WHITE);
				textView.setText (rows.getString ("name") + "  (" + rows.getString ("code") + ")");

				int user_ranking = rows.getInt ("user_ranking");
				int user_count = rows.getInt ("user_count");
				int global_count = rows.getInt ("global_count");
				
				TextView countView = new TextView (SOAPAPPMenuFindActivity.this.activity);
				countView.setPadding (5, 5, 1, 1);
				// The count text is drawn at 80% of the default size, e.g. 20px becomes 16px after
				// the cast to int.
				countView.setTextSize (TypedValue.COMPLEX_UNIT_PX, (int)(countView.getTextSize() * 0.8));
				countView.setText ("(" + user_count + "/" + global_count + ")");
				RatingBar rateView = new RatingBar (SOAPAPPMenuFindActivity.this.activity, null, android.R.attr.ratingBarStyleSmall);
				rateView.setMax (5);
				rateView.setNumStars (5);
				rateView.setPadding (5, 5, 5, 5);
				// user_ranking is shown as stars out of five.
				rateView.setRating (user_ranking);
				
				LinearLayout rightLayout = new LinearLayout (SOAPAPPMenuFindActivity.this.activity);
				rightLayout.setGravity (Gravity.RIGHT);
				rightLayout.setOrientation (LinearLayout.HORIZONTAL);
				rightLayout.addView (countView);
				rightLayout.addView (rateView);
				// In landscape the name takes all spare width (width 0, weight 1), with counts and
				// stars on its right; in portrait the two parts are stacked.
				if (DeviceInfo.isLandscape (getWindowManager())) {
					resultView.setOrientation (LinearLayout.HORIZONTAL);
					resultView.addView (textView, new LinearLayout.LayoutParams (0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
					resultView.addView (rightLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				} else {
					resultView.setOrientation (LinearLayout.VERTICAL);
					resultView.addView (textView);
					resultView.addView (rightLayout);
				}
			} catch (Exception e) {
				// On error the row is logged, and whatever was added to the layout so far is
				// returned, which may be an empty row.
				LogUtils2.log ("E", this, "getView", "error", e);
			}
			return resultView;
		}

	}

}
