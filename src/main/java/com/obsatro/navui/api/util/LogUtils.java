package com.obsatro.navui.api.util;

import android.annotation.SuppressLint;

import java.io.File;

/**
 * Util class to simplify the api log configuration.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";
    private static final String LOG_ENABLE_DIR = "/NavAppLogEnable/";

    /**
     * Tries to enable the selected log flag given as parameter if the next file exists: logFolder
     * / { Class where the field is declared } . {logFlagName }.
     * 
     * @param aClass
     *            Class where the field is declared
     * @param logFlagName
     *            Name of the log field that will be enabled.
     * @param logFolder
     *            The folder where to look for the enable file.
     */
    public static void enableLogFromFilePresence(Class<?> aClass, String logFlagName,
            File logFolder) {
        // Example: for Log.class and "V" the marker file is logFolder/Log.V. Only its existence is
        // checked; its contents are ignored.
        File logEnable = new File(logFolder, aClass.getSimpleName() + "." + logFlagName);

        // A missing file leaves the field unchanged, so this method can switch a flag on but never
        // off.
        if (logEnable.exists()) {
            try {
                // getDeclaredField sees only fields declared in aClass itself. The target must be
                // a static boolean: passing null as the instance fails on an instance field, and a
                // non-boolean field throws IllegalArgumentException. Neither case is caught here.
                aClass.getDeclaredField(logFlagName).setBoolean(null, true);
            } catch (NoSuchFieldException e) {
                // Guarded by Log.E because Log.e complains when E is off.
                if (Log.E) {
                    Log.e(TAG, "Cannot enable log field: " + logFlagName + "in class: "
                            + aClass.getSimpleName() + ". Field does not exist.");
                }
            } catch (IllegalAccessException e) {
                if (Log.E) {
                    Log.e(TAG, "Cannot enable log field: " + logFlagName + "in class: "
                            + aClass.getSimpleName()
                            + ". Field cannot be modified due to IllegalAccessException.");
                }
            }
        }
    }

    /**
     * Enables or disables a log field with given name.
     * 
     * @param logFlagName name of the field inside the {@link com.obsatro.navui.api.util.Log} 
     *                    class that we want to enable.
     * @param val new value of the log flag.
     */
    public static void enableLog(String logFlagName, boolean val) { 
        try {
            // Any static boolean declared in Log can be set by name, including
            // INVALID_LOG_EXCEPTION, which makes every later call with a disabled flag throw.
            Log.class.getDeclaredField(logFlagName).setBoolean(null, val);
        } catch (NoSuchFieldException e) {
            if (Log.E) {
                Log.e(TAG, "Cannot enable log field: " + logFlagName + "in class: "
                        + Log.class.getSimpleName() + ". Field does not exist.");
            }
        } catch (IllegalAccessException e) {
            if (Log.E) {
                Log.e(TAG, "Cannot enable log field: " + logFlagName + "in class: "
                        + Log.class.getSimpleName()
                        + ". Field cannot be modified due to IllegalAccessException.");
            }
        }
    }

    /**
     * Retrieves if a current log type is enabled for logging.
     * 
     * @param logFlagName name of the field inside the {@link com.obsatro.navui.api.util.Log} 
     *                    class that we want to check if is enabled.
     * @return true if the log type is enabled, false otherwise
     */
    public static boolean logEnabled(String logFlagName) { 
        // Stays false when the name is unknown or unreadable, so an unknown flag reads as
        // disabled.
        boolean val = false;
        try {
            val = Log.class.getDeclaredField(logFlagName).getBoolean(null);
        } catch (NoSuchFieldException e) {
            if (Log.E) {
                Log.e(TAG, "Cannot enable log field: " + logFlagName + "in class: "
                        + Log.class.getSimpleName() + ". Field does not exist.");
            }
        } catch (IllegalAccessException e) {
            if (Log.E) {
                Log.e(TAG, "Cannot enable log field: " + logFlagName + "in class: "
                        + Log.class.getSimpleName()
                        + ". Field cannot be modified due to IllegalAccessException.");
            }
        }
        return val;
    }

    /**
     * Silences the lint check for hard-coded sdcard paths on this method.
     */
    @SuppressLint("SdCardPath")
    // the application files sdcard path.
    private static String getDataFilesDir() {
        return "/mnt/sdcard/ttndata/files/";
    }

    /**
     * Call this method in order to setup the desired logs from the file.
     */
    public static void setupLogs() {
        // The leading slash of LOG_ENABLE_DIR does not make the child absolute here; the result is
        // /mnt/sdcard/ttndata/files/NavAppLogEnable.
        File logEnableDir = new File(getDataFilesDir(), LOG_ENABLE_DIR);
        if (logEnableDir != null) {
            // Only the names listed below are looked up, so D, I, W, E and MSC cannot be switched
            // by marker files. MSC copied D when Log was loaded and does not follow later changes
            // to D.
            enableLogFromFilePresence(Log.class, "V", logEnableDir);
            enableLogFromFilePresence(Log.class, "P", logEnableDir);
            enableLogFromFilePresence(Log.class, "MEM", logEnableDir);
            enableLogFromFilePresence(Log.class, "ENTRY", logEnableDir);
            enableLogFromFilePresence(Log.class, "EXIT", logEnableDir);
            enableLogFromFilePresence(Log.class, "INVALID_LOG_EXCEPTION", logEnableDir);
            enableLogFromFilePresence(Log.class, "JSON", logEnableDir);
            enableLogFromFilePresence(Log.class, "REFLECTION_VERBOSE", logEnableDir);

        }
    }
}
