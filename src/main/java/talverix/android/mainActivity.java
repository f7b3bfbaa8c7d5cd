/*
 * Hosts the main screen: a navigation drawer, the options menu, and a content area that shows the
 * desktop, a board message or an error. Network work is chained through loadStep. A starter method
 * sets the step and calls runCurrentStep, which posts a progress text and starts the process. run
 * does the remote call for that step, and onProcessFinished picks what follows. On success the
 * chain goes policy, favorites, message board when one is due, then desktop. Failures go to
 * handlePolicyResult. desktop, favorites, messages and messageId are shared between steps, so
 * desktop must be set before the favorites step runs.
 */
package talverix.android;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import talverix.android.activity.BaseActivity;
import talverix.android.activity.connections.ConnectionsActivity;
import talverix.android.activity.info.TabInfoActivity;
import talverix.android.market.R;
import talverix.android.font.NetworkUtils;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.main.APKErrorActivity;
import talverix.android.main.BlankFragment;
import talverix.android.main.ErrorFragment;
import talverix.android.main.Desktop;
import talverix.android.main.DesktopFragment;
import talverix.android.main.FolderBrowser;
import talverix.android.notification.NotificationHelper;
import talverix.android.notification.NotificationType;
import talverix.android.policy.Policy;
import talverix.android.soap.SoapServerClient;
import talverix.android.soap.parsers.SqlResponseParser;
import talverix.android.soap.parsers.objects.DeskItem;
import talverix.android.util.device.DeviceInfo;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Overrides run and onProcessFinished and relies on startProcess, endProcess, setError, getError
 * and getListener from its base type to drive each step.
 */
public class mainActivity extends BaseActivity {

	private mainApplication app;
	/**
	 * Same object as this; kept for the error report inside showAcceptMessages.
	 */
	private mainActivity activity;

	// Process steps
	private static final int SOAP_LOADING_POLICY = 1;
	private static final int SOAP_LOADING_CHANNELS = 2;
	private static final int SOAP_LOADING_BOOKMARKS = 3;
	private static final int SOAP_LOADING_MESSAGES = 4;
	/**
	 * Not part of the automatic chain: only acceptMessage sets it, when the user accepts the
	 * message on screen.
	 */
	private static final int SOAP_ACCEPT_MESSAGE = 5;
	/**
	 * Set by setDesktop; it fetches the policy of the chosen desktop, and on success it rejoins
	 * the chain at handlePolicyResult.
	 */
	private static final int SOAP_SET_DESKTOP = 6;

	// Request code of the connection and settings activities
	private static final int CONNECTION_CHANGED_RESULT = 1;
	// Result code returned when a connection has been set
	private static final int RESULT_CONNECTED = 10;

	// Menu item ids
	private static final int MENU_ITEM_1 = 1;
	/**
	 * These ids link onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected.
	 * onPrepareOptionsMenu looks up items 3, 4, 5 and 6 by id, so those items must have been
	 * added.
	 */
	private static final int MENU_ITEM_2 = 2;
	private static final int MENU_ITEM_3 = 3;
	private static final int MENU_ITEM_4 = 4;
	private static final int MENU_ITEM_5 = 5;
	private static final int MENU_ITEM_6 = 6;
	private static final int MENU_ITEM_7 = 7;
	private static final int MENU_ITEM_8 = 8;
	private static final int MENU_ITEM_9 = 9;

	/**
	 * Null until onCreate builds it, so the lifecycle and menu hooks check it before use.
	 */
	private DrawerToggle drawerToggle;
	/**
	 * Message board rows of the current desktop. Null means either not yet read or nothing to
	 * read. The accept flow keeps reading this same object instead of fetching it again.
	 */
	private ExtendedResultSet messages;
	/**
	 * Desktop description from the current policy, set in handlePolicyResult; the favorites and
	 * message steps read its counts and id.
	 */
	private Desktop desktop;
	/**
	 * Folder whose favorites the favorites step lists; after a policy load it is a fresh DeskItem.
	 */
	private DeskItem favorites;

	/**
	 * Page history used by back navigation; it stays null when onCreate returns early, which
	 * onKeyDown allows for.
	 */
	private FolderBrowser pageList;
	/**
	 * Selects what runCurrentStep announces, what run executes and how onProcessFinished
	 * continues, so it must not change between startProcess and onProcessFinished.
	 */
	private int loadStep;
	/**
	 * Id of the board message on screen, recorded by showAcceptMessages and sent by the accept
	 * step.
	 */
	private int messageId;
	/**
	 * True while a type-1 message is on screen; recomputed on each pass of showAcceptMessages.
	 */
	private boolean messagePending;
	/**
	 * Zero-based desktop to fetch; progress text shows it plus one.
	 */
	private int desktopIndex;

	/**
	 * Built with this activity so that the receiver can launch the sender it receives from here.
	 */
	private BroadcastReceiver googleConnectReceiver = new GoogleConnectReceiver(this);

	/**
	 * The names travel to ErrorFragment as strings under the error-key argument.
	 */
	public static enum ErrorType {
		ERROR_ON_CREATE, ERROR_ON_CONNECTION, ERROR_ON_NO_OFFLINE_DATA, ERROR_ON_SOAPVERSION, ERROR_ON_APKVERSION,
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		LogUtils2.log("D", this, "onCreate", "Created mainActivity");

		// Retrieving the global context (gets through all app lifetime)
		app = (mainApplication) getApplicationContext();
		activity = this;

		// //////////////////////////////////////////////////////////////////
		// Configure options bar
		// //////////////////////////////////////////////////////////////////

		final ActionBar actionBar = getActionBar();
		// The home button doubles as the drawer toggle; onOptionsItemSelected hands its clicks to
		// drawerToggle first.
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(talverix.android.apps.R.drawable.ic_icon_logo);

		// The layout must be set before findViewById below can locate the drawer.
		setContentView(R.layout.main_activity_layout);

		// This tries to turn off the "sHasPermanentMenuKey" using reflection
		try {
			// Clearing this private framework flag makes the overflow button show in the action
			// bar even on devices with a hardware menu key. Any failure, such as the field being
			// absent or inaccessible, lands in the catch and only loses that cosmetic effect.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			// Ignore permanent menu stuff on the option bar as this is pure cosmetics
			ex.printStackTrace();
		}

		// Set main window view
		// //////////////////////////////////////////////////////////////////

		final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
		drawerLayout.setDrawerShadow(R.drawable.main_activity_drawer_shadow, Gravity.START);
		// The toggle needs the drawer layout, and onPostCreate syncs it once saved state is
		// restored.
		drawerToggle = new DrawerToggle(this, this, drawerLayout, R.drawable.ic_navigation_drawer, R.string.drawer_open, R.string.drawer_close);

		// Set the drawer toggle as the DrawerListener
		drawerLayout.setDrawerListener(drawerToggle);

		// Fetch connection info
		// //////////////////////////////////////////////////////////////////
		// Locate default connection

		try {

			// On false the activity stops here, with pageList still null and no step started.
			if (!app.initializeForActivity(this)) {
				return;
			}

			// Create page browser (required for back nav)
			pageList = new FolderBrowser(app, this);

			// Notify network availability
			// //////////////////////////////////////////////////////////////////
			showNetworkStatus();

			// Ensure connection is valid, open board
			// //////////////////////////////////////////////////////////////////
			if (!app.ensureConnected()) {

				// Without a usable connection the user picks one first; the answer returns through
				// onActivityResult under CONNECTION_CHANGED_RESULT.
				final Intent intent = new Intent(this, ConnectionsActivity.class);
				startActivityForResult(intent, CONNECTION_CHANGED_RESULT);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			} else {

				// The subtitle shows the connection; the policy load that follows passes false, so
				// any policy already held is kept.
				getActionBar().setSubtitle(app.getConnectionInfo());

				// Load policy
				// //////////////////////////////////////////////////////////////////

				startPolicyLoad(false);

			}

		} catch (Exception e) {
			// Any exception during setup replaces the content with the creation error fragment.
			showErrorFragment(ErrorType.ERROR_ON_CREATE, e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells the application that this activity is gone, after the framework teardown has run.
		app.onActivityDestroyed();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		
		super.onActivityResult(requestCode, resultCode, data);

		
		// Only CONNECTION_CHANGED_RESULT is handled; results for other request codes reach only
		// the base class.
		switch (requestCode) {

		case CONNECTION_CHANGED_RESULT:

			try {

				System.err.println(" CONNECTION_CHANGED_RESULT " + resultCode);

				// Other result codes, such as the cancel code from a back press, leave the current
				// state untouched.
				if (resultCode == RESULT_CONNECTED) {

					// Save current config to determine differences with old one
					final String oldConnectionInfo = app.getConnectionInfo();

					// The old connection text is read before reinitialize, which may replace the
					// connection; reading it later would hide the change.
					app.reinitialize();

					// Determine if server is different from older one
					final String newConnectionInfo = app.getConnectionInfo();
	
					if (app.isConnected()) {

						// Menu items depend on connection state, so they are rebuilt first.
						invalidateOptionsMenu();

						// Example: choosing another server changes the text, so state is reset and
						// the policy is force-reloaded. Reopening the same connection continues
						// without any reload.
						if (!oldConnectionInfo.equals(newConnectionInfo)) {

							setTitle(newConnectionInfo);
							getActionBar().setSubtitle(app.getConnectionInfo());
							LogUtils2.log("D", this, "onActivityResult", "Settings changed to " + newConnectionInfo + ", restart getPolicy");
							applySettingsChange();

						} else {
							LogUtils2.log("D", this, "onActivityResult", "Settings unchanged, continue application (url=" + newConnectionInfo + ")");
						}

					} else {
						// No connection after the change means nothing can load, so the activity
						// closes.
						Toast.makeText(this, "No default connection set", Toast.LENGTH_LONG).show();
						LogUtils2.log("D", this, "onActivityResult", "Settings not properly defined or no default set, terminating application");
						finish();
					}
				}
			} catch (Exception e) {
				LogUtils2.showError(this, "onActivityResult", e, false);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back walks the page history while it has entries. With an empty history or no pageList,
	    // the normal back action runs.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	        if (pageList != null && pageList.getHistorySize()>0) {
                pageList.goBack();
                return true;
            } 
	      
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (drawerToggle != null) {
			// The drawer toggle's icon depends on the configuration, so it is told of the change.
			drawerToggle.onConfigurationChanged(newConfig);
		}

		// Recreate the visible error fragment so its layout matches the new configuration
		final Fragment f = getFragmentManager().findFragmentByTag(BlankFragment.FRAGMENT_TAG);
		// Only an error fragment that is on screen is rebuilt, from its own arguments, so the same
		// error shows in the new layout.
		if ((f != null) && (f.isVisible())) {
			final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.main_desktop_content, ErrorFragment.newInstance(f.getArguments()), BlankFragment.FRAGMENT_TAG);
			// commitAllowingStateLoss does not throw if state was already saved, where commit
			// would throw IllegalStateException.
			fragmentTransaction.commitAllowingStateLoss();
			invalidateOptionsMenu();
		}
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (drawerToggle != null) {
			// Syncing after restore makes the toggle match the drawer's open or closed state.
			drawerToggle.syncState();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// Only for demo mode
		final MenuItem it1 = menu.add(0, MENU_ITEM_8, 0, R.string.menu_root_apps);
		// The apps item is always added, but onPrepareOptionsMenu shows it only in demo mode with
		// no error on screen.
		it1.setIcon(R.drawable.ic_apps_logo);
		it1.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Always
		final MenuItem it2 = menu.add(0, MENU_ITEM_1, 0, R.string.menu_root_settings);
		it2.setIcon(R.drawable.ic_menu_root2_settings);
		it2.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

		final MenuItem it3 = menu.add(0, MENU_ITEM_4, 0, R.string.menu_root_about);
		it3.setIcon(R.drawable.ic_menu_root2_about);
		it3.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(0, MENU_ITEM_3, 0, R.string.menu_root_exit).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

		// These four items have no icon, so they sit in the overflow; test connection and send
		// error are shown only in the error state.
		menu.add(0, MENU_ITEM_5, 0, "Test connection");
		menu.add(0, MENU_ITEM_6, 0, "Send error");
		menu.add(0, MENU_ITEM_7, 0, "Contacts");
		menu.add(0, MENU_ITEM_9, 0, "Users");

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {

		// Every error screen is placed under the BlankFragment tag, so a visible fragment with
		// that tag means an error is showing.
		final Fragment f = getFragmentManager().findFragmentByTag(BlankFragment.FRAGMENT_TAG);
		final boolean fragInError = (f != null) && (f.isVisible());

		// Normal state shows about, exit and the demo-only apps item and hides the two diagnostic
		// items; the error state swaps them.
		if (!fragInError) {

			menu.findItem(MENU_ITEM_4).setVisible(true);
			menu.findItem(MENU_ITEM_3).setVisible(true);

			final MenuItem demoMode = menu.findItem(MENU_ITEM_8);
			// findItem returns null for an id that is not in the menu, so the apps item is checked
			// before use.
			if (demoMode != null) {
				demoMode.setVisible(app.isDemoMode());
			}

			menu.findItem(MENU_ITEM_5).setVisible(false);
			menu.findItem(MENU_ITEM_6).setVisible(false);

		} else {

			menu.findItem(MENU_ITEM_4).setVisible(false);
			menu.findItem(MENU_ITEM_3).setVisible(false);

			final MenuItem demoMode = menu.findItem(MENU_ITEM_8);
			if (demoMode != null) {
				demoMode.setVisible(false);
			}

			menu.findItem(MENU_ITEM_5).setVisible(true);
			menu.findItem(MENU_ITEM_6).setVisible(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		try {
			// Pass the event to ActionBarDrawerToggle, if it returns
			// true, then it has handled the app icon touch event
			if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
				return true;
			}

			switch (item.getItemId()) {

			case MENU_ITEM_1:
				final Intent it = new Intent(this, SettingsActivity.class);
				// Settings returns under the same request code as the connection picker, so
				// onActivityResult treats both alike.
				startActivityForResult(it, CONNECTION_CHANGED_RESULT);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			case MENU_ITEM_2:
				// Reloads the policy while keeping any cached copy.
				startPolicyLoad(false);
				break;

			case MENU_ITEM_3:
				// Application-wide exit runs before this activity closes.
				app.exitApplication();
				finish();
				break;

			case MENU_ITEM_4:
				startActivity(new Intent(this, TabInfoActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			case MENU_ITEM_5:

				// The current time in _r makes each test URL differ from the last.
				final String url = app.getConnection().getEndpoint() + "/soap/servlet/rpcrouter?_r=" + System.currentTimeMillis();
				try {
					app.openUrl(url);
				} catch (final Exception e) {
					LogUtils2.showError(this, "Starting URL test", e, false);
				}
				break;

			case MENU_ITEM_6:
				// Only a visible error fragment can mail its report. The cast holds because that
				// tag is used only for ErrorFragment instances.
				ErrorFragment f = (ErrorFragment) getFragmentManager().findFragmentByTag(BlankFragment.FRAGMENT_TAG);
				if (f != null && f.isVisible()) {
					f.sendErrorMail();
				}
				break;

			// Contacts Activity
			case MENU_ITEM_7:
				// Resolved by action string, not by class.
				Intent contactIntent = new Intent("talverix.android.activity.soap.SOAPContactsActivity");
				startActivity(contactIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			
			case MENU_ITEM_9:
				Intent usersIntent = new Intent();
				// Targeted by class name inside this app's package.
				usersIntent.setComponent(new ComponentName(this, "talverix.android.activity.soap.SOAPAPPUsersActivity"));
				startActivity(usersIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			case MENU_ITEM_8:
				Intent appsIntent = new Intent();
				// applySettingsChange disables this component and turns demo mode off, and the
				// item is hidden outside demo mode.
				appsIntent.setComponent(new ComponentName(this, "talverix.android.apps.AppsMainActivity"));
				startActivity(appsIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}

		} catch (final Exception e) {
			// Failures from any item, including a start that finds no matching activity, are
			// reported here instead of ending the app.
			LogUtils2.showError(this, "Error processing menu option", e);
		}

		return false;
	}

	/**
	 * Executes the current load step
	 */
	@Override
	public void run() {

		// Runs the remote work chosen by loadStep. An exception is stored with setError for
		// onProcessFinished, and endProcess runs in every case.
		try {
			switch (loadStep) {

			case SOAP_LOADING_POLICY:
				LogUtils2.log("D", this, "run", "SOAP_LOADING_POLICY");
				app.setPolicy(this);
				break;

			case SOAP_LOADING_BOOKMARKS:

				// With no files the page list is cleared without contacting the server.
				if (desktop.getFileCount() > 0) {
					final SoapServerClient client = new SoapServerClient(app, getListener());
					// Lists the favorites of the current folder on the current desktop.
					final ArrayList result = client.listFiles("desk", favorites, true, desktop.getDeskId());
					pageList.setFiles(result);

				} else {
					pageList.setFiles((ArrayList) null);
				}
				break;

			case SOAP_LOADING_MESSAGES:

				// A zero count leaves messages null, which showAcceptMessages treats as nothing to
				// show.
				if (desktop.getMessageCount() > 0) {
					final SoapServerClient client = new SoapServerClient(app, getListener());
					final SqlResponseParser finder = client.getMessagesBoard();
					messages = finder.getResult();
					// messages keeps the result object, and the parser's own hold on it is
					// cleared.
					finder.clearResult();
				} else {
					messages = null;
				}

				break;

			case SOAP_ACCEPT_MESSAGE:
				LogUtils2.log("D", this, "run", "SOAP_ACCEPT_MESSAGE message_index=" + messageId);
				final SoapServerClient client = new SoapServerClient(app, getListener());
				// messageId is the one showAcceptMessages recorded for the message on screen.
				client.acceptMessageBoard(messageId);
				break;

			case SOAP_SET_DESKTOP:
				LogUtils2.log("D", this, "run", "SOAP_ACCEPT_MESSAGE desktop=" + desktopIndex);
				// Fetches the policy of the chosen desktop; the success path reuses
				// handlePolicyResult.
				app.fetchPolicy(this, desktopIndex);
				break;
			}

		} catch (final Exception e) {
			setError(e);
		} finally {
			endProcess();
		}

	}

	@Override
	public void onProcessFinished() {

		// Error was caught while running current step
		if (getError() != null) {
			LogUtils2.logDebug(this, "end", "SOAP_LOADING_POLICY ERROR: __setPolicyLoadedOrGetFromCache(" + getError() + ")");

			// Return processing from last stored point
			switch (loadStep) {

			// Every step's failure, accept and desktop change included, goes through
			// handlePolicyResult. That method picks an error fragment from the network state.
			case SOAP_LOADING_POLICY:
			default:
				handlePolicyResult(getError());
				break;

			}

		} else {

			// Handle requests without error
			switch (loadStep) {

			case SOAP_LOADING_POLICY:
				LogUtils2.logDebug(this, "run", "SOAP_LOADING_POLICY OK: __setPolicyLoadedOrGetFromCache()");
				// A loaded policy can still end on an error screen through the version checks, so
				// the menu is refreshed afterwards.
				handlePolicyResult(null);
				invalidateOptionsMenu();
				break;

			case SOAP_LOADING_CHANNELS:
				LogUtils2.logDebug(this, "run", "SOAP_LOADING_CHANNELS OK: __showMainView()");
				setTitle("" + String.valueOf(app.getPolicy().get("company_name")));
				getActionBar().setSubtitle(app.getConnectionInfo());
				showFavorites(new DeskItem());
				break;

			case SOAP_LOADING_BOOKMARKS:
				LogUtils2.logDebug(this, "run", "SOAP_LOADING_BOOKMARKS OK: __drawMainScreen()");
				// The message board of a newly loaded desktop is read once, before the desktop
				// shows; showAcceptMessages then shows the desktop.
				if (messages == null && desktop.getMessageCount() > 0) {
					loadStep = SOAP_LOADING_MESSAGES;
					runCurrentStep(true);
				} else {
					showMainDesktop(true);
				}
				break;

			case SOAP_LOADING_MESSAGES:
				LogUtils2.logDebug(this, "run", "SOAP_LOADING_MESSAGES OK: __showAcceptMessages()");
				// Shows the first pending message or, if there is none, the desktop.
				showAcceptMessages();
				break;

			case SOAP_ACCEPT_MESSAGE:
				LogUtils2.logDebug(this, "run", "SOAP_LOADING_MESSAGES OK: __showAcceptMessages()");
				// Showing again reads on from the accepted row, so either the next pending message
				// or the desktop follows.
				showAcceptMessages();
				break;

			case SOAP_SET_DESKTOP:
				LogUtils2.logDebug(this, "run", "SOAP_SET_DESKTOP OK: __setPolicyLoadedOrGetFromCache()");
				// The new desktop's policy is handled like the first one, restarting favorites
				// with its desktop.
				handlePolicyResult(null);
				break;
			}
		}
	}

	/**
	 * Apply changes after the user has changed the data connection: reset the application state,
	 * notify the core service about the new configuration and reload the policy.
	 */
	private void applySettingsChange() {

		// Old state is torn down and demo features are switched off before the new connection is
		// announced and the policy is force-reloaded. This order lets the reload run online
		// against the new connection.
		app.broadcastExit();
		app.setDemoMode(false);

		// DONT_KILL_APP keeps the process running while the apps activity is disabled.
		getPackageManager().setComponentEnabledSetting(new ComponentName(this, "talverix.android.apps.AppsMainActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);

		// Broadcast core service to inform the new connection
		final Intent intent = new Intent("talverix.android.intent.action.CORE_CONFIG_CHANGED");
		// The configuration broadcast is sent before the core service is started.
		sendBroadcast(intent);

		// Start the core service
		app.getCoreService().start();

		// A new connection means, we are still not offline
		app.setOffline(false);

		// Reload the policy
		startPolicyLoad(true);

	}

	/**
	 * Handle policy result
	 * @param throwable Optional {@link Throwable}, passed when an error has occurred during future result retrieval
	 */
	private void handlePolicyResult(final Throwable throwable) {

		System.err.println("AAAA __setPolicyLoadedOrGetFromCache");
		if (throwable != null) {
			LogUtils2.log("E", this, "__setPolicyLoadedOrGetFromCache", "Error", throwable);
		}

		final Policy p = app.getPolicy();

		// Example: with no error, a non-empty policy and a 401 status, the connection error shows.
		// A null or non-2 SOAP version gives the version error. Otherwise the APK check decides
		// whether the desktop loads.
		if ((throwable == null) && (!p.isEmpty())) {

			if (app.getOverride().getStatusCode() == 401) {
				// Invalid password
				showErrorFragment(ErrorType.ERROR_ON_CONNECTION, throwable);
			} else {

				if (!hasValidSoapVersion(p)) {

					showErrorFragment(ErrorType.ERROR_ON_SOAPVERSION, null);

				} else {

					try {

						if (checkApkVersion()) {

							// Signal levels 1 and 2 prompt the user to enable GPS; any other level
							// skips the prompt.
							if ((app.getSignalLevel() == 2) || (app.getSignalLevel() == 1)) {
								DeviceInfo.promptEnableGps(this);
							}

							// Set main policy data
							// ////////////////////////////////////////////////////////////////////////////////////////
							desktop = p.getDesktop();
							// Clearing messages makes the favorites step read the board once for
							// this policy.
							messages = null;
							showFavorites(new DeskItem());
						}
					} catch (final Exception e) {
						// A database failure in the APK check lands here and stops the desktop
						// load.
						LogUtils2.showError(this, "Error opening core db", e, false);
					}

				}
			}

		} else {

			// No policy or error were detected, communication was not succesfull or server is offline
			if (NetworkUtils.isConnectedOrConnecting(this)) {
				// Server is down?
				showErrorFragment(ErrorType.ERROR_ON_CONNECTION, throwable);
			} else {
				// No network?
				showErrorFragment(ErrorType.ERROR_ON_NO_OFFLINE_DATA, throwable);
			}
		}
	}

	private boolean hasValidSoapVersion(final Policy p) {
		final Integer version = p.getSoapVersion();
		// Null is checked first because comparing the Integer with 2 unboxes it. Only exactly 2
		// passes, so 1 or 3 fail.
		return (version != null) && (version == 2);
	}

	// check Version of APK against Version into DB
	private boolean checkApkVersion() {
		
		boolean res = false;

		DatabaseManager dbFactory = DatabaseManager.getCoreInstance(this);
		final String[] queryParams = new String[] { "axional-mobile" };

		// Only the first matching row is considered.
		final Cursor cursor = dbFactory.rawQueryArgs("SELECT apk_version,  apk_mandatory_upgrade FROM core_apk_versions WHERE apk_code = ? ", queryParams);

		// With no row the server version is unknown, and loading goes on.
		if (cursor.moveToNext()) {
			int versionCode = app.getSettings().getVersionCode();
			final int serverVersion = cursor.getInt(cursor.getColumnIndexOrThrow("apk_version"));
			final boolean mandatoryUpgrade = cursor.getInt(cursor.getColumnIndexOrThrow("apk_mandatory_upgrade")) != 0;
			// if versionCode < serverVersion
			if (serverVersion != 0 && versionCode < serverVersion) {

				// Reached when the server version is set and newer. Example: installed 12 with
				// server 14 lands here, while 14 against 14, or a server value of 0, returns true.
				final Intent intent = new Intent(this, APKErrorActivity.class);
				intent.putExtra("version-key", serverVersion);
				intent.putExtra("app-code", "axional-mobile");

				// If the upgrade is mandatory, the extras become error fragment arguments and
				// false stops the desktop load. Otherwise a notification carries the intent and
				// true lets loading go on.
				if (mandatoryUpgrade) {
					final String shortMessage = getResources().getString(talverix.android.apps.R.string.upgrade_message_required);
					final String message = String.format(shortMessage, String.valueOf(versionCode), String.valueOf(serverVersion));
					intent.putExtra("short-message-key", shortMessage);

					// Create fragment
					res = false;
					showApkErrorFragment(intent.getExtras());

				} else {
					final String shortMessage = getResources().getString(talverix.android.apps.R.string.upgrade_message_available);
					final String message = String.format(shortMessage, String.valueOf(versionCode), String.valueOf(serverVersion));
					intent.putExtra("short-message-key", shortMessage);
					intent.putExtra("error-key", ErrorType.ERROR_ON_APKVERSION.name());
					res = true;

					NotificationHelper.createNotificationWithActions(this, NotificationType.NOTIFICATION_OLD_VERSION, "Incorrect version", message, intent, null);
					
				}

			} else {
				res = true;
			}

		} else {
			res = true;
			LogUtils2.logDebug(this, "__ensureAPKVersionIsCorrect", "Server version can not be determined, core policy may be is not loaded yet");
		}
		cursor.close();
		
		return res;
	}

	/**
	 * force drops the held policy so it is fetched again. onCreate passes false and
	 * applySettingsChange passes true.
	 */
	public void startPolicyLoad(final boolean force) {
		// Set step before loading initial policy
		loadStep = SOAP_LOADING_POLICY;
		// Reset current policy
		if (force) {
			app.resetPolicy();
		}
		// Run current step
		runCurrentStep(true);
	}

	/**
	 * Entry to the favorites step and the point every successful policy load continues from.
	 */
	public void showFavorites(final DeskItem desk) {

		favorites = desk;

		// Step 3: retrieve shortcuts
		loadStep = SOAP_LOADING_BOOKMARKS;
		runCurrentStep(true);
	}

	public void setDesktop(final int index) {
		// History is cleared because pages of the old desktop no longer apply.
		pageList.reset();
		desktopIndex = index;
		loadStep = SOAP_SET_DESKTOP;
		runCurrentStep(true);
	}

	/**
	 * Called by the accept button; the step sends the messageId of the message on screen.
	 */
	final void acceptMessage() {
		loadStep = SOAP_ACCEPT_MESSAGE;
		runCurrentStep(true);
	}

	/**
	 * The step starts only when updateConnectionState reports a usable network. Otherwise it is
	 * logged and nothing runs, though loadStep keeps the value just set.
	 */
	private void runCurrentStep(final boolean showProgress) {

		// Check network state (there is no sense on running a network op on a disconnected network)
		if (app.updateConnectionState(this)) {

			switch (loadStep) {

			case SOAP_LOADING_POLICY:
				getListener().updateMessage(app.getConnectionInfo(), getString(R.string.message_loading_policy) + "  " + app.getConnection().getId());
				break;

			case SOAP_LOADING_CHANNELS:
				if (desktop.getBoxCount() > 0) {
					// The desktop id is shown one-based, so id 0 reads as 1.
					getListener().updateMessage(app.getConnectionInfo(), getString(R.string.message_loading_portal) + " " + (desktop.getDeskId() + 1));
				}
				break;

			case SOAP_LOADING_BOOKMARKS:
				// Progress text appears only when run will contact the server, matching run's
				// count checks.
				if (desktop.getFileCount() > 0) {
					getListener().updateMessage(app.getConnectionInfo(), getString(R.string.message_loading_favorites) + " " + favorites.getPath());
				}
				break;

			case SOAP_LOADING_MESSAGES:
				if (desktop.getMessageCount() > 0) {
					getListener().updateMessage(app.getConnectionInfo(), getString(R.string.message_loading_messages));
				}
				break;

			case SOAP_ACCEPT_MESSAGE:
				getListener().updateMessage(app.getConnectionInfo(), getString(R.string.message_accepting_message));
				break;

			case SOAP_SET_DESKTOP:
				// The index is shown one-based, so desktopIndex 0 reads as 1.
				getListener().updateMessage(app.getConnectionInfo(), getString(R.string.message_setting_desktop) + " " + (desktopIndex + 1));
				break;

			}

			// Start the current step
			startProcess();

		} else {

			LogUtils2.logDebug(this, "__checkNetworkAndRunProcess", "no network, operation " + loadStep + " can't be processed");
		}

	}

	public FolderBrowser getPageList() {
		return pageList;
	}

	/**
	 * Adds the desktop fragment on first show. Otherwise it replaces whatever fragment is in the
	 * container, an error fragment included.
	 */
	private void showMainDesktop(final boolean showSnapshots) {
		final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

		// Add or replace fragment
		final Fragment f = getFragmentManager().findFragmentByTag(DesktopFragment.FRAGMENT_TAG);
		final Fragment emptyFragment = getFragmentManager().findFragmentByTag(BlankFragment.FRAGMENT_TAG);
		if ((f == null) && (emptyFragment == null)) {
			fragmentTransaction.add(R.id.main_desktop_content, DesktopFragment.newInstance(desktop), DesktopFragment.FRAGMENT_TAG);
		} else {
			fragmentTransaction.replace(R.id.main_desktop_content, DesktopFragment.newInstance(desktop), DesktopFragment.FRAGMENT_TAG);
		}

		// Commit all transactions
		fragmentTransaction.commit();

		// Refreshes the menu so the error-only items hide again.
		invalidateOptionsMenu();

	}

	/**
	 * Every error screen is an ErrorFragment under the BlankFragment tag, which the menu and
	 * configuration code look for.
	 */
	private void showErrorFragment(final ErrorType errorType, final Throwable throwable) {

		final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

		// Configure arguments to supply error message
		final Bundle args = new Bundle();
		if (errorType != null) {
			// Stored as the enum name, for example ERROR_ON_CONNECTION.
			args.putString("error-key", errorType.toString());
		}
		if (throwable != null) {
			// Throwable is Serializable, so it can travel in the fragment arguments.
			args.putSerializable("exception-key", throwable);
		}

		// Replace fragment
		fragmentTransaction.replace(R.id.main_desktop_content, ErrorFragment.newInstance(args), BlankFragment.FRAGMENT_TAG);

		// Commit all transactions
		fragmentTransaction.commit();
		// Re-runs onPrepareOptionsMenu to switch to the error menu.
		invalidateOptionsMenu();
	}

	private void showApkErrorFragment(final Bundle args) {

		final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

		// The caller's bundle is changed in place to mark the APK version error.
		args.putString("error-key", ErrorType.ERROR_ON_APKVERSION.toString());

		// Replace fragment
		fragmentTransaction.replace(R.id.main_desktop_content, ErrorFragment.newInstance(args), BlankFragment.FRAGMENT_TAG);

		// Commit all transactions
		fragmentTransaction.commit();
		invalidateOptionsMenu();
	}

	/**
	 * Wi-Fi is reported when available, otherwise mobile when connected or connecting, otherwise
	 * no network. A Wi-Fi link that is still associating shows the connecting text after "Wifi ".
	 */
	private void showNetworkStatus() {
		if (NetworkUtils.isWifiAvailable(this)) {
			final String msg = "Wifi " + (NetworkUtils.isWifiConnected(this) ? "ON" : NetworkUtils.isWifiConnectedOrConnecting(this) ? getText(R.string.network_connecting) : "OFF");
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		} else if (NetworkUtils.isMobileConnectedOrConnecting(this)) {
			final String msg = "Mobile 3G " + (NetworkUtils.isMobileConnected(this) ? "ON" : NetworkUtils.isMobileConnectedOrConnecting(this) ? getText(R.string.network_connecting) : "OFF");
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "No Network", Toast.LENGTH_LONG).show();
		}
	}

	public boolean isMessagePending() {
		return messagePending;
	}

	private void showAcceptMessages() {

		// Null messages leave the screen unchanged.
		if (messages != null) {
			try {

				final LinearLayout mainLayout = new LinearLayout(this);
				mainLayout.setOrientation(LinearLayout.VERTICAL);
				mainLayout.setPadding(3, 13, 3, 3);

				final TextView tv = new TextView(this);
				tv.setText(R.string.message_accepting_message);
				tv.setTextColor(Color.WHITE);
				// getTextSize is in pixels, so setting pixels doubles it; 16 px becomes 32 px.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (tv.getTextSize() * 2));
				tv.setPadding(3, 3, 3, 3);

				mainLayout.addView(tv);

				final LinearLayout separator1 = new LinearLayout(this);
				separator1.setBackgroundResource(R.drawable.line);
				mainLayout.addView(separator1);

				// Reset so that a pass finding nothing reports no pending message.
				messagePending = false;
				// next() continues on the same messages object, so a later pass starts after the
				// row where this one stopped.
				while (messages.next()) {

					// Only type-1 rows are offered for acceptance; other rows are skipped.
					if (messages.getInt("msg_type") == 1) {

						final LinearLayout msgLayout = new LinearLayout(this);
						messagePending = true;

						final TextView message = new TextView(this);
						message.setText(messages.getString("msg_text"));
						msgLayout.addView(message);

						final double displayHeight = getWindowManager().getDefaultDisplay().getHeight();
						// The message area takes 70% of the display height, so a 1280 px display
						// gives 896 px.
						mainLayout.addView(msgLayout, ViewGroup.LayoutParams.FILL_PARENT, (new Double(displayHeight * 0.7)).intValue());

						final LinearLayout separator2 = new LinearLayout(this);
						separator2.setPadding(5, 5, 5, 5);
						separator2.setBackgroundResource(R.drawable.line);
						mainLayout.addView(separator2);

						// Recorded so the accept step knows which message to accept.
						messageId = messages.getInt("msg_id");

						final LinearLayout buttons = new LinearLayout(this);

						final Button acceptButton = new Button(this);
						acceptButton.setText(R.string.action_accept);
						// Accept starts the accept step for messageId; cancel closes the activity.
						acceptButton.setOnClickListener(new AcceptMessageListener(this));

						final Button cancelbutton = new Button(this);
						cancelbutton.setText(R.string.action_cancel);
						cancelbutton.setOnClickListener(new CancelMessageListener(this));

						buttons.setGravity(Gravity.RIGHT);
						buttons.setPadding(5, 5, 5, 5);
						buttons.addView(acceptButton);
						buttons.addView(cancelbutton);
						mainLayout.addView(buttons);

						// Only the first pending message is shown
						break;
					}
				}

				// With nothing pending the desktop is shown without snapshots, in place of an
				// accepted message.
				if (!messagePending) {
					((FrameLayout) findViewById(R.id.main_desktop_content)).removeAllViews();
					showMainDesktop(false);
				} else {
					// The panel goes straight into the emptied container, outside the fragment
					// manager.
					final FrameLayout container = (FrameLayout) findViewById(R.id.main_desktop_content);
					container.removeAllViews();
					container.addView(mainLayout);
				}

			} catch (final SQLException e) {
				// Uses the activity field, which is the same object as this.
				LogUtils2.showError(activity, "__showAcceptMessages", e, true);
			}
		}
	}
}
