/*
 * Lists one level of a server-side application menu fetched over SOAP, and sends the user to
 * deeper levels, Olap schemas, the SQL editor, favorites, home or object search. start packs the
 * database, the current node and two parallel schema arrays into the intent, and onCreate unpacks
 * them. Each onResume calls loadMenu, which starts the BaseActivity process. run fetches the root
 * panels when no node was passed, or the node's children otherwise, and stores any exception
 * through setError. onProcessFinished then either shows that error or rebuilds the ListView over
 * menuNodes through MenuAdapter.
 */
package talverix.android.activity.soap;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import talverix.android.activity.BaseActivity;
import talverix.android.favoriteActivity;
import talverix.android.font.Base64Codec;
import talverix.android.log.LogUtils2;
import talverix.android.mainActivity;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.model.helper.MenuNodeInterface;
import talverix.android.soap.SoapServerClient;

import java.util.ArrayList;
import java.util.List;

public class SOAPAPPMenuActivity extends BaseActivity implements 
		MenuItem.OnActionExpandListener, SearchView.OnQueryTextListener {
	
	String database;
	private ListView menuList ;
	MenuAdapter adapter ;
	Activity activity ;
	private MenuNodeInterface menuNode ;
	private SearchView searchView;
	private String objectName ;
	/**
	 * Nodes shown by MenuAdapter; the list starts empty and run replaces it as a whole after each
	 * successful fetch.
	 */
	private List menuNodes = new ArrayList();
	private mainApplication application ;
	/**
	 * schemaCodes and schemaNames are used as parallel arrays: entry i of schemaNames labels the
	 * Olap item whose selection opens schemaCodes[i].
	 */
	String[] schemaCodes ;
	String[] schemaNames ;

	/**
	 * node may be null for the root level, but both arrays must be non-null, because
	 * onCreateOptionsMenu reads schemaNames.length and onOptionsItemSelected indexes schemaCodes.
	 */
	public static void start (Activity activity, String database, String[] schemaCodes, String[] schemaNames,
			MenuNodeInterface node) {
		Intent intent = new Intent (activity, SOAPAPPMenuActivity.class);
		intent.putExtra ("database", database);
		intent.putExtra ("node", node);
		intent.putExtra ("schemas_codes", schemaCodes);
		intent.putExtra ("schema_names", schemaNames);
		System.err.println("SOAPAPPMenuActivity.start " + intent.getExtras());
		activity.startActivity (intent);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		application = (mainApplication)getApplicationContext();
		activity = this;
		database = getIntent().getExtras().getString ("database");
		schemaCodes = getIntent().getExtras().getStringArray ("schemas_codes");
		schemaNames = getIntent().getExtras().getStringArray ("schema_names");
		menuNode = (MenuNodeInterface) getIntent().getExtras().getParcelable ("node");
		ActionBar actionBar = getActionBar(); 
		actionBar.setHomeButtonEnabled (true);
		actionBar.setDisplayUseLogoEnabled (true);
		actionBar.setDisplayShowTitleEnabled (true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setSubtitle (database);
		if (menuNode != null) {
			getActionBar().setTitle (menuNode.getName());
		} else {
			getActionBar().setTitle ("[Root]");
		}
		
	}

	@Override
	protected void onResume () {
		super.onResume();
		// Loading on every resume refreshes the list when the user comes back from a child level
		// or another screen.
		loadMenu();
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {	
		searchView = new SearchView(this);
		searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		searchView.setOnQueryTextListener(this);
		// Fixed ids drive onOptionsItemSelected: 1 Home, 2 favorites, 3 SQL editor. Search (4)
		// falls to the default branch because the query listener handles it.
		MenuItem item = menu.add(0, 4, Menu.NONE, "Search").setIcon(android.R.drawable.ic_menu_search);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		item.setActionView(searchView);
		menu.add (0, 1, Menu.NONE, "Home").setIcon (R.drawable.ic_menu_application_home).setShowAsAction (MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add (0, 2, Menu.NONE, R.string.menu_root_top10).setIcon (R.drawable.ic_menu_application_favorites).setShowAsAction (MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		// Add Olap submenu
		SubMenu olapSubmenu = menu.addSubMenu (Menu.NONE, 100000, Menu.NONE, "Olap");
		olapSubmenu.setIcon (R.drawable.ic_menu_application_olap);
		// Schema entries get ids from 100001 upward, so the third name (i = 2) gets 100003.
		// Brackets and outer spaces are removed from the label, e.g. "[Sales] " shows as "Sales".
		for (int i = 0; i < schemaNames.length; i++) {
			olapSubmenu.add (Menu.NONE, 100000 + i + 1, Menu.NONE, schemaNames[i].replace("[", "").replace("]", "").trim());
		}
		// The SQL Editor item (id 3) is added only when the application policy grants the
		// "dbstudio" role.
		if (application.getPolicy().hasRole ("dbstudio")) {
			menu.add (0, 3, Menu.NONE, "SQL Editor").setIcon (R.drawable.ic_menu_application_sqledit_remote);
		}		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// ids above 100000 are the home button or an Olap schema entry
		if (item.getItemId() > 100000) {
			if (item.getItemId() == android.R.id.home) {
				// Up calls the superclass back handler directly, so the slide-right animation
				// added by this class's onBackPressed is not applied.
				super.onBackPressed();
				return true;
			} else {
				// Reverses the id scheme of onCreateOptionsMenu: id 100003 gives idx 2, and the
				// code at that index, not the name, is passed on with brackets and spaces removed.
				int idx = item.getItemId() - 100000 - 1;
				String schemaName = schemaCodes[idx].replace("[", "").replace("]", "").trim();
				SOAPOlapActivity.start (application, database, schemaName, "Olap");
				overridePendingTransition (R.anim.push_left_in, R.anim.push_left_out); 
			}
		} else {
			switch (item.getItemId()) {
			case 1: {
				Intent intent = new Intent (this, mainActivity.class);
				// CLEAR_TOP brings back an existing mainActivity in the task and drops the
				// activities above it; finish closes this one as well.
				intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity (intent);
				finish();
				break;
			}
			case 2: {
				Intent intent = new Intent (this, favoriteActivity.class);
				intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity (intent);
				finish();
				break;
			}
			case 3: {
				SOAPSQLFormActivity.start (application, database, false);
				overridePendingTransition (R.anim.push_left_in, R.anim.push_left_out); 
				break;
			}
			default:
				break;
			}
		}
		return false;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		return false;
	}
	
	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the node is saved here; onCreate reads the database and schema arrays from the
		// intent, which the system keeps across recreation.
		outState.putParcelable("node", menuNode);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The right-push animation mirrors the left-push used when child screens open.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public void run() {
		try {
			SoapServerClient soapClient = new SoapServerClient (application, getListener ());
			System.err.println("m_menunode " + menuNode);
			// A null node means the root level, whose entries come from getPanels with a null
			// second argument; any other node loads its own children through the same client.
			if (menuNode == null) {
				menuNodes = soapClient.getPanels (database, null);
			} else {
				menuNodes = menuNode.loadChildren(soapClient, database);
			}
		} catch (Exception e) {
			// The error is kept for onProcessFinished, and endProcess in finally runs whether or
			// not the fetch failed.
			setError(e);
		} finally {
			endProcess();
		}
	}

	@Override
	public void onProcessFinished() {
		showMenu();
	}
	
	private void loadMenu() {
		// Sets the progress message from the connection info and database name, then starts the
		// process that calls run.
		getListener ().updateMessage(application.getConnectionInfo(), "Getting menu of " + database);
		startProcess();
	}

	private void showMenu() {
		if (getError() != null) {
			LogUtils2.showError(this, "SOAPAPPMenuActivity", getError(), true);
		} else {
			// A new adapter and ListView are built on each successful load and set as the whole
			// content view, so nothing from the previous list is reused.
			adapter = new MenuAdapter();
			menuList = new ListView(this);
			menuList.setAdapter(adapter);
			menuList.setOnItemClickListener(new MenuItemClickListener (this));
			setContentView(menuList);
		}
	}
	
	/**
	 * Returns false only for an empty query. A query longer than one character that starts with
	 * neither a letter nor a digit and has no space opens that object: "#CUST01" opens "CUST01".
	 * Any other non-empty query, such as "#" or "sales report", goes to SOAPAPPMenuFindActivity.
	 */
	private boolean handleQuery (String query) {
		boolean handled = true;
		searchView.clearFocus();
        //if a valid query doesnt start with alphanumeric and doesnt has white spaces
        if (query.length() > 1 &&  Character.isLetterOrDigit(query.charAt(0)) == false && 
        		query.indexOf(' ') == -1) {
            objectName = query.substring(1);
			SOAPOBJFormActivity.start(activity, database, objectName);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else if (query.length() > 0){
			SOAPAPPMenuFindActivity.start (activity, database, query);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
        	handled = false;
        }
        return handled;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The result of handleQuery is ignored; true tells the SearchView the submit was handled
		// in every case.
		handleQuery (query);
		return true;
	}
	
	class MenuAdapter extends BaseAdapter {
		
		public MenuAdapter () {
			
		}

		@Override
		public boolean isEmpty () {
			// Reports empty only for a null list; an empty list counts as not empty, while
			// getCount gives 0.
			return menuNodes == null;
		}

		@Override
		public int getCount () {
			return menuNodes == null ? 0 : menuNodes.size ();
		}

		@Override
		public Object getItem (int position) {
			return menuNodes.get (position);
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
		public View getView (int position, View convertView, ViewGroup parent) {
			LinearLayout view = (LinearLayout)convertView;
			ViewHolder vh ;
			// Each row is built in code once and keeps its views in a ViewHolder tag; a recycled
			// convertView reuses them, and only the icon and label change.
			if (view == null) {
				vh = new ViewHolder ();
				view = new LinearLayout (SOAPAPPMenuActivity.this.activity);
				view.setOrientation (LinearLayout.HORIZONTAL);
				
				vh.icon = new ImageView (SOAPAPPMenuActivity.this.activity);
				vh.icon.setPadding (4, 2, 2, 2);
				
				vh.label = new TextView (SOAPAPPMenuActivity.this.activity);
				vh.label.setPadding (4, 2, 2, 2);
				vh.label.setTextColor (Color.WHITE);
				vh.label.setTypeface (Typeface.DEFAULT);
				vh.label.setGravity (Gravity.CENTER_VERTICAL);
				vh.label.setTextSize (TypedValue.COMPLEX_UNIT_PX, getResources ().getDimensionPixelSize (talverix.android.apps.R.dimen.text_size_16));
	
				view.addView (vh.icon, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				view.addView (vh.label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				view.setTag (vh);
			} else {
				vh = (ViewHolder)view.getTag ();
			}
			MenuNodeInterface e = (MenuNodeInterface)menuNodes.get (position);
			
			System.err.println(" ICON " + e.getPath());
			// A node that is a folder and not a leaf takes its icon from getPath: "RT.gif",
			// "RP.gif" and "FO.gif" map to bundled drawables, any other non-null path is decoded
			// as an image, and a null path gets the none icon. Every other node gets the folder
			// icon.
			if (e.isLeaf() == false && e.isFolder()) {
				if (e.getPath() != null) {
					if (e.getPath().equals ("RT.gif")) {
						vh.icon.setImageResource(R.drawable.ic_list_jrep_object_rt);
					} else if (e.getPath().equals ("RP.gif")) {
						vh.icon.setImageResource(R.drawable.ic_list_jrep_object_rp);
					} else if (e.getPath().equals ("FO.gif")) {
						vh.icon.setImageResource(R.drawable.ic_list_jrep_object_fo);
					} else {
						// Otherwise the path holds the icon image encoded in base64
						try {
							byte[] decoded = Base64Codec.decode (e.getPath());
							Bitmap decodedByte = BitmapFactory.decodeByteArray (decoded, 0, decoded.length);
							// The image is scaled to a 24dp square in pixels, e.g. 48 by 48 at
							// density 2.0. Any exception while decoding or scaling, such as a path
							// that is not an image, falls back to the none icon.
							final float size = TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 24, activity.getResources().getDisplayMetrics());
							Bitmap scaledBitmap = Bitmap.createScaledBitmap (decodedByte, (int)size, (int)size, false);
							vh.icon.setImageBitmap (scaledBitmap);
						} catch (Exception e1) {
							e1.printStackTrace ();
							vh.icon.setImageResource (R.drawable.ic_list_jrep_object_none);
						}
					}
				} else {
					vh.icon.setImageResource (R.drawable.ic_list_jrep_object_none);
				}
			} else {
				vh.icon.setImageResource (R.drawable.ic_list_jrep_object_folder);
			}

			vh.label.setText (e.getName());
			
			return view;
		}
		
		class ViewHolder {
			public TextView label ;
			public ImageView icon ;
		}

	}


}
