/*
 * Application subclass holding process-wide state: the connection, the policy, device settings,
 * core services, offline flags and a stack of result sets handed between activities. onCreate
 * reads the demo flag, builds settings, connection and file storage, starts the ServiceManager and
 * schedules two background services; any failure is kept in initError and reported by
 * initializeForActivity. A "manual-exit" preference written by exitApplication lets
 * initializeForActivity and onActivityDestroyed tell a user exit apart from other teardowns.
 * setPolicy or fetchPolicy load a policy over SOAP, and applyPolicy sets demo mode and posts a
 * menu refresh. setOffline raises a change flag that updateTitle consumes once.
 */
package talverix.android;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Vibrator;

import talverix.android.activity.ProcessHost;
import talverix.android.activity.connections.ConnectionInfo;
import talverix.android.demo.DemoUtils;
import talverix.android.font.NetworkUtils;
import talverix.android.hardware.bluetooth.BluetoothConnectionManager;
import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.jdbc.sqlite.SqliteResultSetMetaData;
import talverix.android.log.LogUtils2;
import talverix.android.market.R;
import talverix.android.mdm.NetworkUsageUpdateService;
import talverix.android.notification.NotificationHelper;
import talverix.android.notification.NotificationType;
import talverix.android.policy.Policy;
import talverix.android.service.WakeUpService;
import talverix.android.service.ServiceManager;
import talverix.android.soap.SoapInvoker;
import talverix.android.soap.SoapResponse;
import talverix.android.soap.SoapServerClient;
import talverix.android.soap.http.SoapSessionConfig;
import talverix.android.util.ColorUtils;
import talverix.android.util.DialogHelper;
import talverix.android.util.MimeUtils;
import talverix.android.util.file.FileUtils;
import talverix.android.util.device.DeviceInfo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Stack;

public class mainApplication extends Application
{
	public DeviceInfo getSettings()
	{
		return settings;
	}

	/**
	 * Picks the debug maps key on an emulator and the release key otherwise, both read from string
	 * resources.
	 */
	public String getMapsKey()
	{
		return settings.isEmulator() ? getString(R.string.google_maps_debug) : getString(R.string.google_maps_release);
	}

	/**
	 * Depends on DemoUtils.isEnabled(), so it only reflects the manifest's demo flag once onCreate
	 * has set it; onCreate calls it after that point when creating the FileUtils storage.
	 */
	public static String getAppPackage()
	{
		return DemoUtils.isEnabled() ? "talverix.android.market" : "talverix";
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		LogUtils2.logDebug(this, "onCreate", "mainApplication created");

		// Static and reset on every process start; initializeForActivity clears it after the first
		// activity is set up, so that one-time work runs once per process.
		firstLaunch = true;

		/*
		 * First get demo flag.
		 */
		try
		{
			// Bundle.getBoolean gives false when "isdemo" is absent; a missing metaData bundle
			// throws and lands in the catch, leaving DemoUtils as it was.
			PackageManager pm = getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			boolean isDemo = appInfo.metaData.getBoolean("isdemo");
			DemoUtils.setEnabled(isDemo);
			demoMode = false;
		}
		catch (Exception e)
		{
			demoFlagLoaded = false;
			LogUtils2.logDebug(this, "onCreate", "Error when getting demo flag");
		}

		// Built outside the try block, so settings and the cached host id exist even when the
		// connection or service setup below fails.
		settings = new DeviceInfo(this, new DiagnosticsSource(this));
		deviceInfo = settings.getHostId().toString();

		// Exceptions here are stored in initError instead of propagating, so the process still
		// starts and the first activity can show the error.
		try
		{
			initConnection();
			storage = new FileUtils(this, getAppPackage());
			coreService = ServiceManager.getInstance(this);

			coreService.start(true);

			soapSession = new SoapSessionConfig(this);

			WakeUpService.schedule(this);
			NetworkUsageUpdateService.schedule(this);

			// Only reached when every step above succeeded.
			initError = null;

			// With a demo build and no valid connection after ensureConnected, a demo connection
			// is created instead of leaving the app unconnected.
			boolean isConnected = ensureConnected();
			if (DemoUtils.isEnabled() && !isConnected)
			{
				DemoUtils.createDemoConnection(this); // creates connection
			}
		}
		catch (Exception e)
		{
			LogUtils2.logError(this, "onCreate", "Error while creating main application", e);
			initError = e;
		}

	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		LogUtils2.log("M", this, "onLowMemory", "low memory called");
		// Drops the SOAP client caches, which exitApplication also clears.
		SoapServerClient.clearCaches();
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();

		exitApplication();
	}

	/**
	 * Called when an activity is created. Returns false if the application failed to initialize.
	 */
	public boolean initializeForActivity(Activity activity)
	{
		boolean ok = false;
		// The flag is read and immediately reset, so a manual exit influences only the first
		// activity creation that follows it.
		SharedPreferences prefs = getSharedPreferences("mainApplication-shared-prefs", Context.MODE_PRIVATE);
		boolean exitManually = prefs.getBoolean("manual-exit", false);
		prefs.edit().putBoolean("manual-exit", false).commit();

		// Returning false tells the caller initialization failed; the error dialog is shown here
		// first.
		if (initError != null)
		{
			LogUtils2.showError(activity, "Error during initialization", initError, true);
		}
		else
		{
			ok = true;

			// First activity of this process: the apps launcher component is disabled, stale
			// notifications are cleared and CORE_CONFIG_CHANGED is broadcast.
			if (firstLaunch)
			{
				setLauncherEnabled(false);

				LogUtils2.log("D", this, "mainActivityOnCreate", "Created NEW mainActivity");
				NotificationHelper.cancelAllNotifications(this);
				sendBroadcast(new Intent("talverix.android.intent.action.CORE_CONFIG_CHANGED"));

				firstLaunch = false;
			}
			else
			{
				LogUtils2.log("D", this, "mainActivityOnCreate", "Created OLD mainActivity");
				// The process survived a manual exit, so the core service that exitApplication
				// stopped is started again.
				if (exitManually)
				{
					coreService.start(true);
				}
			}
		}

		return ok;
	}

	/**
	 * Clears the override and offline state and stops GPS tracking after a manual exit.
	 */
	public void onActivityDestroyed()
	{
		LogUtils2.log("D", this, "mainActivityOnDestroy", "Destroy application");

		// Read without clearing; initializeForActivity is the one that resets the flag.
		boolean manualExit = getSharedPreferences("mainApplication-shared-prefs", Context.MODE_PRIVATE).getBoolean("manual-exit", false);
		if (manualExit)
		{
			// Dropping the override makes getOverride fall back to an empty SoapResponse.
			setOverride(null);
			offlineMode = false;

			coreService.getGpsService().stop();

		}
	}

	/**
	 * Each teardown step sits in its own try/catch so one failure does not skip the rest; for
	 * example storage and coreService stay null if initConnection threw in onCreate, and those
	 * steps just print their exception.
	 */
	public void exitApplication()
	{
		LogUtils2.log("D", this, "mainActivityExit", "Exit application");
		try
		{
			broadcastExit();
			// commit() writes synchronously, so the flag is stored before the services and
			// databases are torn down.
			getSharedPreferences("mainApplication-shared-prefs", Context.MODE_PRIVATE).edit().putBoolean("manual-exit", true).commit();

			resetPolicy();
			SoapServerClient.clearCaches();

			// Emptying the stack makes isColdRestart report true afterwards.
			resultSets.clear();                                     // clear result sets
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			storage.removeLastTempFile();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			coreService.stop();                                     // stop coreService
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			DatabaseManager.getUserInstance(this).close();         // close databases
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			DatabaseManager.getCoreInstance(this).close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			WakeUpService.cancel(this);
			NetworkUsageUpdateService.cancel(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			stopService(new Intent(this, WakeUpService.class));
			stopService(new Intent(this, NetworkUsageUpdateService.class));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			NotificationHelper.cancelAllNotifications(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void broadcastExit()
	{
		Intent intent = new Intent("talverix.android.intent.action.CORE_EXIT");
		sendBroadcast(intent);
	}

	private void initConnection()
	{
		// The connection is built from the core database, which must therefore be openable here.
		connection = new ConnectionInfo(this, DatabaseManager.getCoreInstance(this));

		// Any debug level above zero switches serialization logging on in all five components
		// together; level 0 switches it off again on reinitialize.
		boolean logSerialization = connection.getDebugLevel() > 0;
		SoapInvoker.setDebug(logSerialization);
		DatabaseManager.setDebugEnabled(logSerialization);
		ExtendedResultSet.setDebugLogging(logSerialization);
		ColumnMetadata.setDebug(logSerialization);
		SqliteResultSetMetaData.setDebug(logSerialization);
	}

	/**
	 * Rebuilds the connection, reopens the user database only when the new connection is valid,
	 * then resets the SOAP session.
	 */
	public void reinitialize()
	{
		initConnection();           // creates connection

		if (isConnected())
		{
			DatabaseManager.getUserInstance(this).reopenUserDatabase();
		}

		soapSession.reset();
	}

	public boolean isColdRestart()
	{
		LogUtils2.logDebug(this, "isColdRestart", "Size is " + resultSets.size() + " cold=" + (resultSets.size() == 0));
		// True when no result set is stacked, as in a new process or after exitApplication cleared
		// the stack.
		return (resultSets.size() == 0);
	}

	public void pushResultSet(ExtendedResultSet rs)
	{
		resultSets.push(rs);
		LogUtils2.logDebug(this, "pushResultSet", "Size after is " + resultSets.size());
	}

	public ExtendedResultSet peekResultSet()
	{
		LogUtils2.logDebug(this, "popResultSet", "Size is " + resultSets.size());
		// java.util.Stack throws EmptyStackException on an empty stack, both here and in
		// popResultSet.
		return (ExtendedResultSet) resultSets.peek();
	}

	public ExtendedResultSet popResultSet()
	{
		LogUtils2.logDebug(this, "popResultSet", "Size before is " + resultSets.size());
		return (ExtendedResultSet) resultSets.pop();
	}

	/**
	 * Pops the top result set and closes it only when it is a loaded root set with no parent; any
	 * exception, including an empty stack, is logged against the caller instead of thrown.
	 */
	public void popResultSetAndCloseIfNeed(Activity callerActivity)
	{
		try
		{
			ExtendedResultSet removed = popResultSet();
			// do the result set closing *if* parent is null ONLY
			if (removed.getParent() == null && removed.isLoaded())
			{
				removed.close();
			}
		}
		catch (Exception e)
		{
			LogUtils2.log("E", callerActivity, "popResultSetAndCloseIfNeed", "Error", e);
		}
	}

	public void resetPolicy()
	{
		// After this getPolicy rebuilds a policy on demand, and setPolicy no longer returns early.
		this.policy = null;
		LogUtils2.log("D", this, "resetPolicy", "Policy set to null");
	}

	/**
	 * This method creates SoapServerClient and issues getPolicy web service to fetch policy.
	 */
	public void setPolicy(Activity activity)
	{
		try
		{
			if (policy != null && !policy.isEmpty() && !policy.isLoaded())
			{
				LogUtils2.logWarning(this, "setPolicy", "Policy already set");
				return;
			}

			// The activity must implement ProcessHost; a ClassCastException is rethrown through
			// the catch below like any other failure.
			SoapServerClient service = new SoapServerClient(this, ((ProcessHost) activity).getListener());
			// Collects the raw response bytes so applyPolicy can keep them as UTF-8 policy text.
			ByteArrayOutputStream rawStream = new ByteArrayOutputStream();

			/*
			 * NOTE this is a service call
			 */
			HashMap map = service.getPolicy(settings.collectInfo(true), rawStream);
			// A null map becomes an exception, so a failed fetch never replaces the current
			// policy.
			if (map == null)
			{
				throw new Exception("Could not fetch policy from server");
			}

			applyPolicy(activity, map, rawStream.toByteArray());

			// The core service is started again only after a policy has been applied.
			coreService.start(false);
		}
		catch (Throwable e)
		{
			// sneakyThrow rethrows the original throwable unchanged, checked ones included,
			// although setPolicy declares none.
			throw sneakyThrow(e);
		}
	}

	public void fetchPolicy(Activity currentActivity, int policyId) throws UnsupportedEncodingException
	{
		SoapServerClient service = new SoapServerClient(this, ((ProcessHost) currentActivity).getListener());
		// This path passes no raw buffer, so the Policy is built without file text.
		HashMap map = service.getPolicy(policyId);
		applyPolicy(currentActivity, map, null);
	}

	public void applyPolicy(Activity activity, HashMap propInfo, byte[] policyFileBuffer) throws UnsupportedEncodingException
	{
		// The policy is tied to the current connection id, so a connection must exist here; a
		// non-UTF-8 runtime would throw UnsupportedEncodingException.
		policy = new Policy(this, propInfo, getConnection().getId(), policyFileBuffer != null ? new String(policyFileBuffer, "UTF-8") : null);
		// Demo mode follows the presence of a "sync_rule" entry in the new policy.
		setDemoMode(policy != null && policy.get("sync_rule") != null);

		Runnable runner = new MainActivityRunner(this, activity);
		// runOnUiThread allows this to run on a worker thread after the service call; on the UI
		// thread the runner executes at once.
		activity.runOnUiThread(runner);
	}

	public void refreshMenu(Activity mainActivity)
	{
		// The apps launcher activity is enabled exactly while demo mode is on, then the options
		// menu is rebuilt to match.
		setLauncherEnabled(isDemoMode());
		mainActivity.invalidateOptionsMenu();
	}

	public void setLauncherEnabled(boolean enabled)
	{
		int component = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		PackageManager pm = getPackageManager();
		// DONT_KILL_APP keeps the running process alive while the component state changes.
		pm.setComponentEnabledSetting(new ComponentName(this, "talverix.android.apps.AppsMainActivity"), component, PackageManager.DONT_KILL_APP);
	}

	public Policy getPolicy()
	{
		if (policy == null)
		{
			// The printed stack trace marks the caller that needed a policy before one was loaded;
			// no exception is thrown.
			new Exception("getPolicy - called prior form initialize - service call ?").printStackTrace();
			try
			{
				// A fallback policy is built only for a valid connection; otherwise null is
				// returned.
				if (ensureConnected())
				{
					policy = new Policy(this, getConnection().getId());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return policy;
	}

	public int getSignalLevel()
	{
		// Reports the GPS service mode, with 0 and null below standing in when the core service
		// was never created.
		return coreService != null ? coreService.getGpsService().getMode() : 0;
	}

	public Location getLastLocation()
	{
		return coreService != null ? coreService.getGpsService().getLastLocation() : null;
	}

	public boolean isSqliteResult(ExtendedResultSet rs)
	{
		// Uses the policy field directly, so a policy must already be set; the getPolicy fallback
		// does not apply here.
		return rs.canInsert(policy.hasRole("sqlite")) || rs.canDelete(policy.hasRole("sqlite"));
	}

	/**
	 * A record card is laid out wide (cells at natural width, header over value) on a display
	 * that is landscape or wider than 600 dp.
	 */
	public boolean usesWideLayout(ExtendedResultSet rs)
	{
		// The 600 dp threshold is turned into pixels through settings before comparing with the
		// window width.
		return rs.isCardMode() && DeviceInfo.isWiderThan((android.view.WindowManager) getSystemService(Context.WINDOW_SERVICE), settings.toPixels(600));
	}

	public boolean isDemoMode()
	{
		return demoMode;
	}

	public boolean setDemoMode(boolean demo)
	{
		// Returns the value just assigned.
		return demoMode = demo;
	}

	public void setOverride(SoapResponse override)
	{
		policyOverride = override;
	}

	public SoapResponse getOverride()
	{
		// Never returns null; without an override the caller gets a fresh empty SoapResponse.
		return policyOverride != null ? policyOverride : new SoapResponse();
	}

	public boolean isOffline()
	{
		return offlineMode;
	}

	/**
	 * offlineChanged is only set here and stays set until consumeOfflineChange, so every call in
	 * between posts the notification again. Going offline with the network enabled gives errorCode
	 * 0 and "Server error"; with it disabled errorCode stays 1 and shows "Network error".
	 */
	public void setOffline(boolean mode)
	{
		int errorCode = 1;
		if (mode != this.offlineMode)
		{
			offlineChanged = true;
		}
		this.offlineMode = mode;
		if (this.offlineMode)
		{
			errorCode = getSettings().isNetworkEnabled() ? 0 : 1;
		}
		if (offlineChanged)
		{
			if (this.offlineMode)
			{
				// A 100 ms vibration marks only the switch into offline mode.
				vibrate(100);
			}
			NotificationHelper.createAppNotification(this, NotificationType.NOTIFICATION_NETWORK_CHANGE,
			                                         this.offlineMode ? "OFFLINE mode: " + (errorCode != 0 ? "Network error" : "Server error") : "ONLINE mode");
		}
	}

	public SoapSessionConfig getSessionConfig()
	{
		return soapSession;
	}

	public void updateTitle(Activity activity)
	{
		// The toast appears once per mode change, while the title colour is set on every call.
		if (consumeOfflineChange())
		{
			DialogHelper.showToast(activity, isOffline() ? "OFFLINE" : "ONLINE");
		}
		activity.setTitleColor(isOffline() ? ColorUtils.presetColor18 : Color.WHITE);   // title color
	}

	public boolean consumeOfflineChange()
	{
		// Read-and-clear, so only the first caller after a change sees true.
		boolean offlineChanged = this.offlineChanged;
		this.offlineChanged = false;
		return offlineChanged;
	}

	/**
	 * wasConnected records the last seen connectivity, so going back online clears offline mode
	 * only on the first call after a loss; a loss forces offline mode on each call while it was
	 * online. Always returns true.
	 */
	public boolean updateConnectionState(Activity activity)
	{
		if (NetworkUtils.isConnectedOrConnecting(activity))
		{
			if (!wasConnected)
			{
				if (isOffline())       // network reconnect
				{
					setOffline(false);
					activity.setTitleColor(Color.WHITE);
				}
				wasConnected = true;
			}
		}
		else                                        // network fail
		{
			wasConnected = false;
			if (!isOffline())
			{
				setOffline(true);
				activity.setTitleColor(ColorUtils.presetColor18);
			}
		}
		return true;
	}

	public boolean hasPrinters()
	{
		boolean hasPrinters = false;

		try
		{
			DatabaseManager database = DatabaseManager.getCoreInstance(this);
			// the schema keeps printers in one table per connection type (core_printers was renamed)
			hasPrinters = database.getRowCount("core_printers_wifi") + database.getRowCount("core_printers_usb") + database.getRowCount("core_printers_bt") > 0;
		}
		catch (Exception e)
		{
			LogUtils2.logError(this, "hasPrinters", "Unable to determine system printers", e);
		}

		return hasPrinters;
	}

	public boolean isConnected()
	{
		return connection != null && connection.isValid();
	}

	public boolean ensureConnected()
	{
		// Only a missing connection is rebuilt; an existing but invalid one is kept and reported
		// as not connected.
		if (connection == null)
		{
			initConnection();
		}

		return isConnected();
	}

	public String getConnectionInfo()
	{
		// The placeholder text is what DiagnosticsSource shows in its URL row when no connection
		// exists.
		return connection != null ? connection.getDisplayName() : "<no connection>";
	}

	public ConnectionInfo getConnection()
	{
		return connection;
	}

	/**
	 * Vibrates for the given duration in milliseconds.
	 */
	public void vibrate(int duration)
	{
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(duration);
	}

	/**
	 * Returns the host id of this device.
	 */
	public String getDeviceInfo()
	{
		return deviceInfo;
	}

	/**
	 * This is the file manager for the mainApplication.
	 */
	public FileUtils getFileManager()
	{
		return storage;
	}

	public ServiceManager getCoreService()
	{
		return coreService;
	}

	public DatabaseManager getDatabase()
	{
		// The user database, while getSecondaryDatabase returns the core one that holds
		// connections and printers.
		return DatabaseManager.getUserInstance(this);
	}

	public DatabaseManager getSecondaryDatabase()
	{
		return DatabaseManager.getCoreInstance(this);
	}

	public boolean isDebugBuild()
	{
		// Debug means running on an emulator, the same test that picks the maps key.
		return settings.isEmulator();
	}

	/**
	 * The buffer must not be null, since the task's onPreExecute reads its length; the log line
	 * shows -1 for a null buffer.
	 */
	public final void runViewerOfData(Activity currentActivity, String fileName, byte[] buffer, boolean finish)
	{
		LogUtils2.logDebug("D", "runViewerOfData", "Preparing to view " + fileName + " with " + (buffer != null ? buffer.length : -1) + " byte(s)");
		FileViewTask task = new FileViewTask(currentActivity, fileName, buffer, finish);
		task.execute();
	}

	public final void runViewerOfFile(Context context, String fileName, File viewFile)
	{
		DialogHelper.showToast(context, "Starting viewer for " + fileName);
		LogUtils2.log("D", this,
		              "runViewerOfFile",
		              "Running intent to view \'" + fileName + "\' on file " + viewFile + " with " + viewFile.length() + " byte(s)");

		String mimeType = "asc".equals(fileName) ? "text/plain" : fileName;

		Intent i = new Intent();
		// NEW_TASK is needed because the activity is started from the Application context, not
		// from an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		i.setAction(Intent.ACTION_VIEW);

		i.setDataAndType(Uri.fromFile(viewFile), mimeType);
		startActivity(i);
	}

	public void openUrl(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public BluetoothConnectionManager getBluetoothHelper()
	{
		if (bluetoothHelper == null)
		{
			bluetoothHelper = new BluetoothConnectionManager();
		}

		return bluetoothHelper;
	}

	public void acquireWifiLock()
	{
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// A lock still held from an earlier call is released first, so this field holds at most
		// one active lock.
		if (backupWifiLock != null && backupWifiLock.isHeld())
		{
			backupWifiLock.release();
		}

		backupWifiLock = wifiManager.createWifiLock("0 Backup wifi lock");
		backupWifiLock.acquire();
	}

	public void releaseWifiLock()
	{
		if (backupWifiLock != null)
		{
			// The field is cleared so a later acquireWifiLock starts fresh.
			backupWifiLock.release();
			backupWifiLock = null;
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// At the call site T is inferred as RuntimeException and the cast is erased, so the
		// original throwable propagates without a throws clause; the return type lets callers
		// write "throw sneakyThrow(e)".
		throw (T) thrown;
	}

	/**
	 * Copies a byte buffer into a tracked temp file off the UI thread, showing byte progress, then
	 * opens a viewer for that file on the UI thread.
	 */
	private class FileViewTask extends AsyncTask<String, Integer, Integer>
	{
		private Activity activity;
		private String fileName;
		private byte[] data;
		private boolean finishAfter;
		private File viewFile;
		private ProgressDialog progressDialog;
		private Exception copyError;
		/**
		 * Output buffer size; the read chunk is half of it, so a 10000-byte buffer is copied as
		 * 4096, 4096 and 1808 bytes, reporting progress 4096, 8192, 10000.
		 */
		private int bufferSize = 8192;

		public FileViewTask(Activity currentActivity, String fileName, byte[] data, boolean finish)
		{
			this.activity = currentActivity;
			this.fileName = fileName;
			this.data = data;
			this.finishAfter = finish;
			progressDialog = new ProgressDialog(currentActivity);
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(false);
			// The maximum is the byte count, so progress values are bytes copied.
			progressDialog.setMax(data.length);
			progressDialog.setTitle("Starting " + fileName);
			progressDialog.setMessage("Transfering");
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params)
		{
			int readBytes = 0;
			int totalReadBytes = 0;

			try
			{
				// The temp file comes from the file manager, which records it so exitApplication
				// can remove the last one.
				viewFile = getFileManager().createTrackedTempFile("fileview", MimeUtils.getExtension(fileName), true);
				BufferedOutputStream outputStream = new BufferedOutputStream(openFileOutput(viewFile.getName(), Context.MODE_PRIVATE), bufferSize);

				ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
				byte mirrorBuffer[] = new byte[bufferSize / 2];

				try
				{
					while ((readBytes = inputStream.read(mirrorBuffer)) != -1)
					{
						outputStream.write(mirrorBuffer, 0, readBytes);
						totalReadBytes += readBytes;
						publishProgress(totalReadBytes);
					}
					outputStream.flush();
				}
				finally
				{
					// Closing in finally releases the output stream even when a write fails.
					outputStream.close();
				}
				inputStream.close();
				publishProgress(totalReadBytes);
			}
			catch (Exception e)
			{
				// The error is kept for onCopyDone, which reports it on the UI thread instead of
				// opening the viewer.
				this.copyError = e;
				readBytes = 0;
			}

			return readBytes;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			onCopyDone(result);
		}

		protected void onCopyDone(Integer result)
		{
			// The dialog may already be gone if the activity was closed, hence the check before
			// dismissing.
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			if (copyError != null)
			{
				LogUtils2.showError(activity, "FileCopyTask", copyError, false);
			}
			else
			{
				try
				{
					runViewerOfFile(activity, fileName, viewFile);

					// The calling activity is finished only after the viewer started; a viewer
					// failure passes finishAfter on to showError.
					if (this.finishAfter)
					{
						activity.finish();
					}
				}
				catch (Exception e)
				{
					LogUtils2.showError(activity, "runViewerOfData", e, this.finishAfter);
				}
			}
		}
	}

	private SoapResponse policyOverride;

	private boolean wasConnected;                                                       // last seen network connectivity
	private boolean offlineMode;                                                        // offline mode
	private boolean offlineChanged;                                                     // Flag that indicates mode change

	private SoapSessionConfig soapSession;                                                // SOAP client session manager

	private ServiceManager coreService;                                            // Main device services
	private BluetoothConnectionManager bluetoothHelper;

	private boolean demoFlagLoaded;
	private boolean demoMode;

	private DeviceInfo settings;
	private String deviceInfo;
	/**
	 * Static, so the file manager outlives this instance and is shared by FileViewTask through
	 * getFileManager.
	 */
	private static FileUtils storage;
	private Exception initError;
	private static boolean firstLaunch;

	private WifiManager.WifiLock backupWifiLock = null;

	// Result sets handed between activities in stack order
	private Stack resultSets = new Stack();
	/**
	 * Package-private so DiagnosticsSource can read it directly; null until a policy is applied or
	 * getPolicy builds one.
	 */
	Policy policy;
	/**
	 * Also read directly by DiagnosticsSource; replaced on every initConnection call.
	 */
	ConnectionInfo connection;

}
