/*
 * Gathers device, build, display, network, storage and preference details into rows of a label and
 * a value, formats them as text and can send that text through a share intent. The constructor
 * fills instance fields and also static fields (density, maps flag, version data, signatures) that
 * static helpers such as dpToPx read. Those helpers only give real values after a SystemInfo has
 * been constructed. getSystemInfoRows builds the rows, getSystemInfoText formats them, and
 * sendReport wraps the text and hands it to sendEmail. A static support address, when set,
 * overrides the string resource.
 */
package talverix.android.apps.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.PatternMatcher;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import talverix.android.font.NetworkUtils;
import talverix.android.apps.R;
import talverix.android.apps.log.LogUtils;

import java.io.File;
import java.util.Map;
import java.util.UUID;

public final class SystemInfo {

    /**
     * Each extra row has the same form as a built-in row, {label, value}, and is appended after
     * all built-in rows. A null label prints as a section heading.
     */
    public interface ExtraInfoProvider {
        public  Object[][] getExtraRows();
    }
    
    private Context context;
    
    private ExtraInfoProvider extraInfoProvider;
    
    /**
     * These static fields are shared by all instances, and every construction overwrites them with
     * the current context's values.
     */
    private static String supportEmail;
    
    private static float density;
    
    private static boolean hasMapsApi;
    
    private static Signature[] signatures;
    
    private static String versionName;
    
    private static int versionCode;
    
    private UUID hostId;
    
    private boolean emulator;
    
    private float textSize;
    
    public SystemInfo(Context ctx) {
        this(ctx, null);
    }
    
    public SystemInfo(Context ctx, ExtraInfoProvider extraInfoProvider) {
        
        this.context = ctx;
        this.extraInfoProvider = extraInfoProvider;
        this.hostId = new HostIdFactory(ctx).getHostId();
        
        // True when Build.PRODUCT is "google_sdk" or when the host ID string equals either of two
        // fixed UUID strings. isDebugEnabled returns this same flag.
        this.emulator = "google_sdk".equals(Build.PRODUCT) || "683112b4-c30f-3718-b7de-049d1d147cea".equals(hostId.toString()) || "0080fea5-c0c1-36f8-baf9-201b0c0563d3".equals(hostId.toString());
        
        // The default text size of a fresh TextView in this context, recorded only for the report.
        this.textSize = new TextView(ctx).getTextSize();
        
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Overwrites the static density that dpToPx(float) uses; until a SystemInfo is built it is
        // 0, so that method returns 0 for any dp.
        density = dm.density; 
        
        hasMapsApi = hasSharedLibrary(ctx, "com.google.android.maps", 0);
        
        // If the package lookup fails, the stack trace is printed and the version and signature
        // statics keep their earlier values, or 0 and null, while construction goes on.
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            versionName = pinfo.versionName;
            versionCode = pinfo.versionCode;
            signatures = pinfo.signatures;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The body is a "System info" heading and the formatted rows, followed by a "StackTrace"
     * section only when detail is not null.
     */
    public void sendReport(String subject, String detail) {
        StringBuilder buf = new StringBuilder(1024);
        buf.append("\nSystem info:\n");
        buf.append(getSystemInfoText());
        if (detail!=null) {
          buf.append("\nStackTrace:\n");
          buf.append(detail);
        }
        // An address set through setSupportEmail takes priority over the build_mail_support string
        // resource.
        sendEmail((supportEmail != null ? supportEmail : context.getString(R.string.build_mail_support)), subject, buf.toString());
    }
    
    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity. If no app
     * handles ACTION_SEND, startActivity throws ActivityNotFoundException, which is not caught
     * here.
     */
    private void sendEmail(String address, String subject, String detail) {
      Intent i = new Intent(Intent.ACTION_SEND);  
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      i.setType("text/plain");  
      i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { address });  
      i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);  
      i.putExtra(android.content.Intent.EXTRA_TEXT   , detail);  
      context.startActivity( i );  
    }
    
    public int getOrientation() {
        return context.getResources().getConfiguration().orientation;
    }
    
    public boolean isPortrait() {
        return getOrientation()==Configuration.ORIENTATION_PORTRAIT;
    }
    
    public static void setSupportEmail(String supportEmail) {
        SystemInfo.supportEmail = supportEmail;
    }
    
    public String getBuildDate() {
        return this.context.getString(R.string.build_date);
    }
    
    public int getVersionCode() {
        return versionCode;
    }
    
    public UUID getHostId() {
        return hostId;
    }
    
    public static UUID computeHostId(Context ctx) {
      return new HostIdFactory(ctx).getHostId(); 
    }
    
    public String getAndroidId() {
      return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
    /**
     * Returns null when the device has no telephony service, and otherwise whatever
     * TelephonyManager reports, which may itself be null or empty.
     */
    public static String readLine1Number(Context ctx) {
      TelephonyManager mTelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE); 
      return mTelephonyMgr != null ?  mTelephonyMgr.getLine1Number() : null; 
    }

    public String getPhoneNumber() {
        return readLine1Number(this.context);
    }

    public static String readSimSerial(Context ctx) {
      TelephonyManager mTelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE); 
      return mTelephonyMgr != null ? mTelephonyMgr.getSimSerialNumber() : null;
    }

    /**
     * Returns false when no LocationManager is available, and otherwise whether the network
     * provider is enabled.
     */
    public boolean isNetworkLocationEnabled() {
        
        LocationManager locationMgr = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        
        return locationMgr!=null && locationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        
    }
    
    public boolean isGpsEnabled() {
        
        LocationManager locationMgr = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        
        return locationMgr!=null && locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    
    public boolean isDebugEnabled() {
      return isEmulator();
    }

    
    public boolean isEmulator() {
      return emulator;
    }
    
    public boolean hasMapsInstalled() {
      return hasMapsApi;
    }
    
    /**
     * Checks if a system shared library whose name starts with the given
     * name is installed.
     * 
     * @param context the context
     * @param libraryName the name of the library
     * @param minVersionCode not evaluated
     * @return true if the library was found and matched
     */
    public static boolean hasSharedLibrary(Context context, String libraryName, int minVersionCode) {
      boolean result = false;
      // Prefix matching means "com.google.android.maps" matches that exact library and any longer
      // name that starts with it. An empty name always gives false, because the lookup is skipped.
      PatternMatcher pattern = new PatternMatcher(libraryName, PatternMatcher.PATTERN_PREFIX);
      if (!TextUtils.isEmpty(libraryName)) {
        String[] libraryNames = context.getPackageManager().getSystemSharedLibraryNames();
        if (libraryNames!=null) {
          for (String name : libraryNames) {
            if (pattern.match(name)) {
              result = true;
              break;
            }
          }
        }
      }
      return result;
    }
    
    public static LinearLayout createLoadingLayout(Context ctx) {
        LinearLayout lin = new LinearLayout(ctx);
        lin.setGravity(Gravity.CENTER);
        lin.addView(new ProgressBar(ctx, null, android.R.attr.progressBarStyleLarge), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return lin;
    }
    
    /**
     * Landscape is decided only by comparing pixel width and height, so a square display counts as
     * not landscape.
     */
    public static boolean isLandscape(WindowManager wm) {
        
        Point size = new Point();
        
        wm.getDefaultDisplay().getSize(size);
        
        return size.x > size.y;

    }

    public static boolean isDisplayWidthGreaterThan(WindowManager wm, int widthDp) {
        
        // The dp threshold is converted with the static density. For example, 600 dp at density
        // 2.0 gives 1200 px, so a display 1200 px wide returns false here but true from
        // isDisplayWidthAtLeast.
        int width = SystemInfo.dpToPx((float)widthDp);
        
        Point size = new Point();
        
        wm.getDefaultDisplay().getSize(size);
        
        boolean result = size.x > width;
        
        LogUtils.debug("SystemUtils", "isDisplayWidthGreaterThan", "isRotated:"  + isLandscape(wm) + " dw:" + size.x + " dh:" + size.y + " width:" + width + " = " + result );
        
        return result;

    }

    public static boolean isDisplayHeightGreaterThan(WindowManager wm, int heightDp) {
        
        int height = SystemInfo.dpToPx((float)heightDp);
        
        Point size = new Point();
        
        wm.getDefaultDisplay().getSize(size);
        
        boolean result = size.y > height;
        
        // The log labels the threshold as "width" even though it is the height threshold.
        LogUtils.debug("SystemUtils", "isDisplayHeightGreaterThan", "isRotated:"  + isLandscape(wm) + " dw:" + size.x + " dh:" + size.y + " width:" + height + " = " + result );
        
        return result;

    }

    public static boolean isDisplayWidthAtLeast(WindowManager wm, int widthDp) {
        
        int width = SystemInfo.dpToPx((float)widthDp);

        Point size = new Point();
        
        wm.getDefaultDisplay().getSize(size);
        
        boolean result = size.x >= width;
        
        LogUtils.debug("SystemUtils", "isDisplayWidthGreaterThanOrEqual", "isRotated:"  + isLandscape(wm) + " dw:" + size.x + " dh:" + size.y + " width:" + width + " = " + result );
        
        return result;
    }

    public static boolean isDisplayWidthLessThan(WindowManager wm, int widthDp) {
        
        int width = SystemInfo.dpToPx((float)widthDp);
        
        Point size = new Point();
        
        wm.getDefaultDisplay().getSize(size);
        
        return size.x < width;
    }

    
    /**
     * Rounds half up by adding 0.5 before truncating. For example, 33 dp at density 1.5 is 49.5,
     * plus 0.5 gives 50 px.
     */
    public static int dpToPx(float dp) {
        return (int)(dp*density+0.5f);
    }
    
    /**
     * Uses the same rounding but with the given metrics, so it does not depend on a SystemInfo
     * having been constructed.
     */
    public static int dpToPx(DisplayMetrics dm, float dp) {
        return (int)(dp*dm.density+0.5f);
    }

    public String getSystemInfoText() {
        Object[][] rows = getSystemInfoRows();
        StringBuilder buf = new StringBuilder(rows.length*50);
        for(Object[] row:rows) {
            if (row[0]!=null) {
                // Labels are right-aligned in 30 columns, and a null value prints as "null".
                buf.append(String.format("%30s: %s\n", row[0], row[1]));
            } else {
                // A null label becomes an empty string, so a section heading prints as padding, a
                // colon and text such as "[GPS]".
                buf.append(String.format("%30s: %s\n", "", row[1]));
            }
        }
        buf.append("\n");
        return buf.toString();
    }

    public  Object[][] getSystemInfoRows() {
      
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        
        String density;
        // Only the listed densityDpi buckets get names; any other value, for example 400, shows as
        // "unknown 400".
        switch (dm.densityDpi) {
          case 120:
            density = "low";
            break;
          case 160:
            density = "medium";
            break;
          case 240: 
            density = "high";
            break;
          case 320: 
            density = "xhigh";
            break;
          case 480: 
            density = "xxhigh";
            break;
          case 640: 
            density = "xxxhigh";
            break;
          case 213: 
            density = "tv";
            break;
          default:
            density = "unknown " + dm.densityDpi;
        }

        // Signatures are joined with commas; the field stays empty when none were read.
        StringBuilder bufSignatures = new StringBuilder();
        if (signatures != null) {
            for (int i=0;i<signatures.length;i++) {
                if (i > 0) {
                    bufSignatures.append(",");
                }
                bufSignatures.append(signatures[i].toCharsString());
            }
        }
        Map map = PreferenceManager.getDefaultSharedPreferences(this.context).getAll();
        // The value stored under "password" is replaced with asterisks in this map before it
        // becomes part of the report.
        if (map.containsKey("password")) {
            map.put("password", "*****");
        }
        
        // The row order here is the order of the printed report, with null-labelled rows marking
        // each section.
        Object[][] baserows = new Object[][] {
            {	null, "[WS Core]"},
            {	"Host ID", getHostId()},
            {	"Android ID", getAndroidId()},
            {   "Phone Number", getPhoneNumber()},
            {	"Package name", context.getPackageName()},
            {	"Version name", versionName},
            {	"Version code", versionCode},
            {	"Version date", getBuildDate()},
            {	"Signatures", bufSignatures},
            {	"Debug enabled", isDebugEnabled()},
            {	null, "[Network features]"},
            {	"NETWORK enabled", NetworkUtils.isConnectedOrConnecting(context)},
            {	"NETWORK location enabled", isNetworkLocationEnabled()},
            {	"NETWORK IP", NetworkUtils.getLocalIpAddress()},
            {	null, "[GPS]"},
            {	"GPS location enabled", isGpsEnabled()},
            {	"Location providers", ((LocationManager)context.getSystemService(Context.LOCATION_SERVICE)).getAllProviders()},
            {	null, "[Display features]"},
            {	"Display width", display.getWidth()},
            {	"Display height", display.getHeight()},
            {	"Display text size", this.textSize},
            {	"DisplayMetrics density", density},
            {	"DisplayMetrics widthPixels", dm.widthPixels},
            {	"DisplayMetrics heightPixels", dm.heightPixels},
            {	"DisplayMetrics xdpi", dm.xdpi},
            {	"DisplayMetrics ydpi", dm.ydpi},
            {	"DisplayMetrics scaledDensity", dm.scaledDensity},
            {	null, "[Filesystems]"},
            {	"External storage state", Environment.getExternalStorageState()},
            {	"File store", context.getFilesDir()},
            {	"#", describeStorage(context.getFilesDir())},
            {	"Cache store", context.getCacheDir()},
            {	"#", describeStorage(context.getCacheDir())},
            {	"External storage directoy", Environment.getExternalStorageDirectory()},
            {	"#", describeStorage(Environment.getExternalStorageDirectory())},
            {	null, "[Java JVM properties]"},
            {	"java.class.version", System.getProperty("java.class.version")},
            {	"java.io.tmpdir", System.getProperty("java.io.tmpdir")},
            {	"os.name", System.getProperty("os.name")},
            {	"os.arch", System.getProperty("os.arch")},
            {	"os.version", System.getProperty("os.version")},
            {	"file.encoding", System.getProperty("file.encoding")},
            {	"locale", context.getResources().getConfiguration().locale.getDisplayName()},
            {	null, "[Hardware build]"},  
            {	"Build.BOARD", Build.BOARD},  
            {	"Build.BRAND", Build.BRAND},  
            {	"Build.CPU_ABI", Build.CPU_ABI},  
            {	"Build.DEVICE", Build.DEVICE},  
            {	"Build.DISPLAY", Build.DISPLAY},  
            {	"Build.FINGERPRINT", Build.FINGERPRINT},  
            {	"Build.HOST", Build.HOST},  
            {	"Build.ID", Build.ID},  
            {	"Build.MANUFACTURER", Build.MANUFACTURER},  
            {	"Build.MODEL", Build.MODEL},  
            {	"Build.PRODUCT", Build.PRODUCT},  
            {	"Build.TAGS", Build.TAGS},  
            {	"Build.TIME", Build.TIME},  
            {	"Build.USER", Build.USER},
            {	null, "[Memory]"},
            {	"total Memory", formatMegabytes(Runtime.getRuntime().totalMemory())},
            {	"max Memory", formatMegabytes(Runtime.getRuntime().maxMemory())},
            {	"free Memory", formatMegabytes(Runtime.getRuntime().freeMemory())},
            {	null, "[Preferences]"},
            {	"SharedPreferencesValues", map},
                
        };
        
        // Extra rows go into a new array after the base rows; the row arrays themselves are
        // reused, not copied.
        if (this.extraInfoProvider != null) {
            Object[][] extraRows = this.extraInfoProvider.getExtraRows();
            Object[][] rows = new Object[baserows.length + extraRows.length][];
            int p = 0;
            for(Object[] row : baserows) {
                rows[p++] = row;
            }
            for(Object[] row : extraRows) {
                rows[p++] = row;
            }
            return rows;
        } else {
            return baserows;
        }
    }
    
    private String describeStorage(File file) {
        String result = "N/A";
        if (file != null) {
            String path = file.getPath();
            StatFs fs = new StatFs(path);
            // The block count is cast to long before multiplying so the product does not overflow
            // int. Sizes are in whole MiB, truncated.
            int total = (int) (((long) fs.getBlockCount() * fs.getBlockSize()) / 1048576);
            int free = (int) (((long) fs.getAvailableBlocks() * fs.getBlockSize()) / 1048576);
            // The percentage uses the truncated MiB values. For example, 1000 total and 250 free
            // give "1000 Mb total, 250 Mb free, 75.00 % used".
            result = String.format("%d Mb total, %d Mb free, %.2f %% used", total, free,  ((float)(total-free)/total)*100);
        }
        return result;
    }
    
    public static final String formatMegabytes(long bytes) {
        // Always has a leading space and a width of 5; for example, 1572864 bytes gives "  1.50
        // Mb".
        return String.format(" %5.2f Mb", bytes/(1024*1024d));
    }
    
    public static boolean hasPermission(Context ctx, String permission) {
        // Returns true when either the calling process or this app holds the permission.
        int res = ctx.checkCallingOrSelfPermission(permission);
        return res == PackageManager.PERMISSION_GRANTED;
    }

}
