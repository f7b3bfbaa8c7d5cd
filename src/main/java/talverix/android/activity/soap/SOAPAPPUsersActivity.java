/*
 * Fetches the user list over SOAP on a background process and shows it as a list with one row per
 * user. onCreate calls loadUsers, which starts the process. run then stores either the response or
 * an error, and its endProcess leads to onProcessFinished. There the error is shown, or a ListView
 * is built on a UserAdapter over the result set. The adapter has no copy of the rows: each
 * accessor moves the shared cursor to the wanted row before reading, and each row view also looks
 * up a street address from that row's coordinates.
 */
package talverix.android.activity.soap;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import talverix.android.activity.BaseActivity;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.soap.SoapServerClient;
import talverix.android.soap.parsers.SqlResponseParser;

import java.sql.SQLException;
import java.util.List;

public class SOAPAPPUsersActivity extends BaseActivity
{
	mainApplication		app;
	Activity	activity;
	UserAdapter	adapter;
	/**
	 * Written by run on the background process and read by onProcessFinished after endProcess; it
	 * stays null if client.getUsers throws.
	 */
	private SqlResponseParser response;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The application context is cast to the app's own Application subclass, which supplies
		// the connection info for the progress message and is handed to the SOAP client.
		this.app = (mainApplication)this.getApplicationContext();
		this.activity = this;
		loadUsers();
	}
	
	private void loadUsers()
	{
		// run() performs the request once this process starts. onProcessFinished then renders the
		// result after endProcess.
		getListener().updateMessage(this.app.getConnectionInfo(), "Getting users");
		startProcess();
	}

	@Override
	public void run()
	{
		try
		{
			final SoapServerClient client = new SoapServerClient(this.app, getListener());
			this.response = client.getUsers();
			// A SOAP fault is stored as the error instead of being thrown, so onProcessFinished
			// shows it in place of the list.
			if (this.response.hasFault())
			{
				setError(this.response.getFault());
			}
		}
		catch (Exception e)
		{
			setError(e);
		}
		finally
		{
			// In finally so the process ends, and onProcessFinished is reached, on success, on
			// fault and on exception.
			endProcess();
		}
	}

	@Override
	public void onProcessFinished()
	{
		// An error from run, whether a fault or an exception, takes precedence, so the list is
		// built only when the request succeeded.
		if (getError() != null) {
			LogUtils2.showError(this, "end", getError(), true);
		} else {
			try {
				// getResult and the adapter constructor, which reads the row count to set the
				// title, may throw SQLException; it is caught below and shown instead of the list.
				this.adapter = new UserAdapter(this.app, this.response.getResult());
				ListView rv = new ListView(this);
				rv.setAdapter(this.adapter);
				rv.setOnItemClickListener(new UsersItemClickListener(this));
				setContentView(rv);
			} catch (java.sql.SQLException e) {
				LogUtils2.showError(this, "SOAPAPPUsersActivity", e, true);
			}
		}
	}
	
	/**
	 * Asks Geocoder for at most one address and joins all its lines, each preceded by a space,
	 * with null lines taken as empty; lines "A" and "B" give " A B". It returns "" when nothing is
	 * found or when any exception is raised, which is logged.
	 */
	private String getAddressFromLocation(double __lat, double __long)
	{
		Geocoder geocoder = new Geocoder(this);
		try
		{
			List<Address> addresses = geocoder.getFromLocation(__lat, __long, 1);	
			if (addresses.size() > 0)
			{
				String address = "";
				// getMaxAddressLineIndex() is the index of the last line, so it is included
				for (int i=0; i<= addresses.get(0).getMaxAddressLineIndex(); i++)
					address += " " + ((addresses.get(0).getAddressLine(i)==null ? "" : addresses.get(0).getAddressLine(i)));
				return address;
			}
		}
		catch(Exception ex)
		{
			LogUtils2.log("E", this, "__getDirectionFromLocation", "error", ex);
		}
		return "";
	}
	
	/**
	 * Serves rows straight from the result set. Position p maps to row p + 1 because absolute is
	 * 1-based, and every getter repositions the cursor first, so calls may come in any order.
	 */
	class UserAdapter implements ListAdapter 
	{
		ExtendedResultSet	cursor;		

		UserAdapter(mainApplication __app, talverix.android.jdbc.data.ExtendedResultSet resultSet) throws SQLException
		{
			SOAPAPPUsersActivity.this.app = __app;
			this.cursor = resultSet;
			// The title uses the full row count; 3 rows give "Found 3 users(s)".
			int total = cursor.getRowCount();
			SOAPAPPUsersActivity.this.activity.setTitle("Found " + total + " users(s)");
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public int getCount() {
			// A null cursor counts as zero rows.
			return this.cursor != null ? this.cursor.getRowCount() : 0;
		}

		@Override
		public Object getItem(int __position) {
			// Returns the "code" column, or null when positioning or reading fails.
			String name = null;
			try
			{
				this.cursor.absolute(__position + 1);
				name = this.cursor.getString("code");
			} catch (Exception ex) {
			}
			return name;
		}
		
		public double getLatitude(int __position) {
			// Yields 0.0 when the row or column can't be read, which looks the same as a real
			// coordinate of 0.0; getLongitude below behaves the same way.
			double result = 0.0;
			try
			{
				this.cursor.absolute(__position + 1);
				result = this.cursor.getDouble("user_latitude");
			} catch (Exception ex) {}
			return result;
		}
		
		public double getLongitude(int __position) {
			double result = 0.0;
			try
			{
				this.cursor.absolute(__position + 1);
				result = this.cursor.getDouble("user_longitude");
			} catch (Exception ex) {}
			return result;
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position.
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// convertView is not reused, so a new row is built on each call. If any step fails the
			// error is logged and an empty TableLayout is returned, so the list still gets a view.
			TableLayout tableContainer = new TableLayout(SOAPAPPUsersActivity.this.activity);
			try 
			{
				this.cursor.absolute(position + 1);
				TableRow tableHeader = new TableRow(SOAPAPPUsersActivity.this.activity);
				
				ImageView imgView = new ImageView(SOAPAPPUsersActivity.this.activity);
				byte[] photo = this.cursor.getBytes("user_photo");					
				// A row without photo bytes shows the placeholder drawable.
				if (photo!=null)
					imgView.setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
				else
					imgView.setImageResource(R.drawable.not_image);
				
				imgView.setPadding(10, 1, 1, 1);
				// The photo column is 15% of the display width, truncated; a 1080 px wide display
				// gives 162 px.
				tableHeader.addView(imgView, (int)(getWindowManager().getDefaultDisplay().getWidth()*0.15), TableRow.LayoutParams.FILL_PARENT);	
				
				LinearLayout tableDetailContainer = new LinearLayout(SOAPAPPUsersActivity.this.activity);
				tableDetailContainer.setOrientation(LinearLayout.VERTICAL);
							
				LinearLayout tableDetail = new LinearLayout(SOAPAPPUsersActivity.this.activity);
				tableDetail.setOrientation(LinearLayout.HORIZONTAL);
				TextView userName = new TextView(SOAPAPPUsersActivity.this.activity);
				userName.setPadding(10, 1, 1, 1);
				userName.setTextColor(Color.WHITE);
				userName.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
				// A factor of 1.0 keeps the default size. The lines below use 0.8, so a 20 px
				// default becomes 16 px after the int cast.
				userName.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (int)(userName.getTextSize() * 1.0));				
				userName.setText(this.cursor.getString("user_name") + " (" + this.cursor.getString("user_code") + ")");
				tableDetail.addView(userName);
				tableDetailContainer.addView(tableDetail);
				
				tableDetail = new LinearLayout(SOAPAPPUsersActivity.this.activity);
				tableDetail.setOrientation(LinearLayout.HORIZONTAL);
				TextView location = new TextView(SOAPAPPUsersActivity.this.activity);
				location.setPadding(10, 1, 1, 1);
				location.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
				location.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (int)(location.getTextSize() * 0.8));
				location.setText("Last position (" + this.cursor.getDouble("user_latitude") + "," + this.cursor.getDouble("user_longitude") + ")");
				tableDetail.addView(location);
				tableDetailContainer.addView(tableDetail);
				
				tableDetail = new LinearLayout(SOAPAPPUsersActivity.this.activity);
				tableDetail.setOrientation(LinearLayout.HORIZONTAL);
				TextView direction = new TextView(SOAPAPPUsersActivity.this.activity);
				direction.setPadding(10, 1, 1, 1);
				direction.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
				direction.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (int)(direction.getTextSize() * 0.8));		
				// The address is looked up again each time the row is built, from the same
				// coordinates shown on the line above.
				direction.setText("Direction: " + getAddressFromLocation(this.cursor.getDouble("user_latitude"),this.cursor.getDouble("user_longitude")));
				tableDetail.addView(direction);
				tableDetailContainer.addView(tableDetail);
				
				tableDetail = new LinearLayout(SOAPAPPUsersActivity.this.activity);
				tableDetail.setOrientation(LinearLayout.HORIZONTAL);
				TextView mail = new TextView(SOAPAPPUsersActivity.this.activity);
				mail.setPadding(10, 1, 1, 1);
				mail.setTypeface(Typeface.create("New Times Roman", Typeface.ITALIC));
				mail.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (int)(mail.getTextSize() * 0.8));		
				mail.setText(this.cursor.getString("user_mail"));
				tableDetail.addView(mail);
				tableDetailContainer.addView(tableDetail);
				
				tableHeader.addView(tableDetailContainer);
				tableContainer.addView(tableHeader);
				
			} catch (Exception ex) {
				LogUtils2.log("E", this, "getView", "error", ex);
			}
			return tableContainer;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
				
	}

}
