package talverix.android;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import talverix.android.activity.connections.ConnectionsActivity;
import talverix.android.activity.info.TabInfoActivity;
import talverix.android.activity.soap.SOAPOBJFormActivity;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.main.BlankFragment;
import talverix.android.main.DesktopFragment;
import talverix.android.market.R;
import talverix.android.soap.StandInFixture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher against the stand-in server, and the start's error paths. */
@RunWith(RobolectricTestRunner.class)
public class mainActivityTest {

	private StandInFixture f;

	@After
	public void stop() {
		if (f != null) {
			f.stop();
		}
	}

	static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Walks up from a view to the first one that takes clicks. */
	static View clickable(View v) {
		while (v != null && !v.hasOnClickListeners()) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		return v;
	}

	private mainActivity startMain() {
		return Robolectric.buildActivity(mainActivity.class).setup().get();
	}

	private static boolean desktopShown(mainActivity a) {
		Fragment d = a.getFragmentManager().findFragmentByTag(DesktopFragment.FRAGMENT_TAG);
		return d != null && d.isAdded() && d.getView() != null;
	}

	private static String errorShown(mainActivity a) {
		Fragment e = a.getFragmentManager().findFragmentByTag(BlankFragment.FRAGMENT_TAG);
		return e != null && e.isAdded() ? e.getArguments().getString("error-key") : null;
	}

	/** With a default connection the start logs in, stores the policy and shows the desktop with its links and the drawer. */
	@Test
	public void startLoadsPolicyAndShowsDesktop() throws Exception {
		f = StandInFixture.start();
		f.sql("DELETE FROM soap_message");
		mainActivity a = startMain();
		StandInFixture.await(() -> desktopShown(a));
		Cursor c = DatabaseManager.getCoreInstance(a).rawQueryArgs("SELECT connection_id FROM core_connections_policy WHERE connection_id = ?", new String[] { "stand-in" });
		assertTrue(c.moveToNext());
		c.close();
		assertNotNull(findText(a.getWindow().getDecorView(), "Customers"));
		ExpandableListView drawer = (ExpandableListView) a.findViewById(R.id.main_drawer_list_options);
		assertTrue(drawer.getExpandableListAdapter().getGroupCount() >= 3);
		assertEquals("Main", String.valueOf(a.getActionBar().getTitle()));
	}

	/** A folder opens its listing from the server (as rows under its name), a report link opens its form, back walks the folders back to the root. */
	@Test
	public void folderOpensAndBackReturns() throws Exception {
		f = StandInFixture.start();
		String item = "INSERT INTO soap_desk_item (desk_id, parent_path, name, path, type, is_directory, desk_view, desk_href) VALUES ";
		f.sql("DELETE FROM soap_message;"
				+ item + "(1, '/', 'Reports', '/reports', 'folder', TRUE, 1, NULL);"
				+ item + "(1, '/reports', 'Sales report', '/reports/sales', 'report', FALSE, 0, '/servlet/jrep?code=sales&dbms=demo');"
				+ item + "(1, '/reports', 'Archive', '/reports/archive', 'folder', TRUE, 0, NULL);"
				+ item + "(1, '/reports/archive', 'Old report', '/reports/archive/old', 'report', FALSE, 0, '/servlet/jrep?code=old&dbms=demo')");
		mainActivity a = startMain();
		View screen = a.getWindow().getDecorView();
		StandInFixture.await(() -> desktopShown(a) && findText(screen, "Reports") != null);
		clickable(findText(screen, "Reports")).performClick();
		StandInFixture.await(() -> desktopShown(a) && findText(screen, "Sales report") != null);
		assertNull(findText(screen, "Customers"));
		// rows under the folder's name
		assertNotNull(findText(screen, "Reports"));

		clickable(findText(screen, "Sales report")).performClick();
		Intent form = shadowOf(a).getNextStartedActivity();
		assertEquals(SOAPOBJFormActivity.class.getName(), form.getComponent().getClassName());

		clickable(findText(screen, "Archive")).performClick();
		StandInFixture.await(() -> desktopShown(a) && findText(screen, "Old report") != null);
		assertEquals(2, a.getPageList().getHistorySize());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		StandInFixture.await(() -> desktopShown(a) && findText(screen, "Sales report") != null);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		StandInFixture.await(() -> desktopShown(a) && findText(screen, "Customers") != null);
		assertEquals(0, a.getPageList().getHistorySize());
	}

	/** With two desktops the drawer lists them; picking the second loads its policy and shows it. */
	@Test
	public void drawerSwitchesDesktop() throws Exception {
		f = StandInFixture.start();
		// the app numbers desktops from 0 and asks for one by that number
		f.sql("DELETE FROM soap_message; UPDATE soap_desk SET desk_id = 0; UPDATE soap_desk_item SET desk_id = 0; UPDATE soap_box SET desk_id = 0;"
				+ "INSERT INTO soap_desk (desk_id, user_code, desk_name, desk_order) VALUES (1, 'demo', 'Second', 1)");
		mainActivity a = startMain();
		StandInFixture.await(() -> desktopShown(a));
		ExpandableListView drawer = (ExpandableListView) a.findViewById(R.id.main_drawer_list_options);
		int group = -1;
		for (int i = 0; i < drawer.getExpandableListAdapter().getGroupCount(); i++) {
			if (drawer.getExpandableListAdapter().getGroupId(i) == R.id.main_drawer_desk_list) {
				group = i;
			}
		}
		assertTrue(group >= 0);
		assertEquals(2, drawer.getExpandableListAdapter().getChildrenCount(group));
		drawer.expandGroup(group);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		int g = group;
		drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 1)), drawer.getExpandableListAdapter().getChildId(g, 1));
		StandInFixture.await(() -> desktopShown(a) && "Second".equals(String.valueOf(a.getActionBar().getTitle())));
	}

	/** The menu opens settings (for a result), the info tabs, and exit ends the activity. */
	@Test
	public void menuOpensSettingsInfoAndExits() throws Exception {
		f = StandInFixture.start();
		f.sql("DELETE FROM soap_message");
		mainActivity a = startMain();
		StandInFixture.await(() -> desktopShown(a));
		ShadowActivity sa = shadowOf(a);
		assertTrue(sa.getOptionsMenu().findItem(1).isVisible());
		sa.clickMenuItem(1);
		ShadowActivity.IntentForResult settings = sa.getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(1, settings.requestCode);
		sa.clickMenuItem(4);
		assertEquals(TabInfoActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
		sa.clickMenuItem(3);
		assertTrue(a.isFinishing());
	}

	/** A policy with a sync rule turns demo mode on: the menu then opens the field apps. */
	@Test
	public void menuOpensAppsWithSyncRule() throws Exception {
		f = StandInFixture.start();
		f.sql("DELETE FROM soap_message; INSERT INTO soap_policy (user_code, policy_key, policy_value) VALUES ('demo', 'sync_rule', 'demo')");
		mainActivity a = startMain();
		StandInFixture.await(() -> desktopShown(a));
		android.view.Menu menu = shadowOf(a).getOptionsMenu();
		a.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(8).isVisible());
		shadowOf(a).clickMenuItem(8);
		assertEquals("talverix.android.apps.AppsMainActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** A pending message is shown before the desktop; accepting it records the acceptance on the server and shows the desktop. */
	@Test
	public void messageBoardAcceptShowsDesktop() throws Exception {
		f = StandInFixture.start();
		mainActivity a = startMain();
		StandInFixture.await(() -> findText(a.getWindow().getDecorView(), "Welcome to the stand-in server") != null);
		assertTrue(a.isMessagePending());
		Button accept = (Button) findText(a.getWindow().getDecorView(), a.getString(R.string.action_accept));
		accept.performClick();
		StandInFixture.await(() -> desktopShown(a));
		assertEquals(1L, ((Number) f.scalar("SELECT COUNT(*) FROM soap_message_accept WHERE msg_id = 1 AND user_code = 'demo'")).longValue());

		// an accepted message is not shown again
		mainActivity again = startMain();
		StandInFixture.await(() -> desktopShown(again));
		assertFalse(again.isMessagePending());
	}

	/** When accepting the message fails (server gone), the connection error is shown. */
	@Test
	public void messageAcceptFailureShowsConnectionError() throws Exception {
		f = StandInFixture.start();
		mainActivity a = startMain();
		StandInFixture.await(() -> a.isMessagePending());
		f.server.stop();
		findText(a.getWindow().getDecorView(), a.getString(R.string.action_accept)).performClick();
		StandInFixture.await(() -> errorShown(a) != null);
		assertEquals(mainActivity.ErrorType.ERROR_ON_CONNECTION.name(), errorShown(a));
	}

	/** Declining the pending message leaves the application without accepting it. */
	@Test
	public void messageBoardCancelCloses() throws Exception {
		f = StandInFixture.start();
		mainActivity a = startMain();
		StandInFixture.await(() -> a.isMessagePending());
		findText(a.getWindow().getDecorView(), a.getString(R.string.action_cancel)).performClick();
		assertTrue(a.isFinishing());
		assertEquals(0L, ((Number) f.scalar("SELECT COUNT(*) FROM soap_message_accept")).longValue());
	}

	/** Without a connection: the connections screen opens for a result; the connection added there is logged in to and its desktop shown. */
	@Test
	public void firstRunAddsConnectionThenShowsDesktop() throws Exception {
		f = StandInFixture.start();
		f.sql("DELETE FROM soap_message");
		DatabaseManager.getCoreInstance(f.app).execSql("DELETE FROM core_connections");
		f.app.reinitialize();
		mainActivity a = startMain();
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ConnectionsActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(1, next.requestCode);

		ConnectionsActivity c = Robolectric.buildActivity(ConnectionsActivity.class, next.intent).setup().get();
		shadowOf(c).clickMenuItem(3);
		android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		String[][] fields = { { "Identification", "stand-in" }, { "User", "demo" }, { "Password", "demo" }, { "Host", "127.0.0.1" }, { "Port", String.valueOf(f.server.getPort()) } };
		for (String[] field : fields) {
			View label = findText(d.getWindow().getDecorView(), field[0]);
			ViewGroup parent = (ViewGroup) label.getParent();
			((android.widget.EditText) parent.getChildAt(parent.indexOfChild(label) + 1)).setText(field[1]);
		}
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// leaving the screen (back, up) hands the result on
		c.finish();
		shadowOf(a).receiveResult(next.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		StandInFixture.await(() -> desktopShown(a));
		assertNotNull(findText(a.getWindow().getDecorView(), "Customers"));
	}

	/** A wrong password shows the connection error with its buttons, and Retry starts the login again. */
	@Test
	public void badPasswordShowsConnectionError() throws Exception {
		f = StandInFixture.start("demo", "wrong", false);
		mainActivity a = startMain();
		StandInFixture.await(() -> errorShown(a) != null);
		assertEquals(mainActivity.ErrorType.ERROR_ON_CONNECTION.name(), errorShown(a));
		assertFalse(desktopShown(a));
		// the error menu offers the URL test and the error mail in place of about and exit
		android.view.Menu menu = shadowOf(a).getOptionsMenu();
		a.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(5).isVisible());
		assertFalse(menu.findItem(3).isVisible());
		f.sql("UPDATE soap_user SET user_password = 'wrong' WHERE user_code = 'demo'; DELETE FROM soap_message");
		a.findViewById(R.id.error_button_retry_online).performClick();
		StandInFixture.await(() -> desktopShown(a));
	}

	private static String message(mainActivity a) {
		android.widget.TextSwitcher s = (android.widget.TextSwitcher) a.findViewById(R.id.error_message);
		return String.valueOf(((TextView) s.getCurrentView()).getText());
	}

	/** The texts the error message switcher holds (Robolectric's TextSwitcher does not always show the one last set). */
	private static String switcherText(mainActivity a) {
		android.widget.TextSwitcher s = (android.widget.TextSwitcher) a.findViewById(R.id.error_message);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.getChildCount(); i++) {
			b.append(((TextView) s.getChildAt(i)).getText()).append('\n');
		}
		return b.toString();
	}

	/** A server fault on getPolicy shows the connection error; its buttons show the details, mail them and open the connections. */
	@Test
	public void policyFaultShowsErrorScreen() throws Exception {
		f = StandInFixture.start();
		f.sql("DELETE FROM soap_desk");
		mainActivity a = startMain();
		StandInFixture.await(() -> errorShown(a) != null);
		assertEquals(mainActivity.ErrorType.ERROR_ON_CONNECTION.name(), errorShown(a));
		String brief = message(a);
		assertTrue(brief, brief.contains("HTTP 500"));
		// with the server's word on the fault
		assertTrue(brief, brief.contains("User demo has no desktop"));

		// the details show the failure of the policy load
		a.findViewById(R.id.error_view).performClick();
		assertTrue(switcherText(a).contains("Could not fetch policy from server"));

		a.findViewById(R.id.error_send_mail).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("HTTP 500"));

		a.findViewById(R.id.error_button_settings).performClick();
		ShadowActivity.IntentForResult connections = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ConnectionsActivity.class.getName(), connections.intent.getComponent().getClassName());
	}

	/** Stores a newer version of the app as SoapResponse does from the server's X-WebStudio-version header. */
	private void newerApk(boolean mandatory) {
		android.content.ContentValues v = new android.content.ContentValues();
		v.put("apk_code", "axional-mobile");
		v.put("apk_version", 999999);
		v.put("apk_mandatory_upgrade", mandatory ? 1 : 0);
		DatabaseManager.getCoreInstance(f.app).insertWithOnConflict("core_apk_versions", null, v, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** An optional upgrade is announced in a notification and the start goes on to the desktop. */
	@Test
	public void optionalUpgradeNotifiesAndContinues() throws Exception {
		f = StandInFixture.start();
		f.sql("DELETE FROM soap_message");
		newerApk(false);
		mainActivity a = startMain();
		StandInFixture.await(() -> desktopShown(a));
		android.app.NotificationManager nm = (android.app.NotificationManager) f.app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	/** A mandatory upgrade announced by the server stops the start at the APK error, with its download button. */
	@Test
	public void mandatoryUpgradeShowsApkError() throws Exception {
		f = StandInFixture.start();
		f.sql("DELETE FROM soap_message");
		newerApk(true);
		mainActivity a = startMain();
		StandInFixture.await(() -> errorShown(a) != null);
		assertEquals(mainActivity.ErrorType.ERROR_ON_APKVERSION.name(), errorShown(a));
		assertFalse(desktopShown(a));
		TextView apk = (TextView) a.findViewById(R.id.error_button_apk);
		assertEquals(View.VISIBLE, apk.getVisibility());
		assertTrue(String.valueOf(apk.getText()).endsWith("axional-mobile-999999.apk"));
	}

	/** Without a network the start shows the no-offline-data error. */
	@Test
	public void noNetworkShowsOfflineError() throws Exception {
		f = StandInFixture.start();
		f.network(false);
		mainActivity a = startMain();
		StandInFixture.await(() -> errorShown(a) != null);
		assertEquals(mainActivity.ErrorType.ERROR_ON_NO_OFFLINE_DATA.name(), errorShown(a));
		assertTrue(message(a).length() > 0);
	}

	/** A server on another SOAP version is refused. */
	@Test
	public void wrongSoapVersionShowsError() throws Exception {
		f = StandInFixture.start();
		f.sql("UPDATE soap_policy SET policy_value = '1' WHERE policy_key = 'webstudio-core-soap-version'");
		mainActivity a = startMain();
		StandInFixture.await(() -> errorShown(a) != null);
		assertEquals(mainActivity.ErrorType.ERROR_ON_SOAPVERSION.name(), errorShown(a));
	}
}
