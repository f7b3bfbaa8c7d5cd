/*
 * Gathers facts about the device, the app build, the display, storage and system settings into
 * label/value rows, and turns them into a formatted text report, an in-memory result set or a
 * support email. The constructor does the probing once: host id, screen density, shared system
 * libraries, Play Services status, and the package's version and signatures. Version and
 * signatures are kept in static fields shared by all instances. collectInfo builds the rows that
 * getSystemInfo and getInfoTable render, and sendReport puts connection details before the
 * getSystemInfo text and hands it to an email intent. Rows with a null label act as section
 * headings.
 */
package talverix.android.util.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PatternMatcher;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import talverix.android.jdbc.memory.DBMemoryResultSet;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.policy.Policy;
import talverix.android.service.util.EnableGPSSettingsActivty;
import talverix.android.font.LocationUtils;
import talverix.android.font.NetworkUtils;
import talverix.android.util.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class DeviceInfo 
{
	/**
	 * Static, so setSupportAddress affects every instance; while it is null, sendReport falls back
	 * to the build_mail_support string resource.
	 */
	private static String supportAddress;
	/**
	 * Filled by each constructor from the package's own PackageInfo. Being static, the last
	 * successful construction wins, and the value stays null or 0 if that lookup never succeeded.
	 */
	private static String versionName;
	private static int    versionCode;
	private UUID 		hostId;
	/**
	 * Read with GET_SIGNATURES; collectInfo joins their char strings with commas and skips them
	 * when the array is null.
	 */
	private static Signature[] signatures;
	private Context 	context;
	private boolean 	emulator;
	/**
	 * Captured from the default display at construction time; toPixels uses this value rather than
	 * current metrics.
	 */
	private float       density;
	private boolean     playServicesPresent;
	private boolean     tomtomLibraryPresent;
	private boolean     mapsLibraryPresent;
	/**
	 * Optional; when non-null its rows are appended at the end of the full report built by
	 * collectInfo(false).
	 */
	private ExtraRowsProvider extraRowsProvider;
	
	/**
	 * Lets callers append their own rows; each inner array is read as {label, value}, and a null
	 * label is printed as a heading by getSystemInfo.
	 */
	public static interface ExtraRowsProvider
	{
		public String[][] getRows();
	}
	
	public DeviceInfo(Context context)
	{
		this(context,null);
	}
	
	public DeviceInfo(Context context,ExtraRowsProvider extra)
	{
		this.context = context;
		this.extraRowsProvider = extra;
		// The host id must be read first because the emulator check below compares its string
		// form.
		hostId = new DeviceId(context).getUuid();
		// SDK emulator build or one of the listed host ids
		emulator = "google_sdk".equals(android.os.Build.PRODUCT)
				|| "683112b4-c30f-3718-b7de-049d1d147cea".equals(hostId.toString())
				|| "0080fea5-c0c1-36f8-baf9-201b0c0563d3".equals(hostId.toString())
				|| "13b70696-81be-3ef8-ba23-2d628a11b080".equals(hostId.toString())
				;
		

	    WindowManager window = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
	    Display display  = window.getDefaultDisplay();
	    DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);
	    
	    
	    density = metrics.density;
		
		// The Maps library must match the name exactly, while any library whose name merely starts
		// with the TomTom prefix sets that flag.
		PatternMatcher googleMapsMathcer = new PatternMatcher("com.google.android.maps",PatternMatcher.PATTERN_LITERAL);
		PatternMatcher tomtomMatcher = new PatternMatcher("tomtom.platform",PatternMatcher.PATTERN_PREFIX);
		
		// The returned array may be null, in which case both library flags keep their default
		// false.
		String[] libraries = context.getPackageManager().getSystemSharedLibraryNames();
		if (libraries != null)
		{
			for(String lib : libraries)
			{
				if (googleMapsMathcer.match(lib))
				{
					mapsLibraryPresent = true;
				}
				
				if (tomtomMatcher.match(lib))
				{
					tomtomLibraryPresent = true;
				}
			}
		}
		
		// A status of 0 is the success result, so any other status counts as Play Services being
		// absent.
		playServicesPresent = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == 0;
		
		// A failure here is only logged; versionName, versionCode and signatures then keep their
		// earlier values, which are null or 0 on first use.
		try{
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
            signatures = pInfo.signatures;
            
        }catch (Exception e) {
                e.printStackTrace();
        }
	}
	
	/**
	 * The body holds the connection user and host, then the system info text, then the stack trace
	 * only when one is given. SettingNotFoundException comes from getSystemInfo, which reads some
	 * settings without defaults.
	 */
	public void sendReport(Context context,String title,String stackTrace) throws SettingNotFoundException
	{
		mainApplication app = (mainApplication) context.getApplicationContext();

		StringBuilder log = new StringBuilder(1024);

		log.append("Connection info:\n");
		log.append("user_code: "+app.getConnection().getUserName()+"\n");
		log.append("host: "+app.getConnection().getHost()+"\n");

		log.append("\nSystem info:\n");
		log.append(getSystemInfo());

		if (stackTrace!=null)
		{
			log.append("\nStackTrace:\n");
			log.append(stackTrace);
		}
		
		String support = DeviceInfo.supportAddress;
		if (support == null)
		{
			support = this.context.getString(R.string.build_mail_support);
		}

		sendEmail(support,title,log.toString(),null);
	}
	/**
	 * Sends plain text through ACTION_SEND; NEW_TASK is set so the launch also works from a
	 * non-Activity context such as the application context.
	 */
	private void sendEmail(String to,String subject,String body,File attachment)
	{
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { to});
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, body);
		if (attachment!=null)
		{
			i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
		}
		context.startActivity(i);
	}
	public static void setSupportAddress(String email) 				{supportAddress = email;}
	public static String getSupportAddress()						{return supportAddress;}
	public String getBuildDate()									{return context.getString(R.string.build_date);}
	public int getVersionCode() 									{return versionCode;}
	public UUID getHostId() 										{return hostId;}
	public String getAndroidId() 									{return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);}
	/**
	 * Reads the sticky battery broadcast by registering a null receiver, which returns the last
	 * intent without subscribing. The percentage is level*100/scale, e.g. level 45 with scale 50
	 * gives 90.0.
	 */
	public float getBatteryLevel() {
	    Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	    int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	    int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
	    return ((float)(level * 100))/(float)scale;
	}	
	public boolean isNetworkEnabled() 								{return isConnected(context);}
	public static boolean isConnected(Context context) 				{return NetworkUtils.isConnectedOrConnecting(context);}
	/**
	 * Does nothing when GPS is already on. From an Activity it shows the dialog fragment in place;
	 * from any other context it starts the settings activity in a new task, since there is no
	 * activity stack to join.
	 */
	public static void promptEnableGps(Context context)
	{
		if (!LocationUtils.isGpsEnabled(context))
		{
			if ((context instanceof Activity))
			{
				Activity activity = (Activity)context;
				EnableGPSSettingsActivty.GpsDialogFragment.newInstance().show(activity.getFragmentManager(), "dialog");
			}
			else
			{
				Intent settings = new Intent(context,EnableGPSSettingsActivty.class);
				settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(settings);
			}
		}
	}
	/**
	 * Debug mode follows the emulator flag, which is fixed when the instance is constructed.
	 */
	public boolean isDebugEnabled() 								{return isEmulator();}
	public boolean isEmulator() 									{return emulator;}
	public boolean isMapsLibraryPresent() 							{return mapsLibraryPresent;}
	public boolean isPlayServicesPresent() 							{return playServicesPresent;}
	public boolean isTomtomLibraryPresent() 						{return tomtomLibraryPresent;}
	/** Whether the location tracker screen is enabled, so that the tracking notifications open it */
	public boolean isTrackerActivityEnabled()						{return context.getPackageManager().getComponentEnabledSetting(new android.content.ComponentName(context, "talverix.android.tracking.LocationTrackerActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;}
	/**
	 * Compares raw display width and height, so a square display counts as not landscape.
	 */
	public static boolean isLandscape(WindowManager windowManager) 	{return windowManager.getDefaultDisplay().getWidth() > windowManager.getDefaultDisplay().getHeight();}
	/**
	 * True for any landscape display; otherwise true only when the width in pixels exceeds value,
	 * e.g. a 720x1280 portrait screen passes for 600 but not for 800.
	 */
	public static boolean isWiderThan(WindowManager windowManager, int value) 	{return isLandscape(windowManager) || windowManager.getDefaultDisplay().getWidth() > value;}
	/**
	 * Adds 0.5 before truncating so the result rounds to the nearest pixel, e.g. 11 at density 1.5
	 * gives 16.5 + 0.5 = 17.
	 */
	public int toPixels(float value)								{return (int) (value * density + 0.5f);}
	/**
	 * Same rounding as toPixels, but uses the density in the given metrics instead of the one
	 * captured at construction.
	 */
	public static int dpToPixels(DisplayMetrics metrics, float value)
	{
		return (int) (value * metrics.density + 0.5f);
	}
	/**
	 * Uses the full row set and wraps each pair as a two-column row named property and value;
	 * heading rows keep their null property.
	 */
	public DBMemoryResultSet getInfoTable() throws SettingNotFoundException
	{
		ArrayList<String[]> info = collectInfo(false);
		ArrayList rows = new ArrayList();
		for(String[] i : info)
		{
			rows.add(new Object[]{
					i[0],
					i[1]
						});
		}
		return new DBMemoryResultSet(new String[]{
				"property",
				"value"
				}, rows);
				
	}
	/**
	 * Right-aligns each label in 30 characters. Heading rows print an empty label, so the
	 * bracketed title lines up in the value column. A trailing blank line closes the text.
	 */
	public String getSystemInfo() throws SettingNotFoundException
	{
		ArrayList<String[]> info = collectInfo(false);
		
		StringBuilder sb = new StringBuilder(info.size()*50);
		
		for(String[] i : info)
		{
			if (i[0]!=null)
			{
				sb.append(String.format("%30s: %s\n",i[0],i[1]));
			}
			else
			{
				sb.append(String.format("%30s: %s\n","",i[1]));
			}
		}
		sb.append("\n");
		return sb.toString();
	}
	
	/**
	 * With shortInfo true the rows stop after the installed-apps section. With false they go on
	 * with network, GPS, database, filesystem, memory, preference and system-setting rows, then
	 * any provider rows. Returns a raw list of String[] pairs in display order.
	 */
	public ArrayList collectInfo(boolean shortInfo) throws SettingNotFoundException
	{
		mainApplication app = (mainApplication) context.getApplicationContext();
		
		ContentResolver contentResolver = context.getContentResolver();
	    WindowManager window = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
	    Display display  = window.getDefaultDisplay();
	    DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);
	    
	    String dpi;
	    // Maps the known density buckets to names; any other value is shown as "unknown" followed
	    // by the number, e.g. "unknown 420".
	    switch(metrics.densityDpi)
	    {
	    case DisplayMetrics.DENSITY_LOW: dpi = "low";break;
	    case DisplayMetrics.DENSITY_MEDIUM: dpi = "medium";break;
	    case DisplayMetrics.DENSITY_TV: dpi = "tv";break;
	    case DisplayMetrics.DENSITY_HIGH: dpi = "high";break;
	    case DisplayMetrics.DENSITY_XHIGH: dpi = "xhigh";break;
	    case DisplayMetrics.DENSITY_XXHIGH: dpi = "xxhigh";break;
	    case DisplayMetrics.DENSITY_XXXHIGH: dpi = "xxxhigh";break;
	    default:
	    	dpi = "unknown " + metrics.densityDpi;
	    }
	    
		// Builds one comma-separated string of all signatures, with no comma before the first.
		StringBuilder sb = new StringBuilder();
		if (signatures!=null)
		{
			for(int i=0; i<signatures.length;i++)
			{
				Signature sig = signatures[i];
				if (i>0) sb.append(",");
				sb.append(sig.toCharsString());
			}
		}
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Map prefsMap = preferences.getAll();
		if (prefsMap.containsKey("password"))
		{
			prefsMap.put("password","*****");
		}
		
		ArrayList<String[]> newrows = new ArrayList();


		newrows.add(new String[]{null,"[WS Core]"});
		newrows.add(new String[]{"Host ID",getHostId().toString()});
		newrows.add(new String[]{"Android ID",getAndroidId()});
		newrows.add(new String[]{"Package name",context.getPackageName()});
		newrows.add(new String[]{"Core Version name",versionName});
		newrows.add(new String[]{"Core Version code",String.valueOf(versionCode)});
		newrows.add(new String[]{"Version date",getBuildDate()});
		newrows.add(new String[]{"Soap core version", String.valueOf(2)});

		newrows.add(new String[]{null,"[Java JVM properties]"});
		newrows.add(new String[]{"java.class.version", System.getProperty("java.class.version")});
		newrows.add(new String[]{"java.io.tmpdir", System.getProperty("java.io.tmpdir")});
		newrows.add(new String[]{"os.name", System.getProperty("os.name")});
		newrows.add(new String[]{"os.arch", System.getProperty("os.arch")});
		newrows.add(new String[]{"os.version", System.getProperty("os.version")});
		newrows.add(new String[]{"file.encoding", System.getProperty("file.encoding")});
		newrows.add(new String[]{"locale", context.getResources().getConfiguration().locale.getDisplayName()});
		newrows.add(new String[]{"date format", String.valueOf(Settings.System.getString(contentResolver, Settings.System.DATE_FORMAT))});

		newrows.add(new String[]{null,"[Hardware build]"});
		newrows.add(new String[]{"Build.BOARD",android.os.Build.BOARD});
		newrows.add(new String[]{"Build.BRAND",android.os.Build.BRAND});
		newrows.add(new String[]{"Build.CPU_ABI",android.os.Build.CPU_ABI});
		newrows.add(new String[]{"Build.DEVICE",android.os.Build.DEVICE});
		newrows.add(new String[]{"Build.DISPLAY",android.os.Build.DISPLAY});
		newrows.add(new String[]{"Build.FINGERPRINT",android.os.Build.FINGERPRINT});
		newrows.add(new String[]{"Build.HOST",android.os.Build.HOST});
		newrows.add(new String[]{"Build.ID",android.os.Build.ID});
		newrows.add(new String[]{"Build.MANUFACTURER",android.os.Build.MANUFACTURER});
		newrows.add(new String[]{"Build.MODEL",android.os.Build.MODEL});
		newrows.add(new String[]{"Build.PRODUCT",android.os.Build.PRODUCT});
		newrows.add(new String[]{"Build.TAGS",android.os.Build.TAGS});
		newrows.add(new String[]{"Build.TIME", String.valueOf(android.os.Build.TIME)});
		newrows.add(new String[]{"Build.USER",android.os.Build.USER});
		newrows.add(new String[]{"Build.VERSION.SDK_INT", String.valueOf(android.os.Build.VERSION.SDK_INT)});



		newrows.add(new String[]{null,"[Display features]"});
		newrows.add(new String[]{"Display width",String.valueOf(display.getWidth())});
		newrows.add(new String[]{"Display height",String.valueOf(display.getHeight())});
		newrows.add(new String[]{"DisplayMetrics density",dpi});
		newrows.add(new String[]{"DisplayMetrics widthPixels", String.valueOf(metrics.widthPixels)});
		newrows.add(new String[]{"DisplayMetrics heightPixels", String.valueOf(metrics.heightPixels)});
		newrows.add(new String[]{"DisplayMetrics xdpi", String.valueOf(metrics.xdpi)});
		newrows.add(new String[]{"DisplayMetrics ydpi", String.valueOf(metrics.ydpi)});
		newrows.add(new String[]{"DisplayMetrics scaledDensity", String.valueOf(metrics.scaledDensity)});

		newrows.add(new String[]{null,"[SIM properties]"});
		newrows.add(new String[]{"Phone Number",NetworkUtils.getPhoneNumber(context)});
		newrows.add(new String[]{"Sim Number",NetworkUtils.getSimSerialNumber(context)});		
		newrows.add(new String[]{"Sim operator",NetworkUtils.getSimOperatorName(context)});
		
		newrows.add(new String[]{null,"[Installed.Apps]"});
		// Sorts by package name first, so the non-system apps are listed alphabetically; packages
		// with the FLAG_SYSTEM bit are left out.
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		Collections.sort(packages,new PackageNameComparator(this));
		for(PackageInfo packageInfo: packages)
		{
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)==0)
			{
				newrows.add(new String[]{packageInfo.packageName,packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString()});
			}
		}		

		if (!shortInfo)
		{

			// A failure to open the user database is only logged; the database rows then show an
			// empty path and a size of 0Mb.
			DatabaseManager db = null;
			try {
				db = DatabaseManager.getUserInstance(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			Policy policy = app.getPolicy();
			
			// Settings getInt calls without a default throw SettingNotFoundException when the key
			// is absent, and that exception leaves collectInfo. Vibrate and non-market installs
			// use defaults. Database size is bytes/0x100000 + 1, so 1.5 MiB shows as 2Mb.
			String[][] rows = {
					{null,"[Network features]"},
					{"NETWORK enabled",String.valueOf(isNetworkEnabled())},
					{"NETWORK location enabled",String.valueOf(LocationUtils.isNetworkProviderEnabled(context))},
					{"NETWORK IP", NetworkUtils.getLocalIpAddress()},
					{null,"[GPS]"},
					{"GPS location enabled",String.valueOf(LocationUtils.isGpsEnabled(context))},
					{"Location providers",String.valueOf(((LocationManager)context.getSystemService(Context.LOCATION_SERVICE)).getAllProviders())},
					{null,"[Database]"},
					{"Database path", db!=null ? db.getDatabasePath() : ""},
					{"Database size", (db!=null ? String.valueOf(db.getDatabaseSize()/0x100000l+1):"0") + "Mb"},
					{null,"[Filesystems]"},
					{"Have SDCARD",String.valueOf(FileUtils.isExternalStorageMounted())},
					{"External storage state",android.os.Environment.getExternalStorageState()},	
					{"File store",String.valueOf(context.getFilesDir())},	
					{"File store #",describeStorage(context.getFilesDir())},	
					{"Cache store",String.valueOf(context.getCacheDir())},
					{"Cache store #",describeStorage(context.getCacheDir())},	
					{"External storage directoy",String.valueOf(android.os.Environment.getExternalStorageDirectory())},	
					{"External storage directoy #",describeStorage(android.os.Environment.getExternalStorageDirectory())},	
					{null,"[Memory]"},
					{"Memory: total",formatMegabytes(Runtime.getRuntime().totalMemory())},	
					{"Memory: max",formatMegabytes(Runtime.getRuntime().maxMemory())},	
					{"Memory: free",formatMegabytes(Runtime.getRuntime().freeMemory())},	
					{null,"[Preferences]"},
					{"Debug enabled",String.valueOf(isDebugEnabled())},	
					{"gps_mode",String.valueOf(policy.get("gps_mode"))},	
					{"gps_priority",String.valueOf(policy.get("gps_priority"))},	
					{"gps_distance",String.valueOf(policy.get("gps_distance"))},	
					{"gps_interval",String.valueOf(policy.get("gps_interval"))},
					{null,"[System.Settings]"},
					{"Wifi on",toOnOffText(Settings.Secure.getInt(contentResolver, Settings.Secure.WIFI_ON))},
					{"Gps enabled",String.valueOf(lm.isProviderEnabled(LocationManager.GPS_PROVIDER))},
					{"Bluetooth on",toOnOffText(Settings.Secure.getInt(contentResolver, Settings.Secure.BLUETOOTH_ON))},
					{"Data roaming",toOnOffText(Settings.Secure.getInt(contentResolver, Settings.Secure.DATA_ROAMING))},
					{"Install non market apps",String.valueOf(isInstallNonMarketAppsEnabled(contentResolver))},
					{"Vibrate on",toOnOffText(getVibrateOn(contentResolver))},
					{"Volume alarm",String.valueOf(Settings.System.getInt(contentResolver, Settings.System.VOLUME_ALARM))},	
					{"Volume notification",String.valueOf(Settings.System.getInt(contentResolver, Settings.System.VOLUME_NOTIFICATION))},	
					{"Volume ring",String.valueOf(Settings.System.getInt(contentResolver, Settings.System.VOLUME_RING))},	
					{"Volume system",String.valueOf(Settings.System.getInt(contentResolver, Settings.System.VOLUME_SYSTEM))},	
			};
			
			// Copies the standard rows, then this extended block, then any provider rows, which
			// fixes the section order.
			ArrayList<String[]> arr = new ArrayList<String[]>();
			
			for(String[] r : newrows)
			{
				arr.add(r);
			}
			for(String[] r : rows)
			{
				arr.add(r);
			}
			
			if (extraRowsProvider!=null)
			{
				String[][]extra = extraRowsProvider.getRows();
				for(String[] r : extra)
				{
					arr.add(r);
				}
			}
			
			newrows = arr;
		}

		return newrows;
	}
	
	/**
	 * Total and free space are block counts times the block size. Used percent is (total -
	 * free)/total*100, e.g. 1000 total and 250 free give 75.00 %. A null location yields N/A.
	 */
	private String describeStorage(File location) 
	{
		String result = "N/A";
		if (location!=null)
		{
		    StatFs loc = new StatFs(location.getAbsolutePath());
		    long blkSize = loc.getBlockSize() ;
		    long total = loc.getBlockCount() * blkSize;
		    long free = loc.getFreeBlocks() * blkSize;
		    result = String.format("%s total, %s free, %.2f %% used",
		    		Formatter.formatFileSize(context, total),
		    		Formatter.formatFileSize(context, free),
		    		(float)(total - free)/(float)total * 100f);
		}
		return result;
	}
	
	/**
	 * Divides by 1024*1024 and prints two decimals, with a leading space and a width of 5, e.g.
	 * 3145728 bytes gives "  3.00 Mb".
	 */
	public static final String formatMegabytes(long bytes)
	{
		return String.format(" %5.2f Mb",(double)bytes/( 1024d*1024d));
	}
	/**
	 * Divides by 1024 with the same layout, e.g. 2048 gives "  2.00 Kb".
	 */
	public static final String formatKilobytes(int kilobytes)
	{
		return String.format(" %5.2f Kb",((double)kilobytes/( 1024d)));
	}
	/**
	 * Any nonzero setting value reads as true.
	 */
	private String toOnOffText(int value)
	{
		return value == 0 ? "false" : "true" ;
	}
	
	/**
	 * Before API 17 the setting is read from Settings.Secure, from 17 on from Settings.Global; a
	 * missing key defaults to 0, which means disabled.
	 */
	@SuppressLint("NewApi")
	public boolean isInstallNonMarketAppsEnabled(ContentResolver cr) 
	{
		if (Build.VERSION.SDK_INT < 17)
		{
			return Settings.Secure.getInt(cr, Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
		}
		else
		{
			return Settings.Global.getInt(cr, Settings.Global.INSTALL_NON_MARKET_APPS, 0) == 1;
		}
	}
	
	/**
	 * A missing setting counts as 0, so the report shows false instead of throwing.
	 */
	private static int getVibrateOn(ContentResolver cr)
	{
		try{
			return Settings.System.getInt(cr, Settings.System.VIBRATE_ON);
		}catch(SettingNotFoundException e){};
		return 0;
	}

	/**
	 * True only for PERMISSION_GRANTED for the calling process, or for this app when no call is
	 * being handled.
	 */
	public static boolean hasPermission(Context context, String permission) 
	{
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
	


}
