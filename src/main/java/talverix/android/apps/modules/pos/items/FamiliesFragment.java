/*
 * Lists the root-level item families and drives one edit dialog that both creates and changes a
 * family. Rows come from a content-provider query. Tapping a row passes its code to ItemsActivity,
 * and a long press starts an action mode that can edit or delete it. The dialog keeps its working
 * values in the fields familyCode, familyDesc, bgColor and textColor. The name watcher and the
 * colour pickers update these fields, and the save listener reads them; a null familyCode makes
 * the save an insert.
 */
package talverix.android.apps.modules.pos.items;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.sql.SQLBean;

/**
 * Lists the item families and lets the user create, edit and delete them.
 */
public class FamiliesFragment extends Fragment {
	public static final String TAG = FamiliesFragment.class.getName();
	/**
	 * Cached in onCreate so the views and listeners built later can use it as their context.
	 */
	Activity activity;
	private FamilyAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// Without this, onCreateOptionsMenu is not called and the add button does not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final Cursor cursor;
		LinearLayout llRoot = new LinearLayout(activity);
		
		// The part before the first comma is the length of a root family code, e.g. "2,4" gives
		// "2" and the filter length(family_code) = 2; the value must contain a comma.
		String strCodes = POSConfig.getString("cart_codfam_steps");
		String strRoot = strCodes.substring(0, strCodes.indexOf(","));
		
		ListView lstFamilies = new ListView(activity);
		// The code is aliased as _id because CursorAdapter needs that column, and rows with the
		// placeholder code _DELETED_ITEM_ are left out.
		cursor = activity.getContentResolver().query(
				Constants.TABLE_POS_FAMILIES, new String[] {
						Constants.columnName(Constants.TABLE_POS_FAMILIES,
								"family_code") + " _id",
						Constants.columnName(Constants.TABLE_POS_FAMILIES,
								"family_code"),
						Constants.columnName(Constants.TABLE_POS_FAMILIES,
								"family_desc"),
						Constants.columnName(Constants.TABLE_POS_FAMILIES,
								"family_image"),
						Constants.columnName(Constants.TABLE_POS_FAMILIES,
								"bg_color"),
						Constants.columnName(Constants.TABLE_POS_FAMILIES,
								"text_color") }, " length(family_code) = "+strRoot+" AND family_code != ? ",
				new String[] {"_DELETED_ITEM_"}, null);
		adapter = new FamilyAdapter(activity, cursor);
		lstFamilies.setOnItemLongClickListener(new FamilyLongClickListener(this));
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lstFamilies.setAdapter(adapter);
		llRoot.addView(lstFamilies, lParams);
		return llRoot;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (adapter != null) {
			// changeCursor closes the old cursor, so the query opened in onCreateView is released
			// along with the view.
			adapter.changeCursor(null);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Item id 4 is the one onOptionsItemSelected matches to open an empty edit dialog.
		MenuItem miAddFamily = menu.add(0, 4, 0, "NEW FAMILY");
		miAddFamily.setIcon(R.drawable.sqlbean_add);
		miAddFamily.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 4:
			showEditDialog(null);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Working state of the open edit dialog; SaveClickListener inserts when familyCode is null and
	 * updates otherwise.
	 */
	String familyCode;
	String familyDesc;
	String bgColor;
	String textColor;
	TextView preview;

	/**
	 * Binds each family row to a centred label coloured from its stored colours, and gives it
	 * click and long-click listeners that carry the row's holder.
	 */
	public class FamilyAdapter extends CursorAdapter {
		// Enclosing fragment, used by the item listeners
		final FamiliesFragment fragment = FamiliesFragment.this;

		public FamilyAdapter(Context context, Cursor cursor) {
			super(context, cursor);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			LinearLayout llRoot = new LinearLayout(activity);
			holder.label = new TextView(activity);
			// Saved before any colour is set, so a row without colours can be reset after a reused
			// view showed another family's colours.
			holder.defaultTextColors = holder.label.getTextColors();
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lParams.gravity = Gravity.CENTER;
			llRoot.addView(holder.label, lParams);
			llRoot.setTag(holder);
			return llRoot;

		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.label.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("family_desc")));
			holder.label
					.setHeight(getResources().getDimensionPixelSize(
							R.dimen.demo_palete_size));
			holder.label.setGravity(Gravity.CENTER);
			holder.code = cursor.getString(cursor
					.getColumnIndexOrThrow("family_code"));
			holder.desc = cursor.getString(cursor
					.getColumnIndexOrThrow("family_desc"));
			holder.bgColor = cursor.getString(cursor
					.getColumnIndexOrThrow("bg_color"));
			holder.textColor = cursor.getString(cursor
					.getColumnIndexOrThrow("text_color"));
			// Colours are applied only when both are stored; otherwise the label goes back to a
			// transparent background and the saved default text colours, which matters because row
			// views are reused.
			if (cursor
					.getString(cursor.getColumnIndexOrThrow("bg_color")) != null
					&& cursor.getString(cursor
							.getColumnIndexOrThrow("text_color")) != null) {

				holder.label.setBackgroundColor(Color.parseColor(cursor
						.getString(cursor.getColumnIndexOrThrow("bg_color"))));
				holder.label.setTextColor(Color.parseColor(cursor
						.getString(cursor.getColumnIndexOrThrow("text_color"))));
			} else {
				holder.label.setBackgroundColor(Color.TRANSPARENT);
				holder.label.setTextColor(holder.defaultTextColors);
			}
			// New listeners are made on every bind so they refer to this row's holder and code.
			view.setOnClickListener(new ItemClickListener(FamilyAdapter.this, holder));
			view.setOnLongClickListener(new FamilyItemLongClickListener(FamilyAdapter.this, holder));
		}

		class ViewHolder {
			String code;
			String desc;
			String bgColor;
			String textColor;
			TextView label;
			ColorStateList defaultTextColors;

			private ViewHolder() {}
		}
	}
	/**
	 * Set by the long-click listeners when an action mode starts, and cleared by
	 * FamilyActionModeCallback when it ends.
	 */
	protected ActionMode actionMode;
	ActionMode.Callback actionModeCallback = new FamilyActionModeCallback(this);

	/**
	 * Builds and shows the create/edit dialog: with a null code it starts from a white background,
	 * black text and the default name label; otherwise that family's row is loaded over these
	 * defaults.
	 */
	final void showEditDialog(String code) {
		SQLBean bean = null;
		try {
			bean = new SQLBean(Constants.TABLE_POS_FAMILIES, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		View view = activity.getLayoutInflater().inflate(
				R.layout.pos_items_edit_families, null);
		AlertDialog dlg = new AlertDialog.Builder(activity)
				.setTitle(DICConfig.getLabel("demo_label_create_family_title"))
				.setCancelable(false)
				.setPositiveButton(DICConfig.getLabel("action_ok"),
						new SaveClickListener(this))
				.setNegativeButton(DICConfig.getLabel("action_cancel"),
						new FamilyDialogCancelListener(this)).setView(view)
				.create();
		dlg.show();

		TextView lblName = (TextView) view
				.findViewById(R.id.lbl_family_name);
		lblName.setText(DICConfig.getLabel("demo_label_name"));

		preview = (TextView) view.findViewById(R.id.lbl_preview);
		preview.setText(DICConfig.getLabel("demo_label_name"));
		// The defaults go into both the fields and the preview, so saving without opening the
		// pickers stores white and black.
		bgColor = "#FFFFFF";
		preview.setBackgroundColor(Color.parseColor(bgColor));
		textColor = "#000000";
		preview.setTextColor(Color.parseColor(textColor));
		familyDesc = DICConfig.getLabel(("demo_label_name"));
		familyCode = null;
		EditText etName = (EditText) view.findViewById(R.id.edit_family_name);
		// The watcher is attached before the row is loaded, so the setText below also runs it.
		etName.addTextChangedListener(new NameTextWatcher(this));
		TextView btnBg = (TextView) view.findViewById(R.id.lbl_bgcolor);
		btnBg.setText(bean.getColumnLabel("bg_color"));
		btnBg.setOnClickListener(new BgColorClickListener(this));
		TextView btnFg = (TextView) view.findViewById(R.id.lbl_fgcolor);
		btnFg.setText(bean.getColumnLabel("text_color"));
		btnFg.setOnClickListener(new TextColorClickListener(this));
		if (code != null) {
			Cursor c = activity.getContentResolver().query(Constants.TABLE_POS_FAMILIES,
					new String[] { "family_code", "family_desc", "bg_color",
							"text_color" }, "family_code = ?",
					new String[] { code }, null);
			if (c.moveToNext()) {
				// A stored colour may be null; the field then holds null while the preview keeps
				// its default colour.
				bgColor = c.getString(c.getColumnIndexOrThrow("bg_color"));
				textColor = c.getString(c.getColumnIndexOrThrow("text_color"));
				familyDesc = c.getString(c.getColumnIndexOrThrow("family_desc"));
				familyCode = c.getString(c.getColumnIndexOrThrow("family_code"));
				preview.setText(familyDesc);
				if (bgColor != null) {
					preview.setBackgroundColor(Color.parseColor(bgColor));
				}
				if (textColor != null) {
					preview.setTextColor(Color.parseColor(textColor));
				}
				etName.setText(familyDesc);
			}
			c.close();
		}
	}

	/**
	 * Takes six hex digits without '#', e.g. "336699" becomes "#336699", which is kept for saving
	 * as well as shown.
	 */
	final void setPreviewBackground(String hexa) {
		bgColor = "#" + hexa;
		preview.setBackgroundColor(Color.parseColor(bgColor));
	}

	final void setPreviewTextColor(String hexa) {
		textColor = "#" + hexa;
		preview.setTextColor(Color.parseColor(textColor));
	}

}
