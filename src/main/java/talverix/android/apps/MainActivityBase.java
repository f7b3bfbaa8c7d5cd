/*
 * Runs the app's entry screen: a splash phase loads configuration in a background LoaderTask, then
 * a chain of login, user-control and cash-audit activities, and finally a dashboard of module
 * buttons. Each step is started with startActivityForResult, and onActivityResult moves on to the
 * next one based on the request code. m_login_code is kept across recreation through the
 * saved-instance bundle and copied into the SQL variable LOGIN_CODE. It decides whether login is
 * forced, which menu items show and which dashboard buttons pass authorization. Dashboard buttons
 * get badge counts from loaders, and showing the dashboard binds a Bluetooth service that
 * onDestroy unbinds.
 */
package talverix.android.apps;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import talverix.android.apps.activity.menu.OptionsMenuActivity;
import talverix.android.apps.activity.user.UserAuthorizations;
import talverix.android.apps.activity.user.UserControlActivity;
import talverix.android.apps.activity.user.UserLoginActivity;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.exp.ExpensesActivity;
import talverix.android.apps.modules.movements.MovesActivity;
import talverix.android.apps.modules.pos.cart.CartActivity;
import talverix.android.apps.modules.pos.cart.NespressoStyleCartActivity;
import talverix.android.apps.modules.pos.cart.StandardStyleCartActivity;
import talverix.android.apps.modules.pos.cash.CashActivity;
import talverix.android.apps.modules.sfa.CalendarActivity;
import talverix.android.apps.modules.wms.menu.WMSMenuActivity;
import talverix.android.apps.startup.AppsConfigurationLoader;
import talverix.android.apps.startup.LoaderTask;
import talverix.android.apps.startup.StartupStatus;
import talverix.android.apps.util.SystemInfo;
import talverix.android.apps.widget.DashboardLayout;
import talverix.android.font.BitmapUtils;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Abstract because subclasses must supply the APK version check that gates startApplication. It
 * implements the loader callbacks itself, so the badge-count loaders started by the dashboard
 * report back to this activity.
 */
public abstract class MainActivityBase extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to choose the
	 * next step of the startup chain.
	 */
	public static final int RESULT_DONE_LOGIN = 1;
	public static final int RESULT_DONE_AUDIT = 2;
	public static final int RESULT_DONE_CONTROL = 3;
	public static final int RESULT_DONE_SYNC = 4;
	public static final int RESULT_DONE_SETUP = 5;
	public static final int RESULT_DONE_CUSTOMER = 6;
	public static final int RESULT_DONE_NFC = 7;

	public static final int NOTIFICATION_APK = 1001;
	public static final String GPS_PRIORITY = "gps-priority";
	public static final String GPS_MODE = "gps-mode";
	public static final String GPS_DISTANCE = "gps-distance";
	public static final String GPS_INTERVAL = "gps-interval";
	public static final String CORE_GPS_GOOGLE_TRACKING_CLASS = "talverix.android.gps.tracking.GoogleLocationTrackerService";
	/**
	 * Item ids for the action-bar options menu, created in onCreateOptionsMenu and dispatched in
	 * onOptionsItemSelected.
	 */
	private static final int ID_MENU_ACTIVITY_SETUP = 2;
	private static final int ID_MENU_ACTIVITY_INFO = 3;
	private static final int ID_MENU_ACTIVITY_CORE = 4;
	private static final int ID_MENU_ACTIVITY_SYNC = 5;

	private static final int ID_MENU_ACTIVITY_NFC = 6;

	/**
	 * Loader ids; onCreateLoader maps each to a count query and onLoadFinished maps each to the
	 * dashboard button whose badge it updates.
	 */
	private static final int LOAD_PENDING_ASSIGN = 1;
	private static final int LOAD_OPEN_TICKETS = 2;
	private static final int LOAD_OPEN_MOVS = 3;

	private static final int SEEK_AND_CONNECT_DEVICE = 1024;

	private boolean m_light_style = false;
	protected AppsConfigurationLoader m_configuration;

	/**
	 * Startup task; onBackPressed checks its status so back is ignored while it is still running.
	 */
	private LoaderTask m_task;

	/**
	 * Set to this in onCreate; MenuOption uses it to start activities and show error dialogs.
	 */
	protected MainActivityBase m_act;

	/**
	 * Null means nobody is logged in; onKeyDown, onPrepareOptionsMenu, startApplication and the
	 * setup result all branch on it.
	 */
	private String m_login_code;
	private String m_login_name;

	private SystemInfo m_system;

	/**
	 * mBluetoothBound is what onDestroy checks before unbinding the connection that
	 * __displayOptions binds; the connection object receives this activity.
	 */
	Messenger mBluetoothMessenger = null;
	boolean mBluetoothBound;
	private ServiceConnection mBluetoothConnection = new BluetoothServiceConnection(this);

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// The action bar is configured before anything else so the logo shows during the splash
		// phase as well as on the dashboard.
		final ActionBar bar = getActionBar();
		bar.setHomeButtonEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setIcon(R.drawable.ic_apps_logo);
		m_act = this;
		m_system = new SystemInfo(m_act);
		// When logging cannot be initialised, onCreate stops here with no layout, configuration or
		// task; m_configuration stays null, which onPrepareOptionsMenu tolerates.
		if (!LogUtils.init(this)) {
			// The configuration is not properly done, so we can't go any further
			return;
		}
		LogUtils.debug(MainActivityBase.this, "onCreate", "login=" + m_login_code);

		// Startup The Application DBMS Provider
		AppBootstrap ab = AppBootstrap.getInstance(this.getApplicationContext());
		ab.log("mainActivity onCreate");

		// Restore saved instance variables
		if (pSavedInstanceState != null) {
			// A recreated activity keeps its logged-in user; a fresh start begins with nobody
			// logged in and so goes through login again.
			m_login_code = pSavedInstanceState.getString("login_code");
		} else {
			m_login_code = null;
		}
		// Published as a SQL variable so queries run elsewhere can refer to the current login
		// code, including a null one.
		talverix.android.apps.sql.SQLBean.setVariable("LOGIN_CODE", m_login_code);

		// Load Configuration File
		m_configuration = new AppsConfigurationLoader(MainActivityBase.this);
		try {
			// Labels must be loaded before the splash views and later the menus, which read them
			// through DICConfig.getLabel. Any failure in this block shows an error dialog instead
			// of starting the task.
			DICConfig.getInstance(getContentResolver(), true);
			// Setup Splash Activity Components
			setContentView(R.layout.splash);
			ProgressBar progress = (ProgressBar) findViewById(R.id.boot_console);
			ImageView glow = (ImageView) findViewById(R.id.apps_anim);
			TextView step = (TextView) findViewById(R.id.boot_progress_text);
			TextView version = (TextView) findViewById(R.id.boot_talverix);
			// The task receives the splash widgets to report progress into; it runs
			// asynchronously, so onCreate returns while configuration is still loading.
			m_task = new LoaderTask(MainActivityBase.this, m_configuration, progress, step, version, glow);
			m_task.execute();
		} catch (Exception e) {
			LogUtils.showErrorDialog(MainActivityBase.this, "Error loading config", e, true);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only when the bound flag is set, so an activity that never reached the dashboard
		// does not unbind a service it never bound.
		if (mBluetoothBound) {
			// Detach our existing connection.
			unbindService(mBluetoothConnection);
			mBluetoothBound = false;
		}
	}

	/**
	 * Any new intent drops the current user and restarts the login flow without the back-button
	 * exit behaviour.
	 */
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (m_login_code != null) {
			m_login_code = null;
		}
		if (m_login_code == null) {
			this.handleIntentLogin(false);
		}

	}

	/**
	 * The login code saved here is what onCreate reads back from the bundle on recreation.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// Always call the superclass so it can save the view hierarchy state
		savedInstanceState.putString("login_code", m_login_code);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Back with a user logged in is consumed here and sends the user to login again instead of
	 * leaving. With no user logged in, the default handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (m_login_code != null)) {
			// Universal "BACK" button gets ilumination within the app
			handleIntentLogin(true); // Force the login activity
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}

	/**
	 * While the startup task is RUNNING, back is swallowed so the splash cannot be closed
	 * mid-load; once it has finished or was never created, normal back applies.
	 */
	@Override
	public void onBackPressed() {
		if (m_task != null) {
			if (m_task.getStatus() == AsyncTask.Status.RUNNING) {
				LogUtils.debug(MainActivityBase.this, "onKeyDown", "Ignoring key back because app is loading");
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {

			// Each case ends by showing the next screen, and after the switch the options menu is
			// invalidated so item visibility is recomputed for the new login state.
			switch (requestCode) {
			case MainActivityBase.RESULT_DONE_LOGIN:

				// Check if the user was logged properly. If not, there is no
				// need to check for audit or control

				if (resultCode == RESULT_OK) { // User is logged in the system

					// The login activity returns the code and name as extras. They are persisted
					// through DbmsProvider and also kept in fields for the subtitle and
					// authorization checks.
					m_login_code = data.getStringExtra("login_code");
					m_login_name = data.getStringExtra("login_name");
					DbmsProvider.saveLoginUser(this, m_login_code, m_login_name);

					talverix.android.apps.sql.SQLBean.setVariable("LOGIN_CODE", m_login_code);

					// Now determine if the system needs to handle specific user
					// controls such as audits or access rights control
					if (Constants.existsTable(getContentResolver(), Constants.TABLE_SYS_USERS_LOGIN_ACCESS)) {
						// Order of the chain: user control runs first if its access table exists,
						// and its result (RESULT_DONE_CONTROL) then leads to the cash audit. The
						// audit runs directly only when there is no control table, and the
						// dashboard comes last.
						this.handleIntentUserControl();
					} else if (m_configuration.canRunCashAudit(m_login_code)) {
						this.handleIntentCashAudit();
					} else {
						this.__displayOptions();
					}

				} else { // Login is canceled because of a request to Quit the
							// App
					finish();
				}
				break;

			// Whatever the audit activity returned, the dashboard is shown next.
			case MainActivityBase.RESULT_DONE_AUDIT:
				// Audit checked, which means now the user can go with
				// everything else
				this.__displayOptions();
				break;

			// Same audit-or-dashboard decision as after a login without the control table.
			case MainActivityBase.RESULT_DONE_CONTROL:
				// Control checked, which means now the user can go with
				// everything else
				if (m_configuration.canRunCashAudit(m_login_code)) {
					this.handleIntentCashAudit();
				} else {
					this.__displayOptions();
				}
				break;

			case MainActivityBase.RESULT_DONE_SYNC:
				// After a sync, configuration is loaded again without a task, and its startup
				// status goes through checkInitializationStatus, which may restart login or the
				// dashboard.
				LogUtils.debug(this, "onActivityResult", "Sync done, checking tables are present");
				// The sync may have created tables the last check cached as missing.
				AppBootstrap.getInstance(this).invalidateCache("onActivityResult");
				// The labels the sync brought replace those loaded at start.
				DICConfig.getInstance(getContentResolver(), true);
				this.checkInitializationStatus(m_configuration.load((LoaderTask) null));
				break;

			// Leaving setup returns to the dashboard for a logged-in user, and otherwise reruns
			// the login flow.
			case MainActivityBase.RESULT_DONE_SETUP:
				if (m_login_code != null) {
					// Control checked, which means now the user can go with
					// everything else
					this.__displayOptions();
				} else {
					this.handleIntentLogin(false);
				}
				break;

			case MainActivityBase.RESULT_DONE_CUSTOMER:
				this.__displayOptions();
				break;

			// Any other request code, including RESULT_DONE_NFC, rebuilds the dashboard and logs a
			// warning.
			default:
				this.__displayOptions();
				LogUtils.warn(this, "onActivityResult", "unssuported return code " + requestCode);
			}

			// Force to re-created the OptionsMenu
			invalidateOptionsMenu();

		} catch (Exception e) {
			LogUtils.showErrorDialog(this, "onActivityResult", e, false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// All items are created hidden. onPrepareOptionsMenu is what makes them visible, so a new
		// item needs handling there too.
		menu.add(Menu.NONE, MainActivityBase.ID_MENU_ACTIVITY_SETUP, Menu.NONE, DICConfig.getLabel("menu_activity_settings"))

		.setIcon(R.drawable.ic_menu_setup).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		menu.add(Menu.NONE, MainActivityBase.ID_MENU_ACTIVITY_INFO, Menu.NONE, DICConfig.getLabel("menu_activity_info"))

		.setIcon(R.drawable.ic_menu_info).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		menu.add(Menu.NONE, MainActivityBase.ID_MENU_ACTIVITY_CORE, Menu.NONE, DICConfig.getLabel("menu_activity_menu"))

		.setIcon(R.drawable.ic_menu_menu).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		menu.add(Menu.NONE, MainActivityBase.ID_MENU_ACTIVITY_SYNC, Menu.NONE, DICConfig.getLabel("menu_activity_synchronize"))

		.setIcon(R.drawable.ic_menu_sync_sync).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		menu.add(Menu.NONE, MainActivityBase.ID_MENU_ACTIVITY_NFC, Menu.NONE, DICConfig.getLabel("menu_activity_nfc"))

		.setIcon(R.drawable.ic_menu_nfc_write).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Configuration is null only if onCreate returned early, so the menu stays with every item
		// hidden.
		if (m_configuration == null) {
			// At this point, the menu is still not loaded
			return true;
		}

		// The configuration's user code is the first argument of every authorization check in this
		// method and in __displayOptions.
		String cfg_file = m_configuration.getUserCode();
		// Check is set up options
		MenuItem setupItem = menu.findItem(MainActivityBase.ID_MENU_ACTIVITY_SETUP);

		// Check if is set core menu Option
		MenuItem coreItem = menu.findItem(MainActivityBase.ID_MENU_ACTIVITY_CORE);

		// Check if is set syncronize Option
		MenuItem syncItem = menu.findItem(MainActivityBase.ID_MENU_ACTIVITY_SYNC);

		// Check if is set info Option
		MenuItem infoItem = menu.findItem(MainActivityBase.ID_MENU_ACTIVITY_INFO);

		// Check if is set nfc write Option
		MenuItem nfcItem = menu.findItem(MainActivityBase.ID_MENU_ACTIVITY_NFC);

		// Users exist but none is logged in, so every item is hidden. When the users table is
		// missing or empty, items are governed by authorization even with a null login code.
		if ((m_login_code == null) && (Constants.existsTableNotEmpty(getContentResolver(), Constants.TABLE_SYS_USERS_LOGIN_CODES))) {
			// Users functionality is active but nobody is logged in,
			// disable menu functions to prevent exceptions in Users methods
			setupItem.setVisible(false);
			coreItem.setVisible(false);
			syncItem.setVisible(false);
			infoItem.setVisible(false);
			nfcItem.setVisible(false);

		} else {
			// Check for general authorization
			setupItem.setVisible(UserAuthorizations.checkAuthorized(MainActivityBase.this, cfg_file, m_login_code, "menu_setup"));
			coreItem.setVisible(UserAuthorizations.checkAuthorized(MainActivityBase.this, cfg_file, m_login_code, "menu_core"));
			syncItem.setVisible(UserAuthorizations.checkAuthorized(MainActivityBase.this, cfg_file, m_login_code, "menu_sync"));
			infoItem.setVisible(UserAuthorizations.checkAuthorized(MainActivityBase.this, cfg_file, m_login_code, "menu_info"));
			// NFC writing needs all three: the device reports the NFC feature, the NFC table
			// exists, and the user is authorized for menu_nfc.
			nfcItem.setVisible(getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC) && Constants.existsTable(this.getContentResolver(), Constants.TABLE_NFCS)
					&& UserAuthorizations.checkAuthorized(MainActivityBase.this, cfg_file, m_login_code, "menu_nfc"));
		}

		// You must return true for the menu to be displayed;
		// if you return false it will not be shown.
		return true;
	}

	/**
	 * Builds one row of the sync dialog: a left-aligned button whose background is multiplied by
	 * mid-grey, with white text and the icon scaled to a square of the configured dimension. The
	 * icon gap is the button's left padding plus 10 pixels.
	 */
	private Button getSyncOptionsButton(String pText, int pIconId) {
		Button lButton;
		int lSize = (int) getResources().getDimension(R.dimen.main_activity_sync_option_button_size);
		lButton = new Button(this);
		lButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		lButton.setText(pText);
		lButton.getBackground().setColorFilter(Color.parseColor("#888888"), PorterDuff.Mode.MULTIPLY);
		lButton.setTextColor(Color.WHITE);
		Drawable d = getResources().getDrawable(pIconId);
		d.setBounds(0, 0, lSize, lSize);
		lButton.setCompoundDrawables(d, null, null, null);
		lButton.setCompoundDrawablePadding(lButton.getPaddingLeft() + 10);
		return lButton;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean b = true;
		try {
			// Returns true for handled ids and false for unknown ones or when launching throws, so
			// the platform can keep handling unknown items.
			switch (item.getItemId()) {
			case MainActivityBase.ID_MENU_ACTIVITY_SETUP:
				IntentFactory.openTabSetup(this, RESULT_DONE_SETUP, null);
				break;

			case MainActivityBase.ID_MENU_ACTIVITY_INFO:
				IntentFactory.openTabInfo(this);
				break;

			case MainActivityBase.ID_MENU_ACTIVITY_CORE:

				IntentFactory.openCoreMenu(this);
				break;

			case MainActivityBase.ID_MENU_ACTIVITY_NFC:
				IntentFactory.openTagWriter(this, MainActivityBase.RESULT_DONE_NFC);
				break;
			case MainActivityBase.ID_MENU_ACTIVITY_SYNC:
				// The sync choice is a dialog built in code: all buttons are created, but only
				// those whose module flag is set in the configuration are added.
				final AlertDialog my_alert = new AlertDialog.Builder(this).create();
				my_alert.setIcon(R.drawable.alert_info);
				LinearLayout lLayout = new LinearLayout(this);
				lLayout.setOrientation(LinearLayout.VERTICAL);

				Button bCloseTickets = getSyncOptionsButton(DICConfig.getLabel("menu_activity_sync_tickets"), R.drawable.ic_button_activity_cart);

				Button bCloseCashTables = getSyncOptionsButton(DICConfig.getLabel("menu_activity_cashaudit"), R.drawable.ic_button_activity_cash);

				Button bSfaTables = getSyncOptionsButton(DICConfig.getLabel("menu_activity_sync_calendar"), R.drawable.ic_button_activity_calendar);

				Button bCustomers = getSyncOptionsButton(DICConfig.getLabel("menu_activity_customers"), R.drawable.ic_button_activity_new_gcliente);

				Button bWarehouse = getSyncOptionsButton(DICConfig.getLabel("menu_activity_warehouse"), R.drawable.ic_button_activity_warehouse);

				Button bMoveTables = getSyncOptionsButton(DICConfig.getLabel("menu_activity_move"), R.drawable.ic_button_activity_delivery);

				Button bResetAll = getSyncOptionsButton(DICConfig.getLabel("menu_activity_sync_all"), R.drawable.ic_button_activity_synchronize_all);

				Button bExpenseTables = getSyncOptionsButton(DICConfig.getLabel("menu_activity_expense"), R.drawable.ic_button_activity_expense);

				// Each listener receives this activity and the dialog, so the chosen sync can act
				// on both.
				bCloseTickets.setOnClickListener(new CloseTicketsClickListener(this, my_alert));
				bCloseCashTables.setOnClickListener(new CloseCashTablesClickListener(this, my_alert));
				bSfaTables.setOnClickListener(new SfaTablesClickListener(this, my_alert));
				bCustomers.setOnClickListener(new CustomersClickListener(this, my_alert));
				bWarehouse.setOnClickListener(new WmsFormatsClickListener(this, my_alert));
				bMoveTables.setOnClickListener(new MoveTablesClickListener(this, my_alert));
				bExpenseTables.setOnClickListener(new ExpenseTablesClickListener(this, my_alert));

				bResetAll.setText(DICConfig.getLabel("menu_activity_sync_all"));
				bResetAll.setOnClickListener(new ResetTablesClickListener(this, my_alert));

				if (m_configuration.hasPosFlag()) {
					lLayout.addView(bCloseTickets);
				}
				if (m_configuration.hasAuditFlag())
					lLayout.addView(bCloseCashTables);
				if (m_configuration.hasSfaFlag())
					lLayout.addView(bSfaTables);
				if (m_configuration.hasWmsMenu())
					lLayout.addView(bWarehouse);
				if (m_configuration.hasNewCustomerFlag())
					lLayout.addView(bCustomers);
				if (m_configuration.hasMovFlag())
					lLayout.addView(bMoveTables);
				if (m_configuration.hasExpFlag())
					lLayout.addView(bExpenseTables);
				// Reset-all is added unconditionally and always last, so the dialog has at least
				// one option even when no module flag is set.
				lLayout.addView(bResetAll);

				my_alert.setTitle(DICConfig.getLabel("title_sync_select"));
				my_alert.setView(lLayout);
				my_alert.show();

				break;
			default:
				b = false;
			}
		} catch (Exception e) {
			b = false;
			LogUtils.showErrorDialog(this, "handling option " + item.getItemId(), e, false);
		}

		return b;
	}

	public String getLoginCode() {
		return m_login_code;
	}

	/**
	 * Falls back to "0" when the platform returns no ANDROID_ID, so callers never get null.
	 */
	public String getHostId() {
		String hostId = getAndroidId();
		if (hostId == null) {
			hostId = "0";
		}
		return hostId;
	}

	public String getAndroidId() {

		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Shown through the application context; longDuration chooses LENGTH_LONG over LENGTH_SHORT.
	 * The overload below takes a string resource id instead of text.
	 */
	public void ShowEmergentDialog(String msg, boolean longDuration) {
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_SHORT;
		if (longDuration) {
			duration = Toast.LENGTH_LONG;
		}
		Toast toast = Toast.makeText(context, msg, duration);
		toast.show();
	}

	public void ShowEmergentDialog(int resId, boolean longDuration) {
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_SHORT;
		if (longDuration) {
			duration = Toast.LENGTH_LONG;
		}
		Toast toast = Toast.makeText(context, resId, duration);
		toast.show();
	}

	/**
	 * Starts the user login activity. This method is used from other activities
	 * to force the application to get a new user.
	 */
	public void handleIntentLogin(boolean pFromBack) {
		try {
			// The user is cleared before anything else, so a failure further down still leaves
			// nobody logged in.
			m_login_code = null;
			// A non-empty login-codes table means users are defined, and the login activity
			// reports back under RESULT_DONE_LOGIN.
			if (Constants.existsTableNotEmpty(this.getContentResolver(), Constants.TABLE_SYS_USERS_LOGIN_CODES)) {
				this.startActivityForResult(new Intent(this, UserLoginActivity.class), MainActivityBase.RESULT_DONE_LOGIN);
				// Set the animation in incoming/outgoing
				this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				// There are no users defined, so there's no way to get a
				// login_id different than null

				// Check what to do then, depending on the condition of the back
				// Pres
				if (pFromBack) {
					// The back button was pressed, but there is nobody logged
					// in and nobody to log in, which means the app should
					// EXIT
					LogUtils.debug(this, "handleIntentLogin", "No users defined, back goes to exit");
					// Reached only through back with no users defined, so there is no screen to
					// return to.
					finish();
				} else {
					// There is nobody logged in nobody in users, and not from
					// back, so set the login_code in null explicitly and
					// continue
					LogUtils.debug(this, "handleIntentLogin", "No users defined, set login to id null");
					// With no users the app runs with a null login: the null user is persisted and
					// the dashboard is shown directly.
					m_login_code = null;
					m_login_name = null;
					DbmsProvider.saveLoginUser(this, m_login_code, m_login_name);
					this.__displayOptions();
				}
			}
		} catch (Exception e) {
			LogUtils.showErrorDialog(this, "handleIntentLogin", e, true);
		}
	}

	/**
	 * This method will trigger the UserControlActivity, which handles the
	 * access control of the logged user.
	 */
	public void handleIntentUserControl() {
		try {
			this.startActivityForResult(new Intent(this, UserControlActivity.class), MainActivityBase.RESULT_DONE_CONTROL);
			// Set the animation in incoming/outgoing
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} catch (ActivityNotFoundException e) {
			// Only a missing activity is caught here; other exceptions from starting the activity
			// propagate to the caller.
			LogUtils.showConfirmationDialog(this, "handleIntentUserControl", "Error handling intent", true);
		}
	}

	/**
	 * This method will trigger the CashActivity. An audit is a procedure
	 * to register the cash situation of a cashier. Any number of audits can be
	 * registered, one at a time.
	 */
	public void handleIntentCashAudit() {
		try {
			this.startActivityForResult(new Intent(this, CashActivity.class), MainActivityBase.RESULT_DONE_AUDIT);
			// Set the animation in incoming/outgoing
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} catch (ActivityNotFoundException e) {
			LogUtils.showConfirmationDialog(this, "handleIntentCashAudit", "Error handling intent", true);
		}
	}

	/**
	 * This method will check the intialization status before starting the
	 * application.
	 * 
	 * @param pStatus the startup status to check
	 */
	public void checkInitializationStatus(StartupStatus pStatus) {
		// The application starts only when show returns false for this status; a true result
		// leaves the flow to whatever show displayed.
		if (!pStatus.show(this)) {
			startApplication();
		}
	}

	/**
	 * Nothing further happens when the subclass version check fails. Otherwise a missing login
	 * goes to the login flow and an existing one goes straight to the dashboard.
	 */
	public void startApplication() {
		if (__ensureAPKVersionIsCorrect(MainActivityBase.this, m_system.getVersionCode())) {
			if (m_login_code == null) {
				this.handleIntentLogin(false);
			} else {
				try {
					this.__displayOptions();
				} catch (Exception e) {
					LogUtils.showErrorDialog(MainActivityBase.this, "__startApplication", e, true);
				}
			}
		}
	}

	/**
	 * Receives the installed version code from SystemInfo. Returning true lets startApplication
	 * continue; returning false stops it there.
	 */
	protected abstract boolean __ensureAPKVersionIsCorrect(Context pContext, int pVersionCode);

	/**
	 * The order of the list is the order of buttons on the dashboard; each option is added only
	 * when its module flag is set in the configuration.
	 */
	protected ArrayList<MenuOption> __getOptions() {

		ArrayList<MenuOption> options = new ArrayList<MenuOption>();

		if (m_configuration.hasSfaFlag()) {
			Intent i = new Intent(this, CalendarActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			SfaCashAuditOpenCheck sfaCheck = new SfaCashAuditOpenCheck(this, "menu_app_sfa", R.id.main_sfa_button, DICConfig.getLabel("menu_activity_calendar"),
					R.drawable.ic_button_activity_calendar, 0, i);

			options.add(sfaCheck);

		}
		if (m_configuration.hasPosFlag()) {

			Class<?> clazz;
			// Cart view mode 2 selects the simplified cart screen; any other value, including a
			// missing one if POSConfig returns 0, selects the standard cart.
			if (2 == POSConfig.getInt("cart_viewmode")) { // Simplified skin
				clazz = NespressoStyleCartActivity.class;
			} else { // Standard skin
				clazz = StandardStyleCartActivity.class;
			}

			Intent i = new Intent(MainActivityBase.this, clazz);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			CashAuditOpenCheck check = new CashAuditOpenCheck(this, "menu_app_pos", R.id.main_pos_button, DICConfig.getLabel("menu_activity_transactions"),
					R.drawable.ic_button_activity_cart, 0, i);

			options.add(check);

			// The audit button is nested under the POS flag, so an audit flag without POS adds no
			// button.
			if (m_configuration.hasAuditFlag()) {

				MenuOption o = new MenuOption("menu_pos_audit", R.id.main_audit_button, DICConfig.getLabel("menu_activity_cashaudit"), R.drawable.ic_button_activity_cash, 0, new Intent(
						MainActivityBase.this, CashActivity.class));

				options.add(o);

			}
		}
		if (m_configuration.hasWmsMenu()) {
			MenuOption o = new MenuOption("menu_app_wms", R.id.main_wms_button, DICConfig.getLabel("menu_activity_warehouse"), R.drawable.ic_button_activity_warehouse, 0, new Intent(
					MainActivityBase.this, WMSMenuActivity.class));

			options.add(o);

		}
		if (m_configuration.hasUsersControlFlag()) {
			// A null access key makes __displayOptions skip the authorization check, so this
			// button shows to every user once the flag is set.
			MenuOption o = new MenuOption(null, R.id.main_usr_crtl_button, DICConfig.getLabel("menu_activity_user_control"), R.drawable.ic_button_activity_user_control, 0, new Intent(
					MainActivityBase.this, UserControlActivity.class));

			options.add(o);

		}

		if (m_configuration.hasMovFlag()) {
			Intent i = new Intent(MainActivityBase.this, MovesActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			MenuOption o = new MenuOption("menu_app_move", R.id.main_move_button, DICConfig.getLabel("menu_activity_move"), R.drawable.ic_button_activity_delivery, 0, i);

			options.add(o);

		}
		if (m_configuration.hasMenuPermission()) {
			MenuOption o = new MenuOption("menu_app_option", R.id.main_opts_button, DICConfig.getLabel("menu_activity_options"), R.drawable.ic_button_activity_menu, 0, new Intent(
					MainActivityBase.this, OptionsMenuActivity.class));

			options.add(o);

		}
		if (m_configuration.hasExpFlag()) {
			MenuOption o = new MenuOption("menu_app_exp", R.id.main_exp_button, DICConfig.getLabel("menu_activity_expense"), R.drawable.ic_button_activity_expense, 0, new Intent(
					MainActivityBase.this, ExpensesActivity.class));
			options.add(o);
		}

		return options;
	}

	/**
	 * Replaces the splash (or the previous dashboard) with a new dashboard, so every call rebuilds
	 * the buttons and restarts the count loaders.
	 */
	private void __displayOptions() {
		setContentView(R.layout.main_activity_dashboard);
		final ActionBar bar = getActionBar();
		// A null login name keeps whatever subtitle the bar already has.
		if (m_login_name != null) {
			bar.setSubtitle(m_login_name);
		}
		DashboardLayout dashboardLayout = (DashboardLayout) findViewById(R.id.dashboard);

		ArrayList<MenuOption> options = __getOptions();

		int w = (int) this.getResources().getDimension(R.dimen.main_activity_button_width);
		int h = (int) this.getResources().getDimension(R.dimen.main_activity_button_height);

		// Options with an access key appear only if the user is authorized. A skipped button has
		// no view with its id, which onLoadFinished relies on.
		for (MenuOption op : options) {
			if (op.accessKey != null) {
				if (!(UserAuthorizations.checkAuthorized(MainActivityBase.this, m_configuration.getUserCode(), m_login_code, op.accessKey))) {
					continue;
				}
			}
			// Every button gets the same width and height from dimensions and weight 1, so they
			// share the row space equally within the DashboardLayout.
			StarCountButton starCountButton = new StarCountButton(this, op, w);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, h);
			p.gravity = Gravity.CENTER_VERTICAL;
			p.weight = 1.0f;
			dashboardLayout.addView(starCountButton, p);
		}

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		float density = getResources().getDisplayMetrics().density;
		int dpWidth = (int) Math.ceil(width / density);
		int dpHeight = (int) Math.ceil(height / density);
		// Each loader starts under the same flag as the button it updates.
		if (m_configuration.hasSfaFlag()) {
			loadLoader(LOAD_PENDING_ASSIGN);
		}
		if (m_configuration.hasPosFlag()) {
			loadLoader(LOAD_OPEN_TICKETS);
		}
		if (m_configuration.hasMovFlag()) {
			loadLoader(LOAD_OPEN_MOVS);
		}

		
		// Binding happens on every dashboard rebuild with BIND_AUTO_CREATE, so the service is
		// created if it is not already running.
		__bindBluetoothService();
		
	}

	public AppsConfigurationLoader getConfiguration() {
		return m_configuration;
	}

	/**
	 * The service is addressed by class name through IntentFactory rather than by a class
	 * reference.
	 */
	private void __bindBluetoothService() {
		Intent i = IntentFactory.createComponentIntent(this, "talverix.android.hardware.bluetooth.BluetoothService");
		this.bindService(i, mBluetoothConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * One dashboard entry: label, icon, view id, target intent, initial badge count and an
	 * optional access key checked against user authorizations.
	 */
	class MenuOption {
		private String key;
		private String accessKey;

		private int viewId;
		private String label;
		private Intent intent;

		private int iconRes;
		private int starCount;

		public MenuOption(String pAccessKey, int pViewId, String pLabel, int pIconRes, int pStarCount, Intent pIntent) {
			this.accessKey = pAccessKey;
			this.viewId = pViewId;
			this.label = pLabel;
			this.intent = pIntent;
			this.iconRes = pIconRes;
			this.starCount = pStarCount;
		}

		/**
		 * Availability gate for perform; here it always allows launching, and a SQLException
		 * thrown from it is shown as an error dialog by perform.
		 */
		public boolean isAvailable() throws SQLException {
			return true;
		}

		public int getViewId() {
			return viewId;
		}

		public String getLabel() {
			return label;
		}

		/**
		 * When key is set the module is started through IntentFactory.startModule with request
		 * code -1. Otherwise the stored intent is launched with the slide transition, and launch
		 * errors are shown as dialogs rather than thrown.
		 */
		public void perform() {
			try {
				if (isAvailable()) {
					if (key != null) {
						IntentFactory.startModule(MainActivityBase.this, -1, key, label, false);
					} else {
						try {
							m_act.startActivity(intent);
							// Set the animation in incoming/outgoing
							MainActivityBase.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						} catch (Exception e) {
							LogUtils.showErrorDialog(m_act, "Option.run", e, false);
						}
					}
				}
			} catch (Exception e) {
				LogUtils.showErrorDialog(m_act, "Option.prepare", e, false);
			}
		}

		public int getIconRes() {
			return iconRes;
		}

		public int getStarCount() {
			return starCount;
		}

	};

	
	/**
	 * Dashboard button with the option's icon above the label and an optional numeric badge. It
	 * takes the option's view id, so onLoadFinished can find it again.
	 */
	public static class StarCountButton extends Button {
		private int iconSize;
		private int iconRes;

		public StarCountButton(Context context, MenuOption option, int pIconSize) {
			super(context);
			setId(option.getViewId());
			setGravity(Gravity.CENTER_HORIZONTAL);
			// Text is sized in scaled pixels, so the label follows the user's font-size setting.
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			setTextColor(context.getResources().getColor(R.color.text_primary));
			setBackgroundDrawable(context.getResources().getDrawable(R.drawable.textview_selector));
			setTypeface(null, Typeface.BOLD);
			setCompoundDrawablePadding(1);
			iconSize = pIconSize;
			iconRes = option.getIconRes();
			setStarCount(option.getStarCount());
			setText(option.getLabel());
			// Clicks go through DeferredActionClickListener, which receives both the button and
			// its option.
			setOnClickListener(new DeferredActionClickListener(this, option));
		}

		/**
		 * Rebuilds the top drawable from scratch on each call, so a later count replaces the
		 * earlier badge instead of stacking on it.
		 */
		public void setStarCount(int starCount) {
			Drawable icon = getResources().getDrawable(iconRes);
			icon.setBounds(0, 0, iconSize, iconSize);

			Bitmap starBitmap = null;
			// A count of 0 means no badge. Any other value, negative included, decodes the badge
			// bitmap and captions it with the number.
			if (starCount != 0) {
				starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.notificacion);
			}
			Drawable layerDrawable;
			if (starBitmap != null) {
				Bitmap starBitmapWithText = BitmapUtils.addCaption(starBitmap, String.valueOf(starCount));
				Drawable starDrawable = new BitmapDrawable(getResources(), starBitmapWithText);
				// The badge layer is inset by 65% of the icon size on the left and bottom, which
				// pins it to the top-right corner. For an icon of 100 px the inset is 65, leaving
				// a 35 by 35 badge.
				layerDrawable = new TransitionDrawable(new Drawable[] { icon, starDrawable });
				((TransitionDrawable) layerDrawable).setLayerInset(1, (int) (iconSize * .65), 0, 0, (int) (iconSize * .65));
			} else {
				layerDrawable = new LayerDrawable(new Drawable[] { icon });
			}
			// Bounds must be set explicitly because setCompoundDrawables, unlike its
			// intrinsic-bounds variant, uses the drawable's bounds as given.
			layerDrawable.setBounds(0, 0, iconSize, iconSize);
			setCompoundDrawables(null, layerDrawable, null, null);
			// With cross-fade off by default, the icon stays opaque while the badge fades in over
			// 500 ms.
			if (layerDrawable instanceof TransitionDrawable) {
				((TransitionDrawable) layerDrawable).startTransition(500);
			}
		}

	}

	/**
	 * An unknown id or any exception yields null after logging, so a failing query leaves the
	 * badge unchanged instead of crashing the dashboard.
	 */
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		try {
			switch (id) {
			case LOAD_PENDING_ASSIGN:
				return CalendarActivity.createUnassignedCountLoader(this);
			case LOAD_OPEN_TICKETS:
				return CartActivity.getOpenTickets(this);
			case LOAD_OPEN_MOVS:
				return MovesActivity.createMovementsLoader(this);
			default:
				return null;
			}
		} catch (Exception e) {
			LogUtils.error(this, "onCreateLoader", "An error occured while getting pendins tasks/tickets/movements", e);
			return null;
		}
	}

	/**
	 * Reads the count from the first column of the first row and pushes it into the matching
	 * button's badge.
	 */
	@Override
	public void onLoadFinished(Loader loader, Cursor data) {
		StarCountButton starCountButton = null;
		switch (loader.getId()) {
		case LOAD_PENDING_ASSIGN:
			starCountButton = (StarCountButton) findViewById(R.id.main_sfa_button);
			break;
		case LOAD_OPEN_TICKETS:
			starCountButton = (StarCountButton) findViewById(R.id.main_pos_button);
			break;
		case LOAD_OPEN_MOVS:
			starCountButton = (StarCountButton) findViewById(R.id.main_move_button);
		}
		// The button is null when authorization hid it; in that case, or with no cursor, nothing
		// is updated.
		if ((starCountButton != null) && (data != null)) {
			data.moveToFirst();
			starCountButton.setStarCount(data.getInt(0));
		}

	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Nothing to do
	}

	/**
	 * The first call for an id creates the loader; later calls restart it, so a rebuilt dashboard
	 * queries the counts again instead of reusing old results.
	 */
	private void loadLoader(int id) {
		Loader loader = getLoaderManager().getLoader(id);

		if (loader == null) {
			getLoaderManager().initLoader(id, null, this);
		} else {
			getLoaderManager().restartLoader(id, null, this);
		}
	}

}
