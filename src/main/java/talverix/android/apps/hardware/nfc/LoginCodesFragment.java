/*
 * Lists login codes from the system users table under a header row. onCreateView builds the
 * ListView and adapter and starts loader 1001. onCreateLoader queries four columns, onLoadFinished
 * hands the cursor to the adapter through loadCursor, and onLoaderReset drops it. Each row shows a
 * code and a name and keeps the login_fast value as its view tag, which the click listener passes
 * to the activity.
 */
package talverix.android.apps.hardware.nfc;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import talverix.android.apps.Constants;
import talverix.android.apps.R;

public class LoginCodesFragment extends Fragment implements LoaderManager.LoaderCallbacks {
	private LoginCodeAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Set in onCreateView and read by LoginCodeClickListener to start the tag flow.
	 */
	TagWriterActivity activity;

	@Override
	public void onLoadFinished(android.content.Loader loader, Object data) {
		loadCursor(loader, (Cursor)data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		activity = (TagWriterActivity) getActivity();
		
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		final ListView table = new ListView(getActivity());
		table.setOnItemClickListener(new LoginCodeClickListener(this));
		// Header
		{
			LinearLayout codesHeader = (LinearLayout) inflater.inflate(R.layout.nfc_tags_adapter_view, null);
			codesHeader.setBackgroundColor(Color.DKGRAY);
			TextView codeTitle = (TextView) codesHeader.findViewById(R.id.nfc_adapter_code);
			TextView nameTitle = (TextView) codesHeader.findViewById(R.id.nfc_adapter_desc);
			codeTitle.setText("Login code");
			nameTitle.setText("Name");
			nameTitle.setTypeface(Typeface.DEFAULT_BOLD);
			adapter = new LoginCodeAdapter(getActivity(),null);
			// The header is marked not selectable, so taps on it never reach the item click
			// listener.
			table.addHeaderView(codesHeader, null, false);
			table.setAdapter(adapter);
			
			// The adapter starts with a null cursor and is filled in onLoadFinished. Id 1001
			// identifies this loader to onCreateLoader.
			getLoaderManager().initLoader(1001, null, this);
		}
		
		
		return table;
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// The projection aliases login_code as _id, which CursorAdapter needs. The selection and
		// sort order are null, so every row comes back in the provider's default order.
		return new CursorLoader(getActivity(), Constants.TABLE_SYS_USERS_LOGIN_CODES, new String[]{"login_code _id","login_code","login_name","login_fast"}, null, null, null);
	}
	
	public void loadCursor(Loader loader, Cursor cursor) {
		adapter.swapCursor(cursor);				
	}
	
	private class LoginCodeAdapter extends CursorAdapter {

		public LoginCodeAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final LinearLayout row = (LinearLayout) inflater.inflate(R.layout.nfc_tags_adapter_view, parent, false);
			// The third child view is hidden, so a row shows only the code and the name.
			row.getChildAt(2).setVisibility(View.GONE);
			return row;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final LinearLayout row = (LinearLayout) view;
			final TextView codeView = (TextView) row.getChildAt(0);
			final TextView nameView = (TextView) row.getChildAt(1);
			String loginCode = cursor.getString(cursor.getColumnIndexOrThrow("login_code"));
			String loginName = cursor.getString(cursor.getColumnIndexOrThrow("login_name"));		
			String loginFast = cursor.getString(cursor.getColumnIndexOrThrow("login_fast"));		
			codeView.setText(loginCode);
			nameView.setText(loginName);
			// Stores login_fast, not the displayed code, as the value LoginCodeClickListener reads
			// on a tap.
			row.setTag(loginFast);
		}
		
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the adapter's reference to the cursor the loader is giving up, so rows stop
		// reading it.
		adapter.swapCursor(null);
	}
}
