/*
 * Tabbed browser of databases and servers; each tab's TabHelper shows its list fragment, which is
 * found again later by the same TAG. Typing in the action-bar search filters the database list by
 * name, but only while the Databases tab is selected. Tapping a server switches to the Databases
 * tab and filters it by that server's code, so the two tabs together narrow the databases to one
 * server.
 */
package talverix.android.activity.soap;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.SearchView;

import talverix.android.activity.browse.DatabaseListFragment;
import talverix.android.activity.browse.ServerListFragment;
import talverix.android.activity.browse.TabHelper;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.soap.parsers.objects.EngineInfo;

public class TabDatabaseServersActivity extends Activity implements MenuItem.OnActionExpandListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

	private DatabaseListFragment currentFragment;
	private SearchView search;
	private boolean singleDb=false;

	public TabDatabaseServersActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainApplication app = (mainApplication) getApplicationContext();
		if (getIntent().getExtras()!=null)
			singleDb=getIntent().getExtras().getBoolean("singledb");
		ActionBar bar = getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayUseLogoEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle("Cloud applications");
		bar.setSubtitle(app.getConnectionInfo());
		ActionBar.Tab tab = bar.newTab();
		tab.setText("Databases");
		// The tag equals the fragment TAG, so onQueryTextChange can tell which tab is selected by
		// comparing the two.
		tab.setTag(DatabaseListFragment.TAG);
		tab.setTabListener(new TabHelper(this, DatabaseListFragment.TAG, DatabaseListFragment.class, null));
		bar.addTab(tab);
		ActionBar.Tab tab2 = bar.newTab();
		tab2.setText("Servers");
		tab2.setTag(ServerListFragment.TAG);
		tab2.setTabListener(new TabHelper(this, ServerListFragment.TAG, ServerListFragment.class, null));
		bar.addTab(tab2);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A new SearchView is made each time the menu is created. prepareNavigation needs the menu
		// to exist, because search is null before that.
		search = new SearchView(this);
		search.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		search.setOnQueryTextListener(this);
		MenuItem search_item = menu.add(0, 1, 0, "Search").setIcon(android.R.drawable.ic_menu_search);
		// Always shown, collapsed to an icon until expanded, with the SearchView as its expanded
		// view.
		search_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		search_item.setActionView(search);
		return (super.onCreateOptionsMenu(menu));
	}
	public void prepareNavigation() {
		search.clearFocus();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				ret = true;
			break;
			default:
				ret = false;
			break;
		}
		return(ret);
	}	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the slide-right animation after the default back handling, including when Home
		// triggers it.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Compares the selected tab's tag with the TAG set in onCreate, so typing on the Servers
		// tab filters nothing. Returning false leaves the SearchView's default handling in place.
		if (getActionBar().getSelectedTab().getTag().equals(DatabaseListFragment.TAG)) {
			currentFragment = (DatabaseListFragment) getFragmentManager().findFragmentByTag(DatabaseListFragment.TAG);
			((DatabaseListFragment.DatabaseAdapter) currentFragment.getListAdapter()).filterByName(query);
		}
		return false;
	}
	@Override
	public boolean onQueryTextSubmit(String query) {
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
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The adapter is cast to ServerAdapter, so this listener works only for the server list.
		EngineInfo eng = (EngineInfo) ((ServerListFragment.ServerAdapter) adapter.getAdapter()).getItem(position);
		ActionBar bar = getActionBar();
		// Tab 0 is Databases, the first tab added in onCreate; the view switches there before that
		// list is filtered by the tapped server's code.
		bar.selectTab(bar.getTabAt(0));

		currentFragment = (DatabaseListFragment) getFragmentManager().findFragmentByTag(DatabaseListFragment.TAG);
		((DatabaseListFragment.DatabaseAdapter) currentFragment.getListAdapter()).filterByDescription(eng.getCode());
	}

}
