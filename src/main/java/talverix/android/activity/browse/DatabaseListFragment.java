/*
 * Lists databases fetched through SoapServerClient, all of them or, when the fragment argument
 * "server" is set, only those of that server. onStart starts loading when no adapter is set yet;
 * run fills the full list and a display list, records any error and ends the process in every
 * case, and onProcessFinished then shows the error or installs a DatabaseAdapter. Tapping a row
 * marks it expanded and shows an overlay with menu, OLAP and SQL buttons, whose listeners call
 * back into openMenu, showSchemaPicker and openSqlForm; any real scroll collapses every row again.
 * Decoded logos are cached per database code.
 */
package talverix.android.activity.browse;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import talverix.android.activity.BaseListFragment;
import talverix.android.activity.soap.SOAPAPPMenuActivity;
import talverix.android.activity.soap.SOAPSQLFormActivity;
import talverix.android.activity.soap.TabDatabaseServersActivity;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.blobview.TrimmedTextView;
import talverix.android.soap.SoapServerClient;
import talverix.android.soap.parsers.objects.SoapObjectInfo;
import talverix.android.font.BitmapUtils;
import talverix.android.font.FontUtils;

import java.util.ArrayList;

public class DatabaseListFragment extends BaseListFragment implements AbsListView.OnScrollListener {
	public static final String TAG = DatabaseListFragment.class.getName();
	/**
	 * Application object, used for the connection info, the policy roles and for starting the SQL
	 * and OLAP activities.
	 */
	mainApplication app;
	private String serverName;
	/**
	 * Full result of the last load; both filters scan this list.
	 */
	private ArrayList databases = new ArrayList();
	/**
	 * Rows the adapter shows; getCount and getDatabase read only this list, and the filters
	 * rebuild it.
	 */
	private ArrayList visibleDatabases = new ArrayList();
	/**
	 * Logo bitmaps keyed by database code; with LruCache's default size of one per entry, at most
	 * 128 logos are held and the least recently used one is evicted.
	 */
	private LruCache<String, BitmapHolder> imageCache = new LruCache<String, BitmapHolder>(128);
	/**
	 * Screen width in pixels, set when the adapter is created and used to size the title view.
	 */
	private int width;
	// first visible item and visible count at the last reset of the row states
	private int scrollFirst = -1;
	private int scrollCount = -1;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		app = (mainApplication) getActivity().getApplicationContext();
		// optional server to restrict the list to
		if (getArguments() != null) {
			serverName = getArguments().getString("server");
		}
	}

	public void onStart() {
		super.onStart();
		// Loading happens only when no adapter is set yet, so a fragment that already has one
		// keeps its earlier list.
		if (getListAdapter() == null) {
			loadDatabases();
		}
		// The fragment itself listens for scrolls so it can collapse expanded rows.
		getListView().setOnScrollListener(this);
	}

	private void loadDatabases() {
		getListener().updateMessage(app.getConnectionInfo(), "Getting databases" + ((serverName != null) ? " of " + serverName : ""));
		startProcess();
	}

	public void run() {
		try {
			if (serverName == null) {// list ALL databases in all servers
				SoapServerClient ssc = new SoapServerClient(app, getListener());
				databases = ssc.getDatabases();
			} else {// list only databases IN the specified server
				SoapServerClient ssc = new SoapServerClient(app, getListener());
				databases = ssc.getDatabases(serverName);
			}
			// Each loaded item is copied into the display list, so visibleDatabases starts with
			// one entry per database.
			for (SoapObjectInfo item : (ArrayList<SoapObjectInfo>) databases) {
				visibleDatabases.add(item.copy());
			}
		} catch (Exception e) {
			setError(e);
		} finally {
			// endProcess runs on success and on failure alike.
			endProcess();
		}
	}

	@Override
	public void onProcessFinished() {
		if (getError() != null) {
			LogUtils2.showError(getActivity(), "SOAPAPPDatabasesActivity", getError(), true);
		} else {
			// The adapter sizes its row states from visibleDatabases when constructed, so it has
			// to be created after run has filled that list.
			DatabaseAdapter adapter = new DatabaseAdapter(getActivity(), R.layout.list_item);
			setListAdapter(adapter);
		}
	}

	public void openMenu(SoapObjectInfo soapobj) {
		((TabDatabaseServersActivity) getActivity()).prepareNavigation();
		SOAPAPPMenuActivity.start(this.getActivity(), soapobj.getCode(), soapobj.getOlapSchemaCodes(), soapobj.getOlapSchemaNames(), null);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void showSchemaPicker(SoapObjectInfo soapobj) {
		((TabDatabaseServersActivity) getActivity()).prepareNavigation();
		String[] schemas = soapobj.getOlapSchemaCodes();
		String[] names = soapobj.getOlapSchemaNames();
		// Brackets and surrounding spaces are stripped in place, e.g. "[Sales] " becomes "Sales";
		// the loop runs over names and touches schemas at the same positions.
		for (int i = 0; i < names.length; i++) {
			names[i] = names[i].replace("[", "").replace("]", "").trim();
			schemas[i] = schemas[i].replace("[", "").replace("]", "").trim();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Pick a schema");
		// Dialog item i maps to schemas[i] in SchemaClickListener.
		builder.setItems(names, new SchemaClickListener(this, soapobj, schemas));
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void openSqlForm(SoapObjectInfo soapobj) {
		((TabDatabaseServersActivity) getActivity()).prepareNavigation();
		// Started through the application object rather than the activity, unlike the menu.
		SOAPSQLFormActivity.start(app, soapobj.getCode(), false);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Reads visibleDatabases instead of ArrayAdapter's own storage, which is never filled, and
	 * keeps one collapse state per position.
	 */
	public class DatabaseAdapter extends ArrayAdapter {

		// owning fragment, used by the click listeners
		DatabaseListFragment fragment = DatabaseListFragment.this;
		Activity activity;
		public int iconSize;
		private int labelWidth;
		private int rowHeight;
		private int textPadding;
		private int smallPadding;
		private int spacing = 4;
		/**
		 * One entry per position: 1 shows the plain row, any other value (markExpanded uses 2)
		 * shows the action overlay. Its size is fixed when the adapter is built.
		 */
		private ArrayList selectedStates;

		public DatabaseAdapter(Activity activity, int textViewResourceId) {

			super(activity, textViewResourceId);
			this.activity = activity;
			width = getResources().getDisplayMetrics().widthPixels;
			// Dimensions are read once here and reused for every row built by getView.
			iconSize = getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.common_32dp);
			labelWidth = getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.common_24dp);
			rowHeight = getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.common_48dp);
			textPadding = getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.common_10dp);
			smallPadding = getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.common_2dp);
			selectedStates = new ArrayList();
			for (int i = 0; i < visibleDatabases.size(); i++) {
				selectedStates.add(1);
			}
		}

		/**
		 * Case-insensitive substring match on name or code; an empty filter restores every
		 * database. For example "sal" becomes "SAL" and matches a database named "Sales DB".
		 */
		public void filterByName(String filter) {
			filter = filter.toUpperCase();
			visibleDatabases.clear();
			for (SoapObjectInfo database : (ArrayList<SoapObjectInfo>) databases) {
				String vname = database.getName().toUpperCase();
				String id = database.getCode().toUpperCase();
				if (filter.length() > 0) {
					if (vname.indexOf(filter) != -1 || id.indexOf(filter) != -1) {
						visibleDatabases.add(database);
					}
				} else {
					visibleDatabases.add(database);
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Same scheme as filterByName but matches only the server, in lower case; an empty filter
		 * restores every database.
		 */
		public void filterByDescription(String filter) {
			filter = filter.toLowerCase();
			visibleDatabases.clear();
			for (SoapObjectInfo database : (ArrayList<SoapObjectInfo>) databases) {
				String server = database.getServer().toLowerCase();
				if (filter.length() > 0) {
					if (server.indexOf(filter) != -1) {
						visibleDatabases.add(database);
					}
				} else {
					visibleDatabases.add(database);
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Collapses every row without notifying; onScroll calls notifyDataSetChanged right after
		 * it.
		 */
		public void resetSelections() {
			for (int i = 0; i < selectedStates.size(); i++) {
				selectedStates.set(i, 1);
			}
		}

		/**
		 * Only this row changes, so several rows can stay expanded until the next reset.
		 */
		public void markExpanded(int index) {
			selectedStates.set(index, 2);
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		public int getCount() {
			return visibleDatabases.size();
		}

		@Override
		public Object getItem(int index) {
			return getDatabase(index);
		}

		public SoapObjectInfo getDatabase(int index) {
			return (SoapObjectInfo) visibleDatabases.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		public View getView(int position, View view, ViewGroup parent) {
			FrameLayout container = (FrameLayout) view;
			// The view tree is built only for a new frame; recycled frames keep their
			// ItemViewHolder in the tag and are only rebound below.
			if (container == null) {
				ItemViewHolder ivh = new ItemViewHolder();
				/**
				 * Deep structure: <frameLayout> | <tableRow> | <icon> | <linearLayout>vertClip | <linearLayout>item |
				 * <textView>name | <textView>type | <linearLayout>vertClip | <linearLayout>action |
				 * <imageView>menuButton, <imageView>olapButton, <imageView>sqlButton
				 */
				// Frame
				container = new FrameLayout(activity);
				// item image
				ivh.icon = new ImageView(activity);
				ivh.icon.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
				// text data table
				LinearLayout textTable = new LinearLayout(activity);
				textTable.setOrientation(LinearLayout.HORIZONTAL);
				// name view
				ivh.titleView = new TrimmedTextView(activity, width - iconSize - labelWidth * 4 - spacing * 6);
				ivh.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.text_size_16));
				ivh.titleView.setPadding(textPadding, 1, 1, 1);
				ivh.titleView.setTextColor(Color.WHITE);
				textTable.addView(ivh.titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				// icons table
				LinearLayout actionTable = new LinearLayout(activity);
				actionTable.setOrientation(LinearLayout.HORIZONTAL);
				// image select
				ivh.selectIcon = new ImageView(activity);
				ivh.selectIcon.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
				// image insert
				ivh.insertIcon = new ImageView(activity);
				ivh.insertIcon.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
				// image update
				ivh.updateIcon = new ImageView(activity);
				ivh.updateIcon.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
				// image delete
				ivh.deleteIcon = new ImageView(activity);
				ivh.deleteIcon.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
				actionTable.addView(ivh.selectIcon);
				actionTable.addView(ivh.insertIcon);
				actionTable.addView(ivh.updateIcon);
				actionTable.addView(ivh.deleteIcon);
				// right align action table
				if (actionTable.getChildCount() > 0) {
					LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
					ll.gravity = Gravity.RIGHT;
					actionTable.setGravity(Gravity.RIGHT);
					textTable.addView(actionTable, ll);
				}
				// second last row
				LinearLayout server = new LinearLayout(activity);
				server.setOrientation(LinearLayout.HORIZONTAL);
				// name view
				ivh.nameView = new TextView(activity);
				ivh.nameView.setPadding(textPadding, 1, 1, 1);
				ivh.nameView.setTypeface(FontUtils.loadTypeface(activity, "Roboto-MediumItalic"));
				ivh.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.text_size_14));
				server.addView(ivh.nameView);
				// type view (align right)
				ivh.typeView = new TextView(activity);
				ivh.typeView.setPadding(smallPadding, 1, 1, 1);
				ivh.typeView.setTypeface(FontUtils.loadTypeface(activity, "Roboto-MediumItalic"));
				ivh.typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.text_size_14));
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ll.gravity = Gravity.RIGHT;
				ivh.typeView.setGravity(Gravity.RIGHT);
				server.addView(ivh.typeView, ll);
				// data table
				LinearLayout dataTable = new LinearLayout(activity);
				dataTable.setOrientation(LinearLayout.VERTICAL);
				dataTable.addView(textTable);
				dataTable.addView(server);
				// whole row item table
				ivh.rowTable = new TableLayout(activity);
				ivh.rowTable.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, rowHeight));
				// add name table + icon to it
				TableRow row = new TableRow(activity);
				row.addView(ivh.icon, iconSize, LinearLayout.LayoutParams.FILL_PARENT);
				row.addView(dataTable, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT, 1));
				ivh.rowTable.addView(row);
				// acompaning action overlay (which contains icons)
				ivh.rowTable.setOnClickListener(new ExpandClickListener(this));
				// The overlay is added after the row table in the frame, so it draws on top of the
				// row; it starts hidden.
				ivh.actionOverlay = new LinearLayout(activity);
				ivh.actionOverlay.setGravity(Gravity.CENTER);
				ivh.actionOverlay.setBackgroundColor(Color.parseColor("#AA333333"));
				ivh.actionOverlay.setVisibility(View.GONE);
				ivh.actionOverlay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, rowHeight));
				// action items layout params
				LinearLayout.LayoutParams action = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// These margins are raw pixels, not dimension resources.
				action.setMargins(15, 0, 15, 0);
				// action buttons
				ivh.menuButton = new ImageView(activity);
				ivh.menuButton.setBackgroundResource(R.drawable.ic_menu_application_menu);
				ivh.menuButton.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
				ivh.menuButton.setOnClickListener(new MenuClickListener(this));
				ivh.olapButton = new ImageView(activity);
				ivh.olapButton.setBackgroundResource(R.drawable.ic_menu_application_olap);
				ivh.olapButton.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
				ivh.olapButton.setOnClickListener(new OlapClickListener(this));
				ivh.sqlButton = new ImageView(activity);
				ivh.sqlButton.setBackgroundResource(R.drawable.ic_menu_application_sqledit_remote);
				ivh.sqlButton.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
				ivh.sqlButton.setOnClickListener(new SqlClickListener(this));
				// add icons to overlay
				ivh.actionOverlay.addView(ivh.menuButton, action);
				ivh.actionOverlay.addView(ivh.olapButton, action);
				ivh.actionOverlay.addView(ivh.sqlButton, action);
				// add everything to frame
				container.addView(ivh.rowTable);
				container.addView(ivh.actionOverlay);
				container.setTag(ivh);
			}
			ItemViewHolder ivh = (ItemViewHolder) container.getTag();
			final SoapObjectInfo database = this.getDatabase(position);
			// Set on every bind, since a recycled frame may now show a different position.
			ivh.rowTable.setTag((Integer) position);
			// fill image if needed
			BitmapHolder holder = imageCache.get(database.getCode());
			byte[] logoData = database.getLogo();
			if (logoData != null) {
				if (holder == null) {
					holder = new BitmapHolder(BitmapUtils.decodeSampledBytes(logoData, iconSize, iconSize));
					imageCache.put(database.getCode(), holder);
				}
				ivh.icon.setImageBitmap(holder.bitmap);
			} else {
				ivh.icon.setImageResource(R.drawable.not_image);
			}
			// set icons depending permisions
			if (database.isAuthSelect()) {
				ivh.selectIcon.setImageResource(R.drawable.dbms_select);
			} else {
				ivh.selectIcon.setImageResource(R.drawable.dbms_select_off);
			}
			if (database.isAuthInsert()) {
				ivh.insertIcon.setImageResource(R.drawable.dbms_insert);
			} else {
				ivh.insertIcon.setImageResource(R.drawable.dbms_insert_off);
			}
			if (database.isAuthUpdate()) {
				ivh.updateIcon.setImageResource(R.drawable.dbms_update);
			} else {
				ivh.updateIcon.setImageResource(R.drawable.dbms_update_off);
			}
			if (database.isAuthDelete()) {
				ivh.deleteIcon.setImageResource(R.drawable.dbms_delete);
			} else {
				ivh.deleteIcon.setImageResource(R.drawable.dbms_delete_off);
			}
			ivh.titleView.setText(database.getName());
			ivh.nameView.setText(database.getCode());
			ivh.typeView.setText(database.getServer());
			// expand ivh if needed
			if ((Integer) selectedStates.get(position) == 1) {
				ivh.rowTable.setVisibility(View.VISIBLE);
				ivh.actionOverlay.setVisibility(View.GONE);
			} else {
				// show/hide olap Button
				if (database.isAuthSelect()) {
					String[] schemas = database.getOlapSchemaCodes();
					// The OLAP button needs select permission and a first schema code that is not
					// empty after stripping brackets and spaces.
					if (schemas == null || schemas.length <= 0 || schemas[0].replace("[", "").replace("]", "").trim().length() <= 0) {
						ivh.olapButton.setVisibility(View.GONE);
					} else {
						ivh.olapButton.setVisibility(View.VISIBLE);
					}
				} else {
					ivh.olapButton.setVisibility(View.GONE);
				}
				// show/hide sql button
				ivh.sqlButton.setVisibility((app.getPolicy().hasRole("dbstudio")) ? View.VISIBLE : View.GONE);
				// show overlay
				ivh.actionOverlay.setVisibility(View.VISIBLE);
				// Buttons get their database only while the row is expanded; the click listeners
				// read it from these tags.
				ivh.menuButton.setTag(database);
				ivh.olapButton.setTag(database);
				ivh.sqlButton.setTag(database);
			}
			return container;
		}
	}

	class ItemViewHolder {
		public ImageView icon;
		public ImageView selectIcon;
		public ImageView insertIcon;
		public ImageView deleteIcon;
		public ImageView updateIcon;
		public TrimmedTextView titleView;
		public TextView nameView;
		public TextView typeView;
		public TableLayout rowTable;
		public LinearLayout actionOverlay;
		public ImageView menuButton;
		public ImageView olapButton;
		public ImageView sqlButton;
	}

	public class BitmapHolder {
		public Bitmap bitmap;

		public BitmapHolder(Bitmap b) {
			bitmap = b;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// nothing really happening

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// reset all aviable item states, only when the list really scrolled (it calls this after
		// every layout too)
		DatabaseAdapter adapter = (DatabaseAdapter) getListAdapter();
		// Comparing with the last first item and count ignores repeated calls for an unchanged
		// position; e.g. moving the first item from 0 to 1 collapses all rows and redraws.
		if (adapter != null && (firstVisibleItem != scrollFirst || visibleItemCount != scrollCount)) {
			scrollFirst = firstVisibleItem;
			scrollCount = visibleItemCount;
			adapter.resetSelections();
			adapter.notifyDataSetChanged();
		}
	}
}
