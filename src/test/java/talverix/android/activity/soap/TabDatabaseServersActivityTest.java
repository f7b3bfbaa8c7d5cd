package talverix.android.activity.soap;

import android.app.ActionBar;
import android.app.ListFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talverix.android.activity.browse.DatabaseListFragment;
import talverix.android.activity.browse.ServerListFragment;
import talverix.android.soap.StandInFixture;
import talverix.android.soap.parsers.objects.SoapObjectInfo;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The cloud browser lists the server's databases; tapping a server keeps that server's databases. */
@RunWith(RobolectricTestRunner.class)
public class TabDatabaseServersActivityTest {

	private StandInFixture f;

	@After
	public void stop() {
		if (f != null) {
			f.stop();
		}
	}

	@Test
	public void listsDatabasesAndFiltersByServer() throws Exception {
		f = StandInFixture.start();
		// Adds a second server with one database of its own, so the full list (2 databases) can be
		// told apart from the list filtered to that server (1).
		f.sql("INSERT INTO soap_server (code, engine) VALUES ('remote', 'H2');"
				+ "INSERT INTO soap_database (code, name, info, server) VALUES ('stock', 'Stock', 'Warehouse', 'remote')");
		TabDatabaseServersActivity a = Robolectric.buildActivity(TabDatabaseServersActivity.class).setup().get();
		StandInFixture.await(() -> adapter(a, DatabaseListFragment.TAG) != null);
		assertEquals(2, adapter(a, DatabaseListFragment.TAG).getCount());

		ActionBar bar = a.getActionBar();
		// Tab 1 holds the server list; its fragment is awaited like the database one.
		bar.selectTab(bar.getTabAt(1));
		StandInFixture.await(() -> adapter(a, ServerListFragment.TAG) != null);
		ListView servers = ((ListFragment) a.getFragmentManager().findFragmentByTag(ServerListFragment.TAG)).getListView();
		assertEquals(2, servers.getAdapter().getCount());
		// Position 1 is the server inserted above, so the database list is then expected to hold
		// only stock.
		servers.performItemClick(null, 1, 1);
		StandInFixture.await(() -> adapter(a, DatabaseListFragment.TAG) != null);
		ListAdapter databases = adapter(a, DatabaseListFragment.TAG);
		assertEquals(1, databases.getCount());
		assertEquals("stock", ((SoapObjectInfo) databases.getItem(0)).getCode());
	}

	/** A tapped row keeps its buttons through the list's next layout: its SQL button opens the SQL form. */
	@Test
	public void tappedRowOpensSqlForm() throws Exception {
		f = StandInFixture.start();
		f.login();
		TabDatabaseServersActivity a = Robolectric.buildActivity(TabDatabaseServersActivity.class).setup().get();
		StandInFixture.await(() -> adapter(a, DatabaseListFragment.TAG) != null);
		ListView list = ((ListFragment) a.getFragmentManager().findFragmentByTag(DatabaseListFragment.TAG)).getListView();
		// Running the looper for 100 ms lets the list lay out its rows, so its first child exists
		// before that row's first view is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// a later layout (a device makes several) keeps the row open
		list.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The row's second child is the button overlay that the tap showed; its third child is the
		// SQL button.
		ViewGroup overlay = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		overlay.getChildAt(2).performClick();
		assertEquals(SOAPSQLFormActivity.class.getName(), shadowOf(f.app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Returns null while the tagged fragment is missing or detached, which is what the await loops
	 * poll for; running pending transactions first makes a tab selected just before visible here.
	 */
	private static ListAdapter adapter(TabDatabaseServersActivity a, String tag) {
		a.getFragmentManager().executePendingTransactions();
		ListFragment fragment = (ListFragment) a.getFragmentManager().findFragmentByTag(tag);
		return fragment == null || fragment.isDetached() ? null : fragment.getListAdapter();
	}
}
