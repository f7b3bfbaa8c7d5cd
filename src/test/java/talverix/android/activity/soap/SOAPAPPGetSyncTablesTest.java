package talverix.android.activity.soap;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.soap.StandInFixture;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Syncing a table brings the server's rows into the device's table and sends the device's new rows up. */
@RunWith(RobolectricTestRunner.class)
public class SOAPAPPGetSyncTablesTest {

	private StandInFixture f;

	@After
	public void stop() {
		if (f != null) {
			f.stop();
		}
	}

	@Test
	public void syncDownloadsServerRows() throws Exception {
		f = StandInFixture.start();
		f.login();
		Activity caller = Robolectric.setupActivity(Activity.class);
		SOAPAPPGetSyncTables.start(caller, "customer");
		ActivityController<SOAPAPPGetSyncTables> first = Robolectric.buildActivity(SOAPAPPGetSyncTables.class, shadowOf(caller).getNextStartedActivity()).setup();
		DatabaseManager db = f.app.getDatabase();
		StandInFixture.await(() -> db.hasTable("customer") && db.getRowCount("customer") == 3);
		StandInFixture.await(() -> !first.get().getController().isRunning());
		assertEquals(1L, ((Number) f.scalar("SELECT COUNT(*) FROM soap_sync_download WHERE table_name = 'customer' AND done IS NOT NULL")).longValue());
		// the forms over the table take each column's size from the sync: name is VARCHAR(64) on the server
		android.database.Cursor size = db.rawQuery("SELECT colsize FROM wic_sync_table_metadata WHERE tabname = 'customer' AND colname = 'name'");
		assertTrue(size.moveToFirst());
		assertEquals(64, size.getInt(0));
		size.close();
		// the row shows the table's state after the sync
		Field adapter = SOAPAPPGetSyncTables.class.getDeclaredField("tableAdapter");
		adapter.setAccessible(true);
		SOAPAPPGetSyncTables.TableSyncItem synced = ((SOAPAPPGetSyncTables.TableListAdapter) adapter.get(first.get())).getSyncInfo(0);
		assertTrue(synced.tableCreated);
		assertEquals("3", String.valueOf(synced.rowsView.getText()));

		// a row added on the device goes up on the next sync (the table syncs both ways) and stays
		first.pause().stop().destroy();
		db.execSQL("INSERT INTO customer (id, name, city, balance) VALUES (4, 'Luis Gil', 'Bilbao', 5)");
		// the settings' entry: all tables listed, synchronized from the menu once their local state shows
		SOAPAPPGetSyncTables second = Robolectric.buildActivity(SOAPAPPGetSyncTables.class, new Intent(caller, SOAPAPPGetSyncTables.class)).setup().get();
		StandInFixture.await(() -> adapter.get(second) != null && ((SOAPAPPGetSyncTables.TableListAdapter) adapter.get(second)).getSyncInfo(0).tableCreated);
		shadowOf(second).clickMenuItem(3);
		StandInFixture.await(() -> Long.valueOf(1).equals(f.scalar("SELECT COUNT(*) FROM customer WHERE name = 'Luis Gil'")));
		StandInFixture.await(() -> db.getRowCount("customer") == 4 && !second.getController().isRunning());

		// started for the table, as other screens do, the sync waits for the table's local state, however late
		// that loads: the new row goes up
		db.execSQL("INSERT INTO customer (id, name, city, balance) VALUES (5, 'Eva Sanz', 'Sevilla', 0)");
		List<Runnable> late = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(late::add);
		SOAPAPPGetSyncTables.start(caller, "customer");
		SOAPAPPGetSyncTables third = Robolectric.buildActivity(SOAPAPPGetSyncTables.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		StandInFixture.await(() -> third.listView != null && third.getController().isRunning());
		late.forEach(Runnable::run);
		StandInFixture.await(() -> Long.valueOf(1).equals(f.scalar("SELECT COUNT(*) FROM customer WHERE name = 'Eva Sanz'")));
	}

	@Test
	public void deleteTableRowsEmptiesTheLocalTable() throws Exception {
		f = StandInFixture.start();
		f.login();
		Activity caller = Robolectric.setupActivity(Activity.class);
		SOAPAPPGetSyncTables.start(caller, "customer");
		SOAPAPPGetSyncTables a = Robolectric.buildActivity(SOAPAPPGetSyncTables.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		DatabaseManager db = f.app.getDatabase();
		StandInFixture.await(() -> db.hasTable("customer") && db.getRowCount("customer") == 3 && !a.getController().isRunning());
		// the row's context menu entry "Delete table rows"
		a.onContextItemSelected(new RoboMenuItem(7) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		StandInFixture.await(() -> !a.getController().isRunning());
		assertEquals(0, db.getRowCount("customer"));
	}
}
