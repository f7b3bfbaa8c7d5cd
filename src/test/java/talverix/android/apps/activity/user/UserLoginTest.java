/*
 * Robolectric tests for login and clock in/out when login codes exist. startLogin builds the
 * dashboard, which starts UserLoginActivity for a result, and keeps that request so a test can
 * feed the login result back with receiveResult. The dashboard then starts UserControlActivity,
 * where clockInOrOut presses the button once. Keypad input is simulated by focusing a field and
 * clicking digit buttons, and accessCodes reads the recorded codes in insertion order. setUp adds
 * one login code 12 with password 34 and fast code CARD77.
 */
package talverix.android.apps.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import talverix.android.apps.AppsFixture;
import talverix.android.apps.AppsMainActivity;
import talverix.android.apps.Constants;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.MainActivityBase;
import talverix.android.apps.R;
import talverix.android.apps.widget.CardImageLayout;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With login codes the start asks for a login; the keypad login returns the user to the shell,
 * which then opens the clock in/out screen; the first clock-in writes IN and the next OUT. A wrong
 * password is refused; a card read by the scanner logs in fast.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {

	private Activity main;
	/**
	 * The intent the dashboard sent for the login; receiveResult needs it to route the result back
	 * to that request.
	 */
	private Intent loginRequest;

	@Before
	public void setUp() throws Exception {
		AppsFixture.reset();
		AppsFixture.labels("action_login", "Enter", "action_ok", "OK", "user_login_wrong_user_or_pass", "Wrong user or password");
		AppsFixture.user("U1", null);
		AppsFixture.table(Constants.TABLE_EXPENSE);
		AppsFixture.table(Constants.TABLE_EXPENSE_TYPE);
		AppsFixture.row(Constants.TABLE_EXPENSE_TYPE, "expense_code", "FOOD", "expense_desc", "Food", "expense_color", "#33AA33");
		// login_fast is added as an extra column, and the scanned-card tests match CARD77 against
		// it.
		AppsFixture.table(Constants.TABLE_SYS_USERS_LOGIN_CODES, "login_fast");
		AppsFixture.row(Constants.TABLE_SYS_USERS_LOGIN_CODES, "login_code", "12", "login_name", "Ann", "login_password", "34", "login_fast", "CARD77");
		AppsFixture.table(Constants.TABLE_SYS_USERS_LOGIN_ACCESS, "login_code", "access_date DATE", "access_time TIMESTAMP");
		AppsFixture.table(Constants.TABLE_SYS_USERS_LOGIN_IMAGES);
	}

	@After
	public void tearDown() throws Exception {
		AppsFixture.reset();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The login screen the start opens for result. */
	private UserLoginActivity startLogin() {
		main = Robolectric.buildActivity(AppsMainActivity.class).setup().get();
		idle();
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The request code lets the dashboard tell a login result from its other results.
		assertEquals(MainActivityBase.RESULT_DONE_LOGIN, login.requestCode);
		loginRequest = login.intent;
		UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class, login.intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Depth-first search for the first Button whose text equals text, or null; keypad digits and
	 * the Enter label are found this way.
	 */
	private static Button button(View root, String text) {
		if (root instanceof Button && text.equals(((Button) root).getText().toString()))
			return (Button) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				Button b = button(((ViewGroup) root).getChildAt(i), text);
				if (b != null)
					return b;
			}
		return null;
	}

	/**
	 * The field is focused first because the keypad buttons type into the focused field; "12" is
	 * entered by clicking button 1, then button 2.
	 */
	private static void type(Activity activity, int field, String keys) {
		View root = activity.getWindow().getDecorView();
		activity.findViewById(field).requestFocus();
		for (char k : keys.toCharArray())
			button(root, String.valueOf(k)).performClick();
	}

	private static String accessCodes() {
		// ORDER BY rowid keeps insertion order, so two presses read "IN OUT"; codes are joined
		// with spaces and trimmed, and no rows give an empty string.
		Cursor c = AppsFixture.db().rawQuery("SELECT control_code FROM apps_sys_users_login_access WHERE login_code = '12' ORDER BY rowid", null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext())
			sb.append(c.getString(0)).append(' ');
		c.close();
		return sb.toString().trim();
	}

	private void clockInOrOut(Intent intent) {
		// Each call builds a new control screen from the given intent; pressing its button records
		// a code and finishes the screen.
		UserControlActivity control = Robolectric.buildActivity(UserControlActivity.class, intent).setup().get();
		idle();
		control.findViewById(R.id.user_control_button).performClick();
		assertTrue(control.isFinishing());
	}

	@Test
	public void keypadLoginLeadsToClockInThenOut() {
		UserLoginActivity login = startLogin();
		type(login, R.id.user_login_code, "12");
		type(login, R.id.user_login_psswd, "34");
		button(login.getWindow().getDecorView(), "Enter").performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		Intent result = shadowOf(login).getResultIntent();
		assertEquals("12", result.getStringExtra("login_code"));

		// Feeding the result back makes the dashboard start the clock screen, and idle() lets that
		// happen.
		shadowOf(main).receiveResult(loginRequest, Activity.RESULT_OK, result);
		idle();
		ShadowActivity.IntentForResult control = shadowOf(main).getNextStartedActivityForResult();
		assertNotNull(control);
		assertEquals(UserControlActivity.class.getName(), control.intent.getComponent().getClassName());

		// The same intent is used twice: the first press writes IN, and the second, with IN
		// already recorded, writes OUT.
		clockInOrOut(control.intent);
		assertEquals("IN", accessCodes());
		clockInOrOut(control.intent);
		assertEquals("IN OUT", accessCodes());
	}

	@Test
	public void imageGridShowsEachUsersImage() {
		// login_mode 1 shows the image grid, and each card must have a drawable even though the
		// images table is empty.
		AppsFixture.db().execSQL("UPDATE apps_sys_users SET login_mode = 1");
		UserLoginActivity login = startLogin();
		CardImageLayout card = (CardImageLayout) ((GridView) login.findViewById(R.id.user_control_grid)).getChildAt(0);
		assertNotNull(card.getImage().getDrawable());
	}

	@Test
	public void wrongPasswordIsRefused() {
		UserLoginActivity login = startLogin();
		type(login, R.id.user_login_code, "12");
		type(login, R.id.user_login_psswd, "99");
		button(login.getWindow().getDecorView(), "Enter").performClick();

		// A refused login keeps the screen open and sets the message as the error of the password
		// field.
		assertFalse(login.isFinishing());
		assertEquals("Wrong user or password", String.valueOf(((EditText) login.findViewById(R.id.user_login_psswd)).getError()));
	}

	@Test
	public void scannedCardLogsInFast() {
		UserLoginActivity login = startLogin();
		// The scanner's data arrives as a broadcast with a trailing newline; CARD77 matches the
		// fast code of login 12, so the screen finishes with login_code 12 and no keypad input.
		login.sendBroadcast(new Intent("talverix.android.hardware.barcode.DATA_READ").putExtra("EXTRA_DATA_READ", "CARD77\n"));
		idle();

		assertTrue(login.isFinishing());
		assertEquals("12", shadowOf(login).getResultIntent().getStringExtra("login_code"));
	}

	@Test
	public void clockInWorksWithoutTheLoginImagesTable() {
		// With the images table dropped, the fast login and the clock screen must still work and
		// record IN.
		AppsFixture.db().execSQL("DROP TABLE " + Constants.tableOf(Constants.TABLE_SYS_USERS_LOGIN_IMAGES));
		UserLoginActivity login = startLogin();
		login.sendBroadcast(new Intent("talverix.android.hardware.barcode.DATA_READ").putExtra("EXTRA_DATA_READ", "CARD77\n"));
		idle();

		shadowOf(main).receiveResult(loginRequest, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		idle();
		clockInOrOut(shadowOf(main).getNextStartedActivityForResult().intent);
		assertEquals("IN", accessCodes());
	}

	@Test
	public void smallLoginImageStillOpensTheClockScreen() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8 by 8 ARGB bitmap compressed to PNG gives a small login_image blob.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The code row is replaced by one that has the image but no password or fast code.
		AppsFixture.db().execSQL("DELETE FROM apps_sys_users_login_codes");
		AppsFixture.row(Constants.TABLE_SYS_USERS_LOGIN_CODES, "login_code", "12", "login_name", "Ann", "login_image", png.toByteArray());
		startLogin();
		// The login user is saved directly, and the clock screen is built from a plain intent
		// instead of one the dashboard started.
		DbmsProvider.saveLoginUser(AppsFixture.app(), "12", "Ann");

		clockInOrOut(new Intent(AppsFixture.app(), UserControlActivity.class));
		assertEquals("IN", accessCodes());
	}
}
