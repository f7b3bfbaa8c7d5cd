/*
 * Robolectric tests for NFC-triggered actions and for the NFC tag writer. In the trigger tests, a
 * TagReaderActivity built with an NDEF_DISCOVERED intent finishes and starts ActionsService, which
 * runService then builds from the recorded intent. The service either runs the action or, with a
 * countdown, starts ActionCountDownActivity, whose OK starts the service again with skip_delay.
 * Results are polled from apps_trg_triggering_logs, since they arrive after the service call
 * returns. syncTag, static so TriggeredSyncActionTest can reuse it, creates the trigger tables and
 * rows and turns NFC on; setUp calls it with a five-second countdown.
 */
package talverix.android.apps.action;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.nfc.Tag;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import talverix.android.apps.AppBootstrap;
import talverix.android.apps.AppsFixture;
import talverix.android.apps.AppsMainActivity;
import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.actions.receiver.ConnectivityChangeReceiver;
import talverix.android.apps.hardware.nfc.TagReaderActivity;
import talverix.android.apps.hardware.nfc.TagWriterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An NFC tag whose code is assigned to an action in the current calendar starts the actions
 * service; with a countdown the countdown screen shows first and OK runs the action (here a core
 * sync request), which is logged in apps_trg_triggering_logs as done. The start enables the trigger
 * components whose tables assign something. A tag chosen in the tag
 * writer is written to the next tag approached (a tag without NDEF is reported).
 */
@RunWith(RobolectricTestRunner.class)
public class TriggeredActionsTest {

	/**
	 * Fixture application; the tests read started services, activities and broadcasts from its
	 * shadow.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppsFixture.reset();
		app = (Application) AppsFixture.app();
		AppsFixture.user("U1", null);
		syncTag(app, 5);
	}

	/** Tag DOOR1 assigned, always, to action SYNC1: a core SYNC of apps_exp_expense after the countdown given; NFC on. */
	static void syncTag(Application app, int countdown) throws Exception {
		AppsFixture.table(Constants.TABLE_TRG_CALENDAR, "calendar_fecini DATE", "calendar_fecfin DATE");
		AppsFixture.table(Constants.TABLE_TRG_ACTION, "action_seqno INTEGER", "action_vibrate INTEGER", "action_sound INTEGER",
				"action_notify INTEGER");
		AppsFixture.table(Constants.TABLE_SYS_ASSIGN_NFC, "assign_countdown INTEGER");
		AppsFixture.table(Constants.TABLE_TRG_TRIG_LOGS, "result_state INTEGER", "device_uuid");
		// The ALWAYS calendar spans 0 to Long.MAX_VALUE, so any current time falls inside it and
		// the assignment applies whenever the tag is read.
		AppsFixture.row(Constants.TABLE_TRG_CALENDAR, "calendar_code", "ALWAYS", "calendar_fecini", 0L, "calendar_fecfin", Long.MAX_VALUE);
		// action_uri names the table the CORE.SYNC action syncs, and action_seqno 1 places it
		// first in a chain.
		AppsFixture.row(Constants.TABLE_TRG_ACTION, "action_code", "SYNC1", "action_name", "Sync now", "action_type", "CORE.SYNC",
				"action_seqno", 1, "action_desc", "Sync", "action_vibrate", 0, "action_sound", 0, "action_notify", 1,
				"action_uri", "sync:/apps_exp_expense");
		// Links tag code DOOR1 to SYNC1 under ALWAYS; the countdown comes from the caller, and the
		// tests that pass 0 run the action without the countdown screen.
		AppsFixture.row(Constants.TABLE_SYS_ASSIGN_NFC, "id_assign", "1", "calendar_code", "ALWAYS", "tag_code", "DOOR1",
				"action_code", "SYNC1", "assign_countdown", countdown, "assign_countdown_msg", "Syncing soon");
		AppBootstrap.getInstance(app);
		// Both the NFC hardware flag and the system feature are set, so code that checks either
		// one sees NFC as available.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
	}

	@After
	public void tearDown() throws Exception {
		AppsFixture.reset();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Fails at once when no service was started, then runs the service's create and start command
	 * (flags 0, start id 1) on the test thread.
	 */
	private void runService(Intent intent) {
		assertNotNull(intent);
		assertEquals(ActionsService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(ActionsService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Polls up to 50 times, 100 ms apart (about five seconds), until the first SYNC1 log row has
	 * result_state 1. It returns -1 when no such row exists or the state never reaches 1.
	 */
	private static int logState() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			Cursor c = AppsFixture.db().rawQuery("SELECT result_state FROM apps_trg_triggering_logs WHERE action_code = 'SYNC1'", null);
			int state = c.moveToFirst() ? c.getInt(0) : -1;
			c.close();
			if (state == 1)
				return state;
			Thread.sleep(100);
		}
		return -1;
	}

	@Test
	public void tagStartsCountdownAndOkRunsTheLoggedAction() throws Exception {
		// The URI path DOOR1 is the tag code matched against the assignment row.
		NdefMessage message = new NdefMessage(NdefRecord.createUri("talverix:/DOOR1"));
		Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { message });
		TagReaderActivity reader = Robolectric.buildActivity(TagReaderActivity.class, tag).setup().get();
		assertTrue(reader.isFinishing());

		// Running the service with a countdown of 5 starts the countdown screen rather than the
		// action, and the countdown travels as an extra.
		runService(shadowOf(app).getNextStartedService());
		Intent countdown = shadowOf(app).getNextStartedActivity();
		assertEquals(ActionCountDownActivity.class.getName(), countdown.getComponent().getClassName());
		assertEquals(5, countdown.getIntExtra("assign_countdown", 0));

		ActionCountDownActivity screen = Robolectric.buildActivity(ActionCountDownActivity.class, countdown).setup().get();
		screen.findViewById(R.id.button_ok).performClick();
		// idleFor advances the main looper's clock five seconds, running what the OK click
		// scheduled. The service started next must carry skip_delay, so it runs the action without
		// another countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent now = shadowOf(app).getNextStartedService();
		assertTrue(now.getBooleanExtra("skip_delay", false));
		runService(now);

		assertEquals(1, logState());
		boolean sent = false;
		// The CORE.SYNC action shows up as a broadcast whose message_code is SYNC; one such
		// broadcast among all those sent is enough.
		for (Intent b : shadowOf(app).getBroadcastIntents())
			sent |= "talverix.android.core.ACTION_RECEIVED".equals(b.getAction()) && "SYNC".equals(b.getStringExtra("message_code"));
		assertTrue("sync requested", sent);
	}

	/** In a chain each action's result lands on its own log row, though the loop has moved on. */
	@Test
	public void chainedActionsRecordTheirOwnResults() throws Exception {
		// A second action under the same code SYNC1 with seqno 2 makes a two-step chain, and
		// countdown 0 lets the service run it at once.
		AppsFixture.row(Constants.TABLE_TRG_ACTION, "action_code", "SYNC1", "action_name", "Sync now", "action_type", "FREE",
				"action_seqno", 2, "action_vibrate", 0, "action_sound", 0, "action_notify", 1);
		AppsFixture.db().execSQL("UPDATE apps_trg_assign_nfc SET assign_countdown = 0");
		NdefMessage message = new NdefMessage(NdefRecord.createUri("talverix:/DOOR1"));
		Robolectric.buildActivity(TagReaderActivity.class, new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { message })).setup();
		runService(shadowOf(app).getNextStartedService());
		String states = "";
		// Polls up to 50 times, 100 ms apart, until group_concat over the rows ordered by
		// action_seqno reads "1,1", meaning both actions logged state 1; while the second row is
		// missing it reads just "1".
		for (int i = 0; i < 50 && !states.equals("1,1"); i++, Thread.sleep(100)) {
			Cursor c = AppsFixture.db().rawQuery("SELECT group_concat(result_state) FROM (SELECT result_state FROM apps_trg_triggering_logs ORDER BY action_seqno)", null);
			states = c.moveToFirst() ? c.getString(0) : "";
			c.close();
		}
		assertEquals("1,1", states);
	}

	@Test
	public void startEnablesTheTriggersTheTablesAssign() {
		// Building the dashboard runs the start, which sets each trigger component's state from
		// its table: the NFC assignment exists, so the tag reader is enabled, while nothing
		// assigns the connectivity receiver, so it is disabled.
		Robolectric.buildActivity(AppsMainActivity.class).setup();
		idle();
		PackageManager pm = app.getPackageManager();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				pm.getComponentEnabledSetting(new ComponentName(app, TagReaderActivity.class)));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				pm.getComponentEnabledSetting(new ComponentName(app, ConnectivityChangeReceiver.class)));
	}

	@Test
	public void tagChosenInTheWriterIsWrittenToTheNextApproachedTag() throws Exception {
		AppsFixture.labels("nfc_write_tag", "Write");
		AppsFixture.table(Constants.TABLE_NFCS, "clasif_name", "tag_readonly INTEGER");
		// One writable tag DOOR1 in the NFC tag table, so the writer lists exactly one row.
		AppsFixture.row(Constants.TABLE_NFCS, "tag_code", "DOOR1", "tag_name", "Front door", "tag_readonly", 0);
		AppsFixture.table(Constants.TABLE_EXPENSE);
		AppsFixture.table(Constants.TABLE_EXPENSE_TYPE);
		AppsFixture.row(Constants.TABLE_EXPENSE_TYPE, "expense_code", "FOOD", "expense_desc", "Food", "expense_color", "#33AA33");
		Activity main = Robolectric.buildActivity(AppsMainActivity.class).setup().get();
		idle();
		// Menu item id 6 starts the tag writer for a result.
		shadowOf(main).clickMenuItem(6);
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(TagWriterActivity.class.getName(), open.intent.getComponent().getClassName());
		// The controller is kept so that a later tag can be delivered through newIntent.
		ActivityController<TagWriterActivity> controller = Robolectric.buildActivity(TagWriterActivity.class, open.intent).setup();
		TagWriterActivity writer = controller.get();
		idle();

		ListView tags = (ListView) find(writer.getWindow().getDecorView(), ListView.class);
		assertEquals(1, tags.getCount());
		tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, 0);
		// Choosing the tag shows a confirmation dialog, and its positive button sets the writer to
		// write to the next tag.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// The mock tag from the shadow offers no NDEF technology, so the writer reports it in a
		// dialog whose first TextView holds the message.
		Tag tag = ShadowNfcAdapter.createMockTag();
		controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		idle();
		assertEquals("Tag does not support NDEF", ((TextView) find(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), TextView.class)).getText().toString());
	}

	/**
	 * Depth-first search returning the first view that is an instance of type, or null; there is
	 * no text filter, so callers cast the result.
	 */
	private static View find(View root, Class<?> type) {
		if (type.isInstance(root))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), type);
				if (v != null)
					return v;
			}
		return null;
	}
}
