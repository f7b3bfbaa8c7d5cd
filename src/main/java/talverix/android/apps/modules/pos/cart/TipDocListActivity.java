/*
 * Shows rows from a content-provider table as a colored list and returns the picked row to the
 * caller. onCreate reads the table URI, eight column names, selection, arguments, sort order and
 * an optional title from the intent extras, then queries the provider. DocCursorAdapter draws each
 * row with its colors and three flag icons. onListItemClick packs the table URI, row id and name
 * into an OK result and finishes.
 */
package talverix.android.apps.modules.pos.cart;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.log.LogUtils;

/**
 * Lists the rows of a document type table and returns the selected one
 */
public class TipDocListActivity extends ListActivity {

	/**
	 * Kept from the tabname extra so the result can name the table the row came from.
	 */
	private String tableUri;
	/**
	 * Set to false in onCreate and never changed, so the name is read from cursor index 2 on
	 * click.
	 */
	private boolean altColumns;

	private class DocCursorAdapter extends CursorAdapter {

		public DocCursorAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			return inflater.inflate(R.layout.tipdoc_item, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Background and text colors
			String bgColor = cursor.getString(cursor.getColumnIndex("bg_color"));
			// Columns are looked up by fixed names, so the query must yield bg_color, text_color,
			// codigo, nomdoc and the three flag columns under those names.
			String colcolor = cursor.getString(cursor.getColumnIndex("text_color"));

			TextView codigo = (TextView) view.findViewById(R.id.item_id);
			TextView nombre = (TextView) view.findViewById(R.id.item_name);
			ImageView imageCodcli = (ImageView) view.findViewById(R.id.image_codcli);
			ImageView imageDocOri = (ImageView) view.findViewById(R.id.image_docori);
			ImageView imageAlm = (ImageView) view.findViewById(R.id.image_alm);

			codigo.setText(String.valueOf(cursor.getString(cursor.getColumnIndex("codigo"))));
			nombre.setText(String.valueOf(cursor.getString(cursor.getColumnIndex("nomdoc"))));
			// White is the default and still tints the icons when text_color is null, while the
			// text color is changed only when a color is given.
			int color = Color.WHITE;
			if (colcolor != null) {
				color = Color.parseColor(colcolor);
			}

			if (bgColor != null) {
				view.setBackgroundColor(Color.parseColor(bgColor));
				view.setBackgroundColor(Color.parseColor(bgColor));
			}

			if (colcolor != null) {
				codigo.setTextColor(color);
				nombre.setTextColor(color);
			}

			// A flag of zero dims the icon to alpha 70 out of 255; any other value shows it fully
			// opaque.
			imageCodcli.setAlpha(cursor.getInt(cursor.getColumnIndex("flag_codcli")) == 0 ? 70 : 255);
			imageAlm.setAlpha(cursor.getInt(cursor.getColumnIndex("flag_codalm")) == 0 ? 70 : 255);
			imageDocOri.setAlpha(cursor.getInt(cursor.getColumnIndex("flag_docori")) == 0 ? 70 : 255);

			// MULTIPLY tints the icons with the row's text color.
			imageCodcli.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
			imageAlm.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
			imageDocOri.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.table_list);

		// These reads come before the try, so an intent without extras fails here instead of
		// reaching the error dialog.
		String title = getIntent().getExtras().getString("title");
		String tabName = getIntent().getExtras().getString("tabname");
		String[] columns = getIntent().getExtras().getStringArray("columns");
		String selection = getIntent().getExtras().getString("selection");
		String[] selection_args = getIntent().getExtras().getStringArray("selection_args");
		String sortOrder = getIntent().getExtras().getString("sort_order");
		Cursor cursor = null;

		try {
			altColumns = false;
			tableUri = tabName;

			// Exactly eight names are required because the projection below indexes columns[0]
			// through columns[7].
			if (columns.length != 8)
				throw new IllegalArgumentException("expected 8 columns while received " + columns.length);

			setTitle(title == null ? Constants.tableOf(Uri.parse(tabName)) : title);
			ContentResolver cr = getContentResolver();
			// columns[0] appears twice, first aliased as _id, which CursorAdapter requires. With
			// columns {c0..c7} the projection is {"c0 _id", c0, c1, ..., c7}, so cursor index 2
			// holds c1.
			cursor = cr.query(Uri.parse(tabName), new String[] { columns[0] + " " + BaseColumns._ID, columns[0],
					columns[1], columns[2], columns[3], columns[4], columns[5], columns[6], columns[7] }, selection, selection_args,
					sortOrder);

			// The activity manages the cursor's lifecycle together with its own.
			startManagingCursor(cursor);

			String[] from = altColumns ? new String[] { columns[1] } : new String[] { columns[0], columns[1] };
			int[] to = altColumns ? new int[] { android.R.id.text1 } : new int[] { android.R.id.text1, android.R.id.text2 };
			DocCursorAdapter adapter = new DocCursorAdapter(getApplicationContext(), cursor);
			setListAdapter(adapter);
			// If no data was returned
			TextView emptyText = new TextView(this);
			emptyText.setText("No data");
			getListView().setEmptyView(emptyText);

		} catch (Exception e) {
			LogUtils.showErrorDialog(this, "Unable to start SQLListActivity", e, true);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super.onBackPressed so the push-right animation replaces the default exit
		// transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter item is the cursor moved to the clicked position.
		Cursor cr = (Cursor) getListAdapter().getItem(position);
		Intent i = new Intent();
		i.putExtra("tabname", tableUri);
		i.putExtra("id", String.valueOf(cr.getString(cr.getColumnIndex(android.provider.BaseColumns._ID))));
		// Under the projection built in onCreate, index 2 is columns[1]; index 1 would be the
		// unaliased columns[0].
		i.putExtra("name", String.valueOf(cr.getString(altColumns ? 1 : 2)));
		// set the result to OK
		setResult(Activity.RESULT_OK, i);
		// close this activity
		finish();
	}
}
