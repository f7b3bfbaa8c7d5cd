/*
 * Lists rows from a content URI with two named columns and returns the tapped row to the caller.
 * onCreate reads the URI, exactly two column names and optional title, selection, arguments and
 * sort order from the intent extras, queries them into a managed cursor and binds it to a
 * SimpleCursorAdapter. onListItemClick sends back the table name, the first column's value as id
 * and the second's as name with RESULT_OK. Setup failures are reported through an error dialog.
 */
package talverix.android.apps.sql;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.log.LogUtils;

/**
 * Shows filtered rows of the provided table
 */
public class SQLListActivity extends ListActivity {

	/**
	 * Sent back unchanged in the result intent.
	 */
	private String m_tabname;
	/**
	 * Chooses the one- or two-line row layout and which cursor index is returned as the name.
	 */
	private boolean m_single;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.table_list);

		String title=getIntent().getExtras().getString("title");
		String tabname=getIntent().getExtras().getString("tabname");
		String[] columns=getIntent().getExtras().getStringArray("columns");
		String selection=getIntent().getExtras().getString("selection");
		String[] selection_args=getIntent().getExtras().getStringArray("selection_args");
		String sort_order=getIntent().getExtras().getString("sort_order");

		Uri uri;
		Cursor cursor;
		String[] cols ;
		int[] views;
		try {
			m_single=false;
			m_tabname=tabname;
			// Any other count, or a missing extra, is reported through the error dialog below.
			if(columns.length!=2) {
				throw new IllegalArgumentException("expected 2 columns while received "+columns.length);
			}

			setTitle(title!=null ? title : Constants.tableOf(Uri.parse(tabname)));
	    
			uri=Uri.parse(tabname);
			// The first column is aliased as _id, which SimpleCursorAdapter needs; with columns
			// {"code","label"} the projection is "code _id","code","label", so cursor index 1 is
			// code and index 2 is label.
			cursor=getContentResolver().query(uri,new String[]{
					columns[0]+" _id",columns[0],columns[1]}, 
					selection,selection_args, sort_order);
			startManagingCursor(cursor);

			if (m_single) {
				cols=new String[]{columns[1]};
				views=new int[] { android.R.id.text1 };
			} else {
				cols=new String[]{columns[0], columns[1] };
				views=new int[] { android.R.id.text1, android.R.id.text2 };
			}

			SimpleCursorAdapter adapter =new SimpleCursorAdapter(this,
					m_single ? 
							android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_2, 
							cursor, cols,views);
			setListAdapter(adapter);

			// Assigned as the list's empty view for when the query returns no rows.
			TextView emptyLayout=new TextView(this);
			emptyLayout.setText("No data");
			getListView().setEmptyView(emptyLayout);

		} catch (Exception ex) {
			LogUtils.showErrorDialog(this, "Unable to start SQLListActivity", ex, true);
		}
	}

	@Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		Cursor cursor=(Cursor)getListAdapter().getItem(position);
		Intent intent=new Intent();

		intent.putExtra("tabname",m_tabname);
		// The id is the aliased first column; the name is cursor index 2, the second column, or
		// index 1 when m_single is set.
		intent.putExtra("id",String.valueOf(cursor.getString(cursor.getColumnIndex("_id"))));
		intent.putExtra("name",String.valueOf(cursor.getString(m_single ? 1 : 2)));

		setResult(RESULT_OK,intent);
		finish();
	}
}
