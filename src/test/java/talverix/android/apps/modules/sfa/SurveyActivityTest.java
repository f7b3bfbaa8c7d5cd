/*
 * Robolectric tests that reach a survey the way a user does: the main activity's SFA button starts
 * the calendar, a click on its visit yields the survey's start intent, and SurveyActivity is built
 * from that intent. setUp writes one user, one customer, a task with a required text question Q1
 * and an optional question Q2, and an assignment at ten today. Helpers find a question's views by
 * content descriptions of the form T1,<askCode> or type_<askType>, close the survey through its
 * options menu, and read answers back from the response tables. Capture tests hand each result to
 * the survey with receiveResult, in place of the activity that was started.
 */
package talverix.android.apps.modules.sfa;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import talverix.android.apps.AppsFixture;
import talverix.android.apps.AppsMainActivity;
import talverix.android.apps.Constants;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.R;
import talverix.android.apps.activity.media.MediaCanvasActivity;
import talverix.android.apps.hardware.scanner.BarcodeEditText;
import talverix.android.apps.print.FormaterBuffers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A visit's survey opened from the calendar; it can be closed only once its required question
 * is answered, and closing stores the answers and closes the assignment under the logged-in user, then prints, mails and syncs it.
 * The task's check
 * expression can refuse the close with its message. A photo, a video, a drawing, a scanned barcode, an NFC tag,
 * a GPS fix and an order taken in the cart each become their question's stored answer; the visit's EANs are
 * ticked as they are scanned; a survey reopened with its order opens that order again.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

	@Before
	public void setUp() throws Exception {
		AppsFixture.reset();
		// These labels are the texts shown by menus and dialogs; closeOffered and clickClose find
		// the close item by its title Close.
		AppsFixture.labels("menu_activity_calendar", "Calendar", "menu_ticket_close", "Close", "action_ok", "OK");
		AppsFixture.user("U1", null);
		AppsFixture.table(Constants.TABLE_CUSTOMERS);
		// Adds columns that the task header and question tables need here; the check-expression
		// test fills task_check_exp and task_check_msg.
		AppsFixture.table(Constants.TABLE_SFA_TASK_ASKH, "task_cancel INTEGER", "task_check_exp", "task_check_msg",
				"task_label_layout INTEGER");
		AppsFixture.table(Constants.TABLE_SFA_TASK_ASKL, "ask_print INTEGER", "ask_order INTEGER");
		AppsFixture.module(Constants.ID_APP_SFA);
		AppsFixture.row(Constants.TABLE_CUSTOMERS, "customer_code", "C1", "customer_name", "ACME Ltd");
		AppsFixture.row(Constants.TABLE_SFA_TASK_ASKH, "task_code", "T1", "task_name", "Shelf check", "task_cancel", 0, "task_label_layout", 2);
		// Q1 is a required question of type 0 whose answer gates the close; Q2 of type 2 is
		// optional, and the check expression reads its value.
		AppsFixture.row(Constants.TABLE_SFA_TASK_ASKL, "task_code", "T1", "ask_code", "Q1", "ask_order", 1, "ask_type", 0,
				"ask_required", 1, "ask_text", "Shelf state", "ask_print", 1);
		AppsFixture.row(Constants.TABLE_SFA_TASK_ASKL, "task_code", "T1", "ask_code", "Q2", "ask_order", 2, "ask_type", 2,
				"ask_required", 0, "ask_text", "Facings", "ask_print", 1);
		// Sets the visit to ten o'clock today, so it falls on the calendar's current day whatever
		// time the test runs.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 10);
		AppsFixture.row(Constants.TABLE_SFA_TASK_ASSIGN, "assign_user", "U1", "assign_type", 0, "assign_number", 1, "assign_customer", "C1",
				"task_code", "T1", "assign_date", cal.getTimeInMillis(), "assign_state", 1, "assign_progress", 0);
		// The preferred view id is stored before any activity starts.
		AppsFixture.app().getSharedPreferences("sfa-preferred-view", 0).edit().putInt("sfa-preferred-view-id", 1).commit();
	}

	@After
	public void tearDown() throws Exception {
		AppsFixture.reset();
	}

	private static void idle() {
		// Runs the tasks pending on the main looper, so work that the activities posted is done
		// before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void collect(View root, Class<?> type, ArrayList<View> out) {
		// Depth-first walk that adds root and every descendant that is an instance of type to out,
		// in layout order; callers take the first match, so they rely on that order.
		if (type.isInstance(root))
			out.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				collect(((ViewGroup) root).getChildAt(i), type, out);
	}

	/** The survey of today's visit as the calendar opens it. */
	private SurveyActivity openSurvey(String loginCode) throws Exception {
		// setup() runs create, start and resume, so the main screen is live before its SFA button
		// is clicked.
		Activity main = Robolectric.buildActivity(AppsMainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.main_sfa_button).performClick();
		// Robolectric records started intents without launching them, so the calendar is built
		// from the intent the main activity tried to start.
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
		ArrayList<View> lists = new ArrayList<>();
		collect(calendar.getWindow().getDecorView(), ListView.class, lists);
		ListView visits = null;
		// Of all list views, the last non-empty one backed by CalendarEventAdapter is taken as the
		// visit list.
		for (View v : lists)
			if (((ListView) v).getCount() > 0 && ((ListView) v).getAdapter() instanceof talverix.android.apps.modules.sfa.pager.CalendarEventAdapter)
				visits = (ListView) v;
		assertNotNull(visits);
		// The click passes the adapter's own view of row 0, today's only visit, and the calendar
		// starts the survey for a result.
		visits.performItemClick(visits.getAdapter().getView(0, null, visits), 0, 0);
		Intent intent = shadowOf(calendar).getNextStartedActivityForResult().intent;
		// With a login code, a code row and the saved login user are written before the survey is
		// built; the close stores that code in the response header.
		if (loginCode != null) {
			AppsFixture.table(Constants.TABLE_SYS_USERS_LOGIN_CODES);
			AppsFixture.row(Constants.TABLE_SYS_USERS_LOGIN_CODES, "login_code", loginCode, "login_name", "Ann");
			DbmsProvider.saveLoginUser(AppsFixture.app(), loginCode, "Ann");
		}
		SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
		idle();
		return survey;
	}

	/** The answer field of a question (the view beside its label in the question's line). */
	private static EditText answer(SurveyActivity survey, String askCode) {
		// A question's line has the content description T1,<askCode>; the first EditText inside
		// the first matching line is its answer, and the lookup throws if no line matches.
		ArrayList<View> lines = new ArrayList<>();
		survey.getWindow().getDecorView().findViewsWithText(lines, "T1," + askCode, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		ArrayList<View> edits = new ArrayList<>();
		collect(lines.get(0), EditText.class, edits);
		return (EditText) edits.get(0);
	}

	private static boolean closeOffered(SurveyActivity survey) {
		// Runs onPrepareOptionsMenu so visibility reflects the current answers, then reports
		// whether the item titled Close is visible; returns false when there is no such item.
		Menu menu = shadowOf(survey).getOptionsMenu();
		survey.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if ("Close".equals(String.valueOf(menu.getItem(i).getTitle())))
				return menu.getItem(i).isVisible();
		return false;
	}

	private static int assignState() {
		// Reads assign_state from the first assignment row; the tests write only one, so it is the
		// visit's state: 1 from setup, or 2 after a successful close.
		Cursor c = AppsFixture.db().rawQuery("SELECT assign_state FROM apps_sfa_task_assign", null);
		c.moveToFirst();
		int state = c.getInt(0);
		c.close();
		return state;
	}

	private static void clickClose(SurveyActivity survey) {
		// Selects the Close item as the user would, without preparing the menu again, then drains
		// the looper so the close's posted work and dialogs appear.
		Menu menu = shadowOf(survey).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++)
			if ("Close".equals(String.valueOf(menu.getItem(i).getTitle()))) {
				survey.onOptionsItemSelected(menu.getItem(i));
				break;
			}
		idle();
	}

	@Test
	public void answeredSurveyClosesStoresItsAnswersAndIsPrintedMailedAndSynced() throws Exception {
		SurveyActivity survey = openSurvey("12");
		// Close stays hidden while Q1, the required question, is empty.
		assertFalse("required question unanswered", closeOffered(survey));

		answer(survey, "Q1").setText("tidy");
		idle();
		assertTrue(closeOffered(survey));
		// Items are found by id: as the assertions show, 6 starts the print activity, 4 a chooser
		// for mail and 5 the sync activity.
		survey.onOptionsItemSelected(shadowOf(survey).getOptionsMenu().findItem(6));
		idle();
		Intent print = shadowOf(survey).getNextStartedActivity();
		assertEquals(SurveyPrintActivity.class.getName(), print.getComponent().getClassName());
		assertNotNull(print.getExtras().get("print_buffers"));
		survey.onOptionsItemSelected(shadowOf(survey).getOptionsMenu().findItem(4));
		Intent mail = shadowOf(survey).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		survey.onOptionsItemSelected(shadowOf(survey).getOptionsMenu().findItem(5));
		Intent sync = shadowOf(survey).getNextStartedActivity();
		assertEquals("talverix.android.activity.soap.SOAPAPPGetSyncTables", sync.getComponent().getClassName());
		// Index 1 of the tables and conditions arrays is the response header table, and its
		// condition selects this visit through assign_number 1.
		assertEquals("apps_sfa_task_resh", sync.getStringArrayExtra("tables")[1]);
		assertTrue(sync.getStringArrayExtra("conditions")[1].endsWith("assign_number = 1"));

		Cursor c = AppsFixture.db().rawQuery("SELECT response_text FROM apps_sfa_task_resl WHERE ask_code = 'Q1'", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("tidy", c.getString(0));
		c.close();
		// The close moved the state from 1 to 2, and the header holds the login code 12 saved by
		// openSurvey.
		assertEquals(2, assignState());
		c = AppsFixture.db().rawQuery("SELECT login_code FROM apps_sfa_task_resh", null);
		c.moveToFirst();
		assertEquals("12", c.getString(0));
		c.close();
	}

	/** An answer over two lines prints as two lines of the page. */
	@Test
	public void answerOverTwoLinesPrintsWithALineBreak() throws Exception {
		SurveyActivity survey = openSurvey(null);
		answer(survey, "Q1").setText("tidy\nclean");
		idle();
		survey.onOptionsItemSelected(shadowOf(survey).getOptionsMenu().findItem(6));
		idle();
		Intent print = shadowOf(survey).getNextStartedActivity();
		// The print buffers travel as an intent extra; rendered as HTML, the newline inside the
		// answer becomes a br tag.
		String html = ((FormaterBuffers) print.getExtras().get("print_buffers")).getAsHtml().toString();
		assertTrue(html, html.contains("tidy<br/>clean"));
	}

	/** The survey's document is mailed from a file of the app's own: the platform refuses world-readable files to apps that target N and up. */
	@Test
	public void surveyIsMailedFromAPrivateFile() throws Exception {
		SurveyActivity survey = openSurvey("12");
		// The target is raised after the survey opens and before the mail item is chosen.
		survey.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		survey.onOptionsItemSelected(shadowOf(survey).getOptionsMenu().findItem(4));
		Intent mail = shadowOf(survey).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT; that intent's EXTRA_STREAM uri must
		// point to a non-empty file on disk.
		Uri document = ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(document.getPath()).length() > 0);
	}

	/** A question of the given kind, added to the survey before it opens. */
	private static void question(String askCode, int askType, String askText) {
		// Every added question has order 3, after Q1 and Q2, and is optional and printed; for some
		// types askText also carries parameters, as the goto and order tests show.
		AppsFixture.row(Constants.TABLE_SFA_TASK_ASKL, "task_code", "T1", "ask_code", askCode, "ask_order", 3, "ask_type", askType,
				"ask_required", 0, "ask_text", askText, "ask_print", 1);
	}

	/** The widget of the survey's question of this kind. */
	private static View widget(SurveyActivity survey, int askType) {
		// Each question widget has the content description type_<askType>; the first match is
		// returned, and each test adds only one question of a kind it looks up.
		ArrayList<View> views = new ArrayList<>();
		survey.getWindow().getDecorView().findViewsWithText(views, "type_" + askType, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return views.get(0);
	}

	/** A goto: tap with the navigation app present but refusing the bind leaves the survey open and starts nothing. */
	@Test
	public void routeWhenTheNavigationAppRefusesTheBindKeepsTheSurvey() throws Exception {
		// A question text of the form goto: followed by a point is shown as a tappable route.
		question("R1", 0, "goto:POINT(2.17 41.4)");
		SurveyActivity survey = openSurvey(null);
		// A system shared library is registered and the navigation client's service action is
		// declared unbindable, so the app appears installed but its bind fails.
		shadowOf(survey.getPackageManager()).addSystemSharedLibraryName("tomtom.platform");
		shadowOf(survey.getApplication()).declareActionUnbindable(com.obsatro.navapp.internals.ApiServiceClient.SERVICE_ACTION);
		// Intents started while the survey opened are cleared, so the null check below sees only
		// what the tap starts.
		shadowOf(survey).clearNextStartedActivities();
		ArrayList<View> route = new ArrayList<>();
		survey.getWindow().getDecorView().findViewsWithText(route, "POINT(2.17 41.4)", View.FIND_VIEWS_WITH_TEXT);
		route.get(0).performClick();
		idle();
		assertFalse(survey.isFinishing());
		org.junit.Assert.assertNull(shadowOf(survey).getNextStartedActivity());
	}

	/** Answers the required question, closes the survey and gives the stored answer of askCode. */
	private static String closeAndRead(SurveyActivity survey, String askCode) {
		// Q1 must be answered before Close is offered; after the close, the first response row of
		// askCode is read, or null if there is none.
		answer(survey, "Q1").setText("tidy");
		idle();
		clickClose(survey);
		Cursor c = AppsFixture.db().rawQuery("SELECT response_text FROM apps_sfa_task_resl WHERE ask_code = ?", new String[] { askCode });
		String text = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return text;
	}

	/** Stand-in for the device's media store: its scan of a capture's file (arg) answers with that file. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Any method answers with a bundle whose EXTRA_STREAM is a file uri of the path passed as
		 * arg, so the capture's own file comes back to the caller.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void photoTakenByTheCameraIsStoredWithTheAnswer() throws Exception {
		question("P1", 31, "Shelf photo");
		// Registered under the media store authority before the survey opens, so calls to that
		// authority reach this class.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		SurveyActivity survey = openSurvey(null);
		widget(survey, 31).findViewById(R.id.sfa_widget_media_play).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(survey).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(SurveyActivity.INTENT_RESULT_TYPE_PHOTO, camera.requestCode);
		// The survey names the output file in EXTRA_OUTPUT; the test writes a 40 by 30 JPEG there,
		// then returns RESULT_OK with no data intent.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Files.write(new File(output.getPath()).toPath(), jpeg.toByteArray());
		shadowOf(survey).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle();

		// The text answer is the image size, (40x30), while the bytes are stored unchanged with
		// the image/jpeg content type.
		assertEquals("(40x30)", closeAndRead(survey, "P1"));
		Cursor c = AppsFixture.db().rawQuery("SELECT response_bytes, response_content_type FROM apps_sfa_task_resl_bytes WHERE ask_code = 'P1'", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertArrayEquals(jpeg.toByteArray(), c.getBlob(0));
		assertEquals("image/jpeg", c.getString(1));
		c.close();
	}

	@Test
	public void scannedBarcodeFillsTheAnswer() throws Exception {
		question("B1", 21, "Shelf label");
		// Adds the users table's barcode_mode column, default 0, before the survey opens.
		AppsFixture.db().execSQL("ALTER TABLE apps_sys_users ADD COLUMN barcode_mode SMALLINT DEFAULT 0");
		SurveyActivity survey = openSurvey(null);
		ArrayList<View> images = new ArrayList<>();
		collect(widget(survey, 21), ImageView.class, images);
		// A long press on the widget's first image starts the scan intent for a result.
		images.get(0).performLongClick();
		ShadowActivity.IntentForResult scan = shadowOf(survey).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		// The code comes back in SCAN_RESULT; idling the looper for one second also runs delayed
		// work.
		shadowOf(survey).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8400000000028"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		assertEquals("8400000000028", closeAndRead(survey, "B1"));
	}

	@Test
	public void nfcTagReadFillsTheAnswer() throws Exception {
		question("N1", 25, "Tag");
		// Both the NFC hardware flag and the package manager's NFC feature are set before the
		// survey opens.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(AppsFixture.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		SurveyActivity survey = openSurvey(null);
		ArrayList<View> buttons = new ArrayList<>();
		collect(widget(survey, 25), Button.class, buttons);
		buttons.get(0).performClick();
		ShadowActivity.IntentForResult read = shadowOf(survey).getNextStartedActivityForResult();
		assertEquals(SurveyActivity.INTENT_RESULT_TYPE_NFC, read.requestCode);
		// The reader is built from the survey's request intent; an NDEF intent with the URI record
		// survey:/ABC123 finishes it, and its result code and intent go back to the survey, which
		// stores ABC123.
		ActivityController<SurveyNfcActivity> nfc = Robolectric.buildActivity(SurveyNfcActivity.class, read.intent).setup();
		NdefMessage tag = new NdefMessage(NdefRecord.createUri("survey:/ABC123"));
		nfc.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { tag }));
		assertTrue(nfc.get().isFinishing());
		shadowOf(survey).receiveResult(read.intent, shadowOf(nfc.get()).getResultCode(), shadowOf(nfc.get()).getResultIntent());
		idle();

		assertEquals("ABC123", closeAndRead(survey, "N1"));
	}

	@Test
	public void nfcWriteReachesATagWithoutNdefMessages() throws Exception {
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(AppsFixture.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		// Built with CODE_NFC ABC123 to write; the mock tag has no NDEF messages, and the reply is
		// a dialog whose first text view gives the reason.
		ActivityController<SurveyNfcActivity> nfc = Robolectric.buildActivity(SurveyNfcActivity.class,
				new Intent(AppsFixture.app(), SurveyNfcActivity.class).putExtra("CODE_NFC", "ABC123")).setup();
		nfc.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag()));
		idle();

		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(result);
		ArrayList<View> texts = new ArrayList<>();
		collect(shadowOf(result).getView(), TextView.class, texts);
		assertEquals("Tag does not support NDEF", ((TextView) texts.get(0)).getText().toString());
	}

	@Test
	public void gpsFixFillsTheAnswer() throws Exception {
		// A fix at latitude 40.4 and longitude -3.7 is stored as POINT(-3.7 40.4), longitude
		// first.
		assertEquals("POINT(-3.7 40.4)", gpsFix(false));
	}

	/** Opens a survey with one GPS question, optionally leaves it and comes back, then reports a fix. */
	private String gpsFix(boolean leaveAndReturn) throws Exception {
		question("G1", 22, "Position");
		// Fine location is granted and the GPS provider enabled before the survey opens.
		shadowOf((Application) AppsFixture.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) AppsFixture.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		SurveyActivity survey = openSurvey(null);
		// Pause, stop and resume stand for leaving to another activity and coming back; the fix is
		// sent only after the return.
		if (leaveAndReturn) {
			survey.onPause();
			survey.onStop();
			survey.onResume();
		}
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.4);
		here.setLongitude(-3.7);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		idle();
		return closeAndRead(survey, "G1");
	}

	/** An unanswered multiple choice laid out on screen shows its choices as check boxes. */
	@Test
	public void unansweredMultipleChoiceShowsItsCheckBoxes() throws Exception {
		// Combo K1 is marked multiple and has a single item, and the type 9 question links to it
		// through ask_combo, so exactly one check box is expected.
		AppsFixture.row(Constants.TABLE_SFA_COMBO_HEAD, "combo_code", "K1", "combo_name", "Brands", "combo_is_multiple", 1);
		AppsFixture.row(Constants.TABLE_SFA_COMBO_ITEM, "combo_code", "K1", "item_code", "A", "item_name", "Alpha", "item_order", 1);
		AppsFixture.row(Constants.TABLE_SFA_TASK_ASKL, "task_code", "T1", "ask_code", "M1", "ask_order", 3, "ask_type", 9,
				"ask_required", 0, "ask_text", "Brands", "ask_print", 1, "ask_combo", "K1");
		SurveyActivity survey = openSurvey(null);
		ArrayList<View> boxes = new ArrayList<>();
		collect(widget(survey, 9), android.widget.CheckBox.class, boxes);
		assertEquals(1, boxes.size());
	}

	/** Back from another full-screen activity (the camera), the GPS question still gets the positions. */
	@Test
	public void gpsFixAfterReturningToTheSurveyFillsTheAnswer() throws Exception {
		assertEquals("POINT(-3.7 40.4)", gpsFix(true));
	}

	/** The POS terminal T01 with the standard cart, as the POS sync leaves it. */
	private static void posTerminal() throws Exception {
		// Cart view mode 1, terminal T01 and store Main; the order answer starts with this
		// terminal id.
		AppsFixture.table(Constants.TABLE_POS_TERMINAL_CONFIG, "cart_viewmode INTEGER");
		AppsFixture.row(Constants.TABLE_POS_TERMINAL_CONFIG, "cart_viewmode", 1);
		AppsFixture.table(Constants.TABLE_POS_TERMINAL, "terminal_id");
		AppsFixture.row(Constants.TABLE_POS_TERMINAL, "terminal_id", "T01");
		AppsFixture.table(Constants.TABLE_POS_STORE, "store_name");
		AppsFixture.row(Constants.TABLE_POS_STORE, "store_name", "Main");
	}

	@Test
	public void orderTakenInTheCartIsTheAnswer() throws Exception {
		// The question text is a query string; its codalm value W1 reaches the cart as the codalm
		// extra.
		question("O1", 51, "title=New order&codalm=W1");
		posTerminal();
		SurveyActivity survey = openSurvey(null);
		ArrayList<View> buttons = new ArrayList<>();
		collect(widget(survey, 51), Button.class, buttons);
		buttons.get(0).performClick();
		idle();
		ShadowActivity.IntentForResult cart = shadowOf(survey).getNextStartedActivityForResult();
		assertEquals(SurveyActivity.INTENT_RESULT_TYPE_ORDER, cart.requestCode);
		assertEquals("talverix.android.apps.modules.pos.cart.StandardStyleCartActivity", cart.intent.getAction());
		assertEquals("O1", cart.intent.getStringExtra("ask_code"));
		assertEquals("C1", cart.intent.getStringExtra("codcli"));
		assertEquals(1, cart.intent.getIntExtra("assign_number", 0));
		assertEquals("W1", cart.intent.getStringExtra("codalm"));
		// Before the cart starts, the assignment is saved still open, state 1, with a progress
		// above 0.
		Cursor c = AppsFixture.db().rawQuery("SELECT assign_state, assign_progress FROM apps_sfa_task_assign", null);
		c.moveToFirst();
		assertEquals("saved as in progress before the cart opens", 1, c.getInt(0));
		assertTrue(c.getInt(1) > 0);
		c.close();

		// The cart answers with serie A and number 42; the stored answer joins terminal, serie and
		// number with bars: T01|A|42.
		shadowOf(survey).receiveResult(cart.intent, Activity.RESULT_OK,
				new Intent().putExtra("ask_code", "O1").putExtra("serie", "A").putExtra("numero", 42));
		idle();
		assertEquals("T01|A|42", closeAndRead(survey, "O1"));
	}

	@Test
	public void checkExpressionRefusesTheCloseWithItsMessage() throws Exception {
		// The check expression 10 < #Q2 reads Q2's answer; with Q2 set to 5 it is false, so the
		// close shows task_check_msg and the state stays 1.
		AppsFixture.db().execSQL("UPDATE apps_sfa_task_askh SET task_check_exp = '10 < #Q2', task_check_msg = 'At least 10 facings'");
		SurveyActivity survey = openSurvey(null);
		answer(survey, "Q1").setText("tidy");
		answer(survey, "Q2").setText("5");
		idle();
		clickClose(survey);

		assertEquals("At least 10 facings", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).trim());
		assertEquals(1, assignState());
	}

	/** The one stored chunk of askCode's media answer, checked to carry contentType. */
	private static byte[] storedBytes(String askCode, String contentType) {
		// Asserts exactly one bytes row for askCode with the expected content type, then returns
		// its blob.
		Cursor c = AppsFixture.db().rawQuery("SELECT response_bytes, response_content_type FROM apps_sfa_task_resl_bytes WHERE ask_code = ?",
				new String[] { askCode });
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(contentType, c.getString(1));
		byte[] bytes = c.getBlob(0);
		c.close();
		return bytes;
	}

	private static ShadowActivity.IntentForResult capture(SurveyActivity survey, int askType) {
		// Taps the media button of the askType widget and returns the intent it started for a
		// result.
		widget(survey, askType).findViewById(R.id.sfa_widget_media_play).performClick();
		return shadowOf(survey).getNextStartedActivityForResult();
	}

	@Test
	public void videoFromTheInAppRecorderIsStoredWithTheAnswer() throws Exception {
		question("V1", 32, "Shelf video");
		SurveyActivity survey = openSurvey(null);
		ShadowActivity.IntentForResult recorder = capture(survey, 32);
		assertEquals("no system recorder: the app's own", "talverix.android.activity.media.MediaRecorderActivity2", recorder.intent.getAction());
		assertEquals(SurveyActivity.INTENT_RESULT_TYPE_VIDEO, recorder.requestCode);
		File clip = new File(AppsFixture.app().getCacheDir(), "clip.mp4");
		byte[] video = { 0, 0, 0, 24, 'f', 't', 'y', 'p' };
		Files.write(clip.toPath(), video);
		// The clip comes back as a file uri in data; all eight bytes are stored, and the text
		// answer gives size and type: 8 Bytes / video/mp4.
		shadowOf(survey).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
		idle();

		assertEquals("8 Bytes / video/mp4", closeAndRead(survey, "V1"));
		assertArrayEquals(video, storedBytes("V1", "video/mp4"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawingMadeOnTheCanvasIsStoredWithTheAnswer() throws Exception {
		question("D1", 33, "Signature");
		SurveyActivity survey = openSurvey(null);
		ShadowActivity.IntentForResult draw = capture(survey, 33);
		assertEquals(MediaCanvasActivity.class.getName(), draw.intent.getComponent().getClassName());
		assertEquals(SurveyActivity.INTENT_RESULT_TYPE_CANVAS, draw.requestCode);
		MediaCanvasActivity canvas = Robolectric.buildActivity(MediaCanvasActivity.class, draw.intent).setup().get();
		View pad = ((ViewGroup) canvas.findViewById(android.R.id.content)).getChildAt(0);
		// Down, move and up events draw one stroke from (10,10) to (60,40), 50 px wide; menu item
		// 1 then finishes the canvas with its result.
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
		shadowOf(canvas).clickMenuItem(1);
		shadowOf(survey).receiveResult(draw.intent, shadowOf(canvas).getResultCode(), shadowOf(canvas).getResultIntent());
		idle();

		String value = closeAndRead(survey, "D1");
		byte[] png = storedBytes("D1", "image/png");
		Bitmap stored = BitmapFactory.decodeByteArray(png, 0, png.length);
		String size = "(" + stored.getWidth() + "x" + stored.getHeight() + ")";
		// Both sides of the arrow in the answer are the size of the decoded PNG; a 50 px stroke
		// crops to a width between 40 and 80.
		assertEquals("the stroke, cropped", size + " -> " + size, value);
		assertTrue("a 50 px stroke", stored.getWidth() > 40 && stored.getWidth() < 80);
	}

	@Test
	public void soundRecorderAndFilePickerAreAskedForTheirAnswers() throws Exception {
		question("A1", 34, "Comment");
		question("F1", 35, "Invoice");
		SurveyActivity survey = openSurvey(null);
		// no app in the tree answers these two: the device's sound recorder and document picker do
		ShadowActivity.IntentForResult recorder = capture(survey, 34);
		// The sound recorder is asked for audio/3gpp, and the picker is reached through
		// ACTION_GET_CONTENT, each with its own request code.
		assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, recorder.intent.getAction());
		assertEquals("audio/3gpp", recorder.intent.getType());
		assertEquals(SurveyActivity.INTENT_RESULT_TYPE_AUDIO, recorder.requestCode);
		ShadowActivity.IntentForResult picker = capture(survey, 35);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		assertEquals(SurveyActivity.INTENT_RESULT_TYPE_FILE, picker.requestCode);
	}

	@Test
	public void filePickedIsShownAndStoredByItsName() throws Exception {
		question("F1", 35, "Invoice");
		SurveyActivity survey = openSurvey(null);
		ShadowActivity.IntentForResult picker = capture(survey, 35);
		File invoice = new File(AppsFixture.app().getCacheDir(), "invoice.pdf");
		Files.write(invoice.toPath(), "%PDF-1.4".getBytes("ISO-8859-1"));
		// The picked file comes back as a file uri; both the widget's file name label and the
		// stored answer show its name, invoice.pdf.
		shadowOf(survey).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(invoice)));
		idle();

		assertEquals("invoice.pdf", ((TextView) widget(survey, 35).findViewById(R.id.sfa_widget_media_filename)).getText().toString());
		assertEquals("invoice.pdf", closeAndRead(survey, "F1"));
	}

	/** A code read by the hardware scanner into the focused field. */
	private static void scan(BarcodeEditText field, String code) {
		// Focuses the field, then sends the hardware scanner's data-read broadcast with the code,
		// and idles for a second so the focused field takes it.
		assertTrue(field.requestFocus());
		AppsFixture.app().sendBroadcast(new Intent("talverix.android.hardware.barcode.DATA_READ").putExtra("EXTRA_DATA_READ", code));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void scannedEansTickTheVisitsItemsAndAreStored() throws Exception {
		question("E1", 20, "Pack code");
		// Two EANs for this visit, both in group G1, on assignment 1 of user U1.
		AppsFixture.row(Constants.TABLE_SFA_TASK_ASSIGN_EANS, "assign_user", "U1", "assign_type", 0, "assign_number", 1, "group_code", "G1",
				"ean_code", "8400000000011", "ean_desc", "Milk");
		AppsFixture.row(Constants.TABLE_SFA_TASK_ASSIGN_EANS, "assign_user", "U1", "assign_type", 0, "assign_number", 1, "group_code", "G1",
				"ean_code", "8400000000028", "ean_desc", "Water");
		SurveyActivity survey = openSurvey(null);
		ArrayList<View> fields = new ArrayList<>();
		collect(widget(survey, 20), BarcodeEditText.class, fields);
		BarcodeEditText packCode = (BarcodeEditText) fields.get(0);
		fields.clear();
		// The visit's item field is the one BarcodeEditText that does not belong to the pack code
		// widget.
		collect(survey.getWindow().getDecorView(), BarcodeEditText.class, fields);
		fields.remove(packCode);
		BarcodeEditText items = (BarcodeEditText) fields.get(0);

		// The first item's code goes into the item field, which ticks it; the next code goes into
		// question E1.
		scan(items, "8400000000011");
		scan(packCode, "8400000000035");
		// an item the scanner can't read is added by hand from its mark
		ArrayList<View> water = new ArrayList<>();
		survey.getWindow().getDecorView().findViewsWithText(water, "8400000000028", View.FIND_VIEWS_WITH_TEXT);
		Button waterCode = (Button) water.get(0);
		((ViewGroup) waterCode.getParent()).getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue("ticked", (waterCode.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

		assertEquals("8400000000035", closeAndRead(survey, "E1"));
		// Both items, one scanned and one ticked by hand, are stored with response_state 1; sorted
		// by code, the scanned one comes first.
		Cursor c = AppsFixture.db().rawQuery("SELECT ean_code FROM apps_sfa_task_resl_eans WHERE response_state = 1 ORDER BY ean_code", null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("8400000000011", c.getString(0));
		c.close();
	}

	/** A scanner's read that carries no code leaves the field as it is; the next read still fills it. */
	@Test
	public void scannerReadWithoutACodeLeavesTheFieldForTheNextRead() throws Exception {
		question("E1", 20, "Pack code");
		SurveyActivity survey = openSurvey(null);
		ArrayList<View> fields = new ArrayList<>();
		collect(widget(survey, 20), BarcodeEditText.class, fields);
		BarcodeEditText packCode = (BarcodeEditText) fields.get(0);
		assertTrue(packCode.requestFocus());
		// The broadcast carries no EXTRA_DATA_READ at all; after idling, the field must still be
		// empty.
		AppsFixture.app().sendBroadcast(new Intent("talverix.android.hardware.barcode.DATA_READ"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("", packCode.getText().toString());

		scan(packCode, "8400000000035");
		assertEquals("8400000000035", closeAndRead(survey, "E1"));
	}

	@Test
	public void reopenedSurveyOpensItsOrderAgainUnlessItWasUploaded() throws Exception {
		question("O1", 51, "title=New order");
		posTerminal();
		// A stored answer T01|A|42 for O1 becomes the order button's text when the survey opens.
		AppsFixture.row(Constants.TABLE_SFA_TASK_RESL, "assign_user", "U1", "assign_type", 0, "assign_number", 1, "task_code", "T1",
				"ask_code", "O1", "ask_seqno", 0, "response_text", "T01|A|42", "response_state", 0);
		SurveyActivity survey = openSurvey(null);
		// The close table is created empty after the survey opens: with no matching row, a tap
		// shows the uploaded toast and starts no cart.
		AppsFixture.table(Constants.TABLE_TICKETH_CLOSE);
		ArrayList<View> buttons = new ArrayList<>();
		collect(widget(survey, 51), Button.class, buttons);
		Button order = (Button) buttons.get(0);
		assertEquals("T01|A|42", order.getText().toString());
		shadowOf(survey).clearNextStartedActivities();

		order.performClick();
		idle();
		assertEquals("already uploaded", "Document Uploaded!!! ", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(survey).getNextStartedActivityForResult());

		// Once the close table holds T01, A, 42, the tap reopens the order in the cart, with serie
		// A and numero as the string 42.
		AppsFixture.row(Constants.TABLE_TICKETH_CLOSE, "terminal_id", "T01", "serie", "A", "numero", 42);
		order.performClick();
		idle();
		ShadowActivity.IntentForResult cart = shadowOf(survey).getNextStartedActivityForResult();
		assertEquals(SurveyActivity.INTENT_RESULT_TYPE_ORDER, cart.requestCode);
		assertEquals("42", cart.intent.getStringExtra("numero"));
		assertEquals("A", cart.intent.getStringExtra("serie"));
	}
}
