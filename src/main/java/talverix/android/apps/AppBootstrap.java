/*
 * Lazily created singleton that prepares app-wide caches: the constructor initializes the SQLBean
 * cache from the application context's content resolver, then loads the POSConfig and USRConfig
 * caches, logging rather than throwing on failure. invalidateCache drops one table's metadata plus
 * the constants cache, and reloadCaches repeats the config load.
 */
package talverix.android.apps;

import android.content.Context;

import talverix.android.apps.config.POSConfig;
import talverix.android.apps.config.USRConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.sql.SQLBean;

import java.sql.SQLException;

public class AppBootstrap {

    private static AppBootstrap instance = null;

    private Context context;

    private final long created = System.currentTimeMillis();

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static AppBootstrap getInstance(Context context) {
        if(instance == null) instance = new AppBootstrap(context);
        return instance;
    }

    private AppBootstrap(Context context) {

        // The application context is kept so the singleton holds no reference to an activity.
        this.context = context.getApplicationContext();

        // SQLBean cache initialization
        SQLBean.init(this.context.getContentResolver());

        // For systems pos, usr, dlg caches
        try {
            loadConfigs();
        } catch(Exception e) {
            LogUtils.error(this, "onCreate", "Failed to init system pos, dlg, usr caches. Check database is synchronized", e);
        }
    }


    /**
     * Each config is loaded only if its table exists, so a database without that table skips it
     * instead of failing.
     */
    private void loadConfigs() throws SQLException {
        // Load POS system config (cache)
        if(Constants.existsTable(context.getContentResolver(), Constants.TABLE_POS_TERMINAL_CONFIG)) POSConfig.getInstance(context.getContentResolver(), true);

        // Load USR system config (cache)
        if(Constants.existsTable(context.getContentResolver(), Constants.TABLE_SYS_USERS)) USRConfig.getInstance(context.getContentResolver(), true);
    }


    public void invalidateCache(String tableName) {
        SQLBean.clearMetadataCache(tableName);
        Constants.resetCache();
    }

    public void reloadCaches() throws SQLException {
        loadConfigs();
    }

    /**
     * Logs a bootstrap step with the milliseconds since the bootstrap was created.
     */
    public void log(String message) {
        LogUtils.debug(this, "bootstrap", message + " (+" + (System.currentTimeMillis() - created) + " ms)");
    }

}
