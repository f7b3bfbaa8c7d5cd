/*
 * Stores and reads login, database and device-state values as strings in one private
 * SharedPreferences file; each typed saver converts its value with String.valueOf and each getter
 * returns or parses the string. Every write goes through putPref, which commits synchronously, and
 * every read through getPref, which yields null for a missing key.
 */
package talverix.android.apps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

public class DbmsProvider {

    // Persist pref data
    public static void putPref(Context context, String key, String data) {

        // This file name must match the one in getPref, or reads would miss these values.
        SharedPreferences p = context.getSharedPreferences("axional-mobile-apps-prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = p.edit();
        ed.putString(key, data);
        ed.commit();
    }

    // Retrieve stored data
    public static String getPref(Context context, String key) {

        SharedPreferences p = context.getSharedPreferences("axional-mobile-apps-prefs", Context.MODE_PRIVATE);
        return p.getString(key, null);
    }


    /**
     * Save pos_user_code AND pos_user_name into SharedPrefs and send intent
     *
     * @param context          Context
     * @param pos_user_code    Login pos user code
     * @param pos_user_name    Login pos user name
     */
    public static void saveLoginUser(Context context, String pos_user_code, String pos_user_name) {

        // Broadcast a new intent to inform new user logged in
        Intent intent = new Intent();
        // Receivers of this action are told a login happened; the code and name are then stored
        // under pos_user_code and pos_user_name.
        intent.setAction("talverix.android.apps.login_update");
        context.sendBroadcast(intent);

        DbmsProvider.putPref(context, "pos_user_code", pos_user_code);
        DbmsProvider.putPref(context, "pos_user_name", pos_user_name);
    }


    /**
     * Save dbms into SharedPrefs
     *
     * @param context       Context
     * @param dbms          Dbms
     */
    public static void saveDbms(Context context, String dbms) {

        DbmsProvider.putPref(context, "app_dbms", dbms);
    }

    // Wifi
    public static void saveWifiSsid(Context context, String ssid) {
        DbmsProvider.putPref(context, "wifi_ssid", ssid);
    }

    // Network
    public static void saveNetworkState(Context context, boolean connected) {
        // Stored as "true" or "false" and parsed back by getNetworkState.
        DbmsProvider.putPref(context, "prev_network_state", String.valueOf(connected));
    }

    // Battery
    public static void saveBattery(Context context, int percentage) {
        // A battery level of 85 is stored as "85", and getBattery returns that string rather than
        // a number.
        DbmsProvider.putPref(context, "prev_battery", String.valueOf(percentage));
    }

    // Location
    public static void saveLocation(Context context, Location location) {
        // Latitude, longitude and fix time go under three separate keys that getLocation reads
        // back together.
        DbmsProvider.putPref(context, "prev_loc_lat", String.valueOf(location.getLatitude()));
        DbmsProvider.putPref(context, "prev_loc_lng", String.valueOf(location.getLongitude()));
        DbmsProvider.putPref(context, "prev_loc_time", String.valueOf(location.getTime()));
    }



    // GETTERS

    public static String getPosUserCode(Context context) {
        return DbmsProvider.getPref(context, "pos_user_code");
    }

    /**
     * Alias that returns the same stored POS user code.
     */
    public static String getLoginCode(Context context) {
        return DbmsProvider.getPosUserCode(context);
    }

    public static String getPosUserName(Context context) {
        return DbmsProvider.getPref(context, "pos_user_name");
    }

    public static String getDbms(Context context) {
        return DbmsProvider.getPref(context, "app_dbms");
    }

    // Wifi
    public static String getWifiSsid(Context context) {
        return DbmsProvider.getPref(context, "wifi_ssid");
    }

    // Network
    public static boolean getNetworkState(Context context) {
        // Boolean.parseBoolean returns true only for "true", ignoring case, so a never-saved state
        // reads as false.
        return Boolean.parseBoolean(DbmsProvider.getPref(context, "prev_network_state"));
    }

    // Battery
    public static String getBattery(Context context) {
        return DbmsProvider.getPref(context, "prev_battery");
    }

    // Location
    public static Location getLocation(Context context) {

        // Only the latitude key is checked; when present, longitude and time are parsed too and a
        // Location with provider name flp is rebuilt, otherwise null is returned.
        Location result = null;

        if(DbmsProvider.getPref(context, "prev_loc_lat") != null) {

            double latitude = Double.parseDouble(DbmsProvider.getPref(context, "prev_loc_lat"));
            double longitude = Double.parseDouble(DbmsProvider.getPref(context, "prev_loc_lng"));
            long timestamp = Long.parseLong(DbmsProvider.getPref(context, "prev_loc_time"));

            result = new Location("flp");
            result.setLatitude(latitude);
            result.setLongitude(longitude);
            result.setTime(timestamp);
        }

        return result;
    }

}
