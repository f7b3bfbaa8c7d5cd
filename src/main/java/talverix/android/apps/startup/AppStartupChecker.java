/*
 * Decides at startup whether the application can open or must synchronize first, and returns the
 * answer as a StartupStatus from load(). load() reads the core configuration from a content
 * provider into fields, then probes each module (POS, SFA, movements, WMS, expenses, triggers) by
 * checking for one key table, and adds each module's table-consistency results to the status. The
 * module flags set there drive the later table checks, the optional sync request and the public
 * has…Flag and permission accessors, so those accessors only give meaningful answers after load()
 * has run. A failed check returns early with a sync-required status, and any exception becomes a
 * sync error. The last steps set receivers and services through applyComponentState according to
 * which trigger tables hold rows, and an optional "main" script may then decide the outcome.
 */
package talverix.android.apps.startup;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import talverix.android.apps.Constants;
import talverix.android.apps.AppBootstrap;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.MainActivityBase;
import talverix.android.apps.action.ActionsService;
import talverix.android.apps.actions.receiver.BatteryStatusServiceListener;
import talverix.android.apps.actions.receiver.ConnectivityChangeReceiver;
import talverix.android.apps.actions.receiver.LocationReceiver;
import talverix.android.apps.activity.user.UserAuthorizations;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.USRConfig;
import talverix.android.apps.hardware.nfc.TagReaderActivity;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.utils.CartTicketUtils;
import talverix.android.apps.print.PrinterConfig;
import talverix.android.apps.script.ScriptRunner;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.util.SystemInfo;
import talverix.android.font.NetworkUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Class to encapsulate all preparation and checks to determine if application can start
 * It verifies most critical tables for each app are present and consistent
 * If some are missing will return syncRequired status
 */
public class AppStartupChecker {

    /**
     * Activity that supplies the context, content resolver and login code for every query; it is
     * also handed to the script runner and the cart utilities.
     */
    protected MainActivityBase application;

    /**
     * Only stores the activity; no query runs until load() is called.
     */
    public AppStartupChecker(MainActivityBase application) {
        this.application = application;
    }

    /**
     * Runs the whole startup sequence and returns the first non-null status produced by a step;
     * otherwise it returns the script's verdict or succeed(). The loader may be null, in which
     * case progress publishing and the startup sync request are skipped. The module checks must
     * run before anything that reads the has* flags, because those flags are only assigned here.
     */
    public StartupStatus load(LoaderTask loader) {
        StartupStatus status = new StartupStatus();
        AppBootstrap bootstrap = AppBootstrap.getInstance(application.getApplicationContext());

        ContentResolver resolver;

        // mark point for complete bootstrap time
        bootstrap.log("AppsConfigurationStatus areApplicationTablesPresent");

        // get me a resolver now
        resolver = application.getContentResolver();
        // Every step below shares one failure path: any exception, including a
        // ConsistencyException from checkTicketTables or a NumberFormatException from the config
        // parsing, is turned into a sync-error status instead of propagating.
        try {
            // create script runner (singleton)
            ScriptRunner runner = ScriptRunner.getInstance(application, true);

            // establish maximum steps for the task
            if (loader != null)
                loader.setMax(20);

            // publish info to the view
            if (loader != null)
                loader.publishStep(DICConfig.getLabel("apps_loading"));
            // Each markStep publishes a step with no message through the loader; with a null
            // loader it does nothing.
            markStep(loader);

            // get core config data
            if (!loadCoreConfig())
                return status.coreNotInit("ContentProvider not installed or failed to return data (core not installed or connection not configured ?)");

            // check data from core was correctly returned
            if (dbmsName == null)
                return status.syncRequired("Unable to obtain application remote database from ContentProvider query. Check synchronization status");


            // mark start activation of the bootstrap
            bootstrap.reloadCaches();

            // check consistency of all modules tables
            hasPos = checkPos(loader, status);
            // The three checks run in this order because the printer refresh just below depends
            // only on POS, SFA and movement modules.
            hasSfa = checkSfa(loader, status);
            hasMov = checkMov(loader, status);

            // force printer setting values update
            if (hasPos || hasSfa || hasMov) PrinterConfig.getInstance(true);

            // WMS, expense and trigger checks run after the printer refresh, so those modules
            // alone never force PrinterConfig to reload.
            hasWms = checkWms(loader, status);
            hasExp = checkExp(loader, status);
            hasTriggering = checkTriggers(loader, status);

            // no tables found for any module, perform synchronization and return
            if (!hasPos && !hasSfa && !hasExp && !hasWms && !hasMov && !hasTriggering)
                return status.syncRequired("Missing modules (POS,TFA,EXP,WMS,SWM) tables not present");

            // custom check step (overridable)
            StartupStatus startupStatus = checkCustomStep(loader, status);
            // A subclass override that returns non-null ends startup here with its own status; the
            // default only marks a step and returns null.
            if (startupStatus != null) return startupStatus;

            // check user table and returns missing tables
            startupStatus = checkUserTable(loader, status);
            // On success this also reloads userCode from USRConfig, replacing the value read from
            // the core config.
            if (startupStatus != null) return startupStatus;

            // check that all pos tables are consistent
            if (hasPos) {
                // Can throw ConsistencyException when payment or tax tables are missing; the catch
                // below reports that as a sync error rather than a sync-required status.
                startupStatus = checkTicketTables(loader, status);
                if (startupStatus != null) return startupStatus;
            }

            // create two triggers for SFA apps, it marks previous response_state to 1 when task is closed
            if (hasSfa) {
                // createSfaTriggers always returns null, so this branch installs the triggers but
                // never ends startup.
                startupStatus = createSfaTriggers(loader, status);
                if (startupStatus != null) return startupStatus;
            }

            // check that all exp tables are consistent
            if (hasExp) {
                startupStatus = checkExpenseTypes(loader, status);
                if (startupStatus != null) return startupStatus;
            }

            // users control flag
            if (Constants.existsTable(resolver, Constants.tableOf(Constants.TABLE_SYS_USERS_LOGIN_CODES))
                    && Constants.existsTable(resolver, Constants.tableOf(Constants.TABLE_SYS_USERS_LOGIN_ACCESS)))
                hasUsersControl = true;

            // simple flag
            hasNewCustomer = Constants.existsTable(resolver, Constants.tableOf(Constants.TABLE_CUSTOMERS_NEW));

            // update prices & clean old tickets
            if (Constants.existsTable(resolver, Constants.TABLE_POS_EANS_PVPS)) {
                // Price update runs before the purge of expired prices below; both steps are
                // guarded by the same price table.
                if (loader != null) loader.publishStep(DICConfig.getLabel("apps_loading_update_prices"));
                // The loader is passed on so the price update can report its own progress; it may
                // be null.
                CartTicketUtils.updatePrices(application, loader);
            }

            // purge any invalid price
            if (Constants.existsTable(resolver, Constants.TABLE_POS_EANS_PVPS)) {
                if (loader != null) loader.publishStep(DICConfig.getLabel("apps_loading_purge_prices"));
                // Runs even when the update above only just wrote prices, so newly written rows
                // pass through the purge as well.
                CartTicketUtils.purgeExpiredPrices(application);
            }

            // purge old printed tickets
            if (Constants.existsTable(resolver, Constants.TABLE_TICKETH_PRINT)) {
                if (loader != null) loader.publishStep(DICConfig.getLabel("apps_loading_purge_tickets"));
                // Guarded by the print ticket table, so old tickets are purged only when POS print
                // tables exist.
                CartTicketUtils.purgeOldTickets(application);
            }

            // config have sync on startup, generate a request
            if (loader != null && USRConfig.getInt("sync_startup") == 1) {
                // publish info to the view
                if (loader != null)
                    loader.publishStep(DICConfig.getLabel("apps_loading_sync_tables"));

                // tables to request for synchronization, added per enabled module
                ArrayList<String> tables = new ArrayList<>();

                // These flags were all assigned earlier in this same call. hasAuditFlag is true
                // only when checkTicketTables found payment ticket types and the open cash table,
                // so the cash close table is requested only in that case.
                if (hasSfaFlag()) {
                    tables.add(Constants.tableOf(Constants.TABLE_CUSTOMERS));
                    tables.add(Constants.tableOf(Constants.TABLE_SFA_TASK_ASSIGN));
                    tables.add(Constants.tableOf(Constants.TABLE_SFA_TASK_ASKH));
                }

                if (hasPosFlag()) {
                    tables.add(Constants.tableOf(Constants.TABLE_TICKETH_CLOSE));
                    // The stock table is added only if it exists locally, so a POS install without
                    // stock does not request it.
                    if (Constants.existsTable(resolver, Constants.TABLE_POS_STOCK)) {
                        tables.add(Constants.tableOf(Constants.TABLE_POS_STOCK));
                    }

                    if (hasAuditFlag()) {
                        tables.add(Constants.tableOf(Constants.TABLE_CAJAH_CLOSE));
                    }
                }

                if (hasNewCustomerFlag()) {
                    tables.add(Constants.tableOf(Constants.TABLE_CUSTOMERS_NEW));
                    tables.add(Constants.tableOf(Constants.TABLE_CUSTOMERS));
                }

                // hasWmsMenu requires both the WMS tables and the current user's "wms_menu"
                // permission, so a WMS install whose user lacks that field requests no WMS tables.
                if (hasWmsMenu()) {
                    tables.add(Constants.tableOf(Constants.TABLE_WMS_MNUDEF));
                    tables.add(Constants.tableOf(Constants.TABLE_WMS_FORMATG));
                    tables.add(Constants.tableOf(Constants.TABLE_WMS_FORMATH));
                }

                // With both POS and movements enabled, the stock table can be added twice; the
                // list is sent as built.
                if (hasMovFlag()) {
                    tables.add(Constants.tableOf(Constants.TABLE_MOVEH));
                    tables.add(Constants.tableOf(Constants.TABLE_MOVEL));
                    if (Constants.existsTable(resolver, Constants.TABLE_POS_STOCK)) {
                        tables.add(Constants.tableOf(Constants.TABLE_POS_STOCK));
                    }
                }

                // prepare to make a sync request
                Bundle bundle = new Bundle();
                // Example: with only POS enabled, the stock table present and no audit, the array
                // holds two names, the closed ticket header table and the stock table.
                bundle.putStringArray("tables", tables.toArray(new String[tables.size()]));
                // Asks the database content provider, through its REQUEST_SYNC method, to
                // synchronize the collected tables; the return value of the call is not examined,
                // so startup continues whatever it returns.
                application.getContentResolver().call(Uri.parse("content://talverix.android.market.jdbc.sqlite.DatabaseContentProvider/"), "REQUEST_SYNC", null, bundle);
            }

            // publish info to the view
            if (loader != null)
                loader.publishStep(null);

            // put app correct connecting settings
            refreshComponents(application, loader);

            // publish info to the view
            if (loader != null)
                loader.publishStep(null);

            // execute special script to check status
            if (runner.hasScript("main")) {
                // The activity is passed both as context and as target object; only a Boolean
                // result decides the outcome, while any other result or null falls through to
                // succeed() below.
                Object result = runner.execute(application, application, "main", null);
                if (result instanceof Boolean) {
                    // if result is true, startup succeeds
                    if ((Boolean) result) return status.succeed();
                    // otherwise we need synchronization
                    else return status.syncRequired("BSH script demands sync");
                }
            }
        }
        // any failure is reported as a sync error
        catch (Exception e) {
            // The stack trace is printed before the exception is wrapped, so the log keeps the
            // original cause.
            e.printStackTrace();
            // Sync error rather than a crash: the caller receives a status in every case.
            return status.syncError(e);
        }

        // Reached when no step returned early and no script gave a Boolean verdict.
        return status.succeed();
    }

    // server connection and core data
    private String dbmsName;
    /**
     * Filled from the "url" row of the core config.
     */
    private String serverUrl;
    private String userCode;
    /**
     * Read from the POS terminal table in checkPos and also published as the SQL variable
     * TERMINAL_ID.
     */
    private String terminalId;

    /**
     * Module flags assigned during load(); each is true when that module's key table exists
     * locally.
     */
    private boolean hasSfa;
    private boolean hasPos;
    private boolean hasMov;
    private boolean hasWms;
    private boolean hasExp;
    /**
     * True only when both the login codes and login access tables exist.
     */
    private boolean hasUsersControl;
    /**
     * Assigned only inside checkTicketTables, and only when payment ticket types exist; otherwise
     * it stays false on a fresh instance.
     */
    private boolean hasAudit;
    private boolean hasNewCustomer;
    /**
     * True only when both the trigger action table and the trigger log table exist.
     */
    private boolean hasTriggering;

    /**
     * Parsed from "apk_version"; stays 0 when the key is absent or its value is null.
     */
    private int apkVersion;
    /**
     * True when "apk_mandatory_upgrade" parses to a non-zero integer; e.g. "1" or "2" give true,
     * "0" gives false.
     */
    private boolean apkMandatoryUpgrade;


    /**
     * Reads every key/value row from the core config provider and copies the recognized keys into
     * fields and SQL variables; other keys are ignored. Returns false only when the query returns
     * a null cursor, so an empty cursor still counts as found and leaves dbmsName null, which
     * load() then reports as sync required.
     */
    private boolean loadCoreConfig() {
        boolean isFound = false;
        // copy configuration into application variables
        Cursor cuNodes = application.getContentResolver().query(Constants.CORE_CONFIG, null, null, null, null);
        LogUtils.warn("W", "_loadCoreConfig", "Reading config");
        if (cuNodes != null) {
            try {
            // Later rows overwrite earlier ones for the same key, since each row is applied as it
            // is read.
            while (cuNodes.moveToNext()) {
                // Throws IllegalArgumentException if the provider's cursor has no "key" or "value"
                // column.
                String key = cuNodes.getString(cuNodes.getColumnIndexOrThrow("key"));
                String value = cuNodes.getString(cuNodes.getColumnIndexOrThrow("value"));
                if (key.equals("url")) this.serverUrl = value;
                // A non-numeric debug value throws NumberFormatException out of the loop; the
                // finally still closes the cursor.
                if (key.equals("debug")) LogUtils.setDebugLevel(Integer.parseInt(value));
                // The database name goes to three places: this field, the provider setting and the
                // SQLBean DBMS variable, so later SQLBean queries see it.
                if (key.equals("database")) {
                    // saves database name to bean
                    this.dbmsName = value;
                    // update provider setting with this value
                    DbmsProvider.saveDbms(application, dbmsName);
                    // sets current configured database name
                    SQLBean.setVariable("DBMS", dbmsName);
                }
                if (key.equals("user")) {
                    this.userCode = value;
                    // Published as the SQL variable USER so queries can refer to the current user.
                    SQLBean.setVariable("USER", userCode);
                }
                if (key.equals("error_mail")) {
                    SystemInfo.setSupportEmail(value);
                }
                if (key.equals("apk_version"))
                    this.apkVersion = value != null ? Integer.parseInt(value) : 0;
                if (key.equals("apk_mandatory_upgrade"))
                    this.apkMandatoryUpgrade = value != null ? Integer.parseInt(value) != 0 : false;
            }
            } finally {
                // Closing in finally keeps the cursor from leaking when a parse inside the loop
                // throws.
                cuNodes.close();
            }

            // sets uuid variable (computed at client level)
            SQLBean.setVariable("UUID", SystemInfo.computeHostId(application).toString());

            isFound = true;
        }
        return isFound;
    }

    public String getUserCode() {
        return userCode;
    }

    /**
     * Uses the open ticket header table as the POS marker. When it exists, this reads the terminal
     * row, publishes its terminal_id and adds the POS consistency results to the status as pending
     * tables. SQLException from the terminal query propagates to load(), which reports it as a
     * sync error.
     */
    private boolean checkPos(LoaderTask task, StartupStatus status) throws SQLException {
        markStep(task);

        boolean hasRequiredTables = Constants.existsTable(application.getContentResolver(), Constants.TABLE_TICKETH_OPEN);
        if (hasRequiredTables) {
            SQLBean terminal = new SQLBean(Constants.TABLE_POS_TERMINAL);
            // Selects the single terminal row so that getString below reads its column.
            terminal.select(true);
            terminalId = terminal.getString("terminal_id");
            SQLBean.setVariable("TERMINAL_ID", terminalId);
            reportStep(task, "Verifiying application tables of POS");
            // Pending tables are accumulated on the status rather than returned, so several
            // modules can contribute to one list.
            status.addPendingTables(Constants.getDatabaseTablesConsistency(application.getContentResolver(), "POS"));
        } else reportStep(task, "Skipping application check POS cause tables not found");

        return hasRequiredTables;
    }

    /**
     * Uses the task assignment table as the SFA marker and adds the SFA consistency results when
     * it exists.
     */
    private boolean checkSfa(LoaderTask task, StartupStatus status) {
        markStep(task);

        boolean hasRequiredTables = Constants.existsTable(application.getContentResolver(), Constants.TABLE_SFA_TASK_ASSIGN);
        if (hasRequiredTables) {
            reportStep(task, "Verifiying application tables of SFA");
            status.addPendingTables(Constants.getDatabaseTablesConsistency(application.getContentResolver(), "SFA"));
            hasRequiredTables = true;
        } else reportStep(task, "Skipping application check SFA cause tables not found");

        return hasRequiredTables;
    }

    /**
     * Uses the WMS menu definition table as the marker; unlike the other module checks it logs
     * nothing in either case.
     */
    private boolean checkWms(LoaderTask task, StartupStatus status) {
        markStep(task);

        boolean hasRequiredTables = Constants.existsTable(application.getContentResolver(), Constants.TABLE_WMS_MNUDEF);
        if (hasRequiredTables)
            status.addPendingTables(Constants.getDatabaseTablesConsistency(application.getContentResolver(), "WMS"));

        return hasRequiredTables;
    }

    /**
     * Uses the movement header table as the marker and checks consistency under the "POS_MOV" key.
     */
    private boolean checkMov(LoaderTask task, StartupStatus status) {
        markStep(task);

        boolean hasRequiredTables = Constants.existsTable(application.getContentResolver(), Constants.TABLE_MOVEH);
        if (hasRequiredTables) {
            reportStep(task, "Verifiying application tables of POS_MOV");
            status.addPendingTables(Constants.getDatabaseTablesConsistency(application.getContentResolver(), "POS_MOV"));
            hasRequiredTables = true;
        } else reportStep(task, "Skipping application check POS_MOV cause tables not found");
        return hasRequiredTables;
    }


    /**
     * Uses the expense table as the marker and adds the EXP consistency results when it exists.
     */
    private boolean checkExp(LoaderTask task, StartupStatus status) {
        markStep(task);

        boolean hasRequiredTables = Constants.existsTable(application.getContentResolver(), Constants.TABLE_EXPENSE);
        if (hasRequiredTables) {
            reportStep(task, "Verifiying application tables of EXP");
            status.addPendingTables(Constants.getDatabaseTablesConsistency(application.getContentResolver(), "EXP"));
            hasRequiredTables = true;
        } else reportStep(task, "Skipping application check EXP cause tables not found");
        return hasRequiredTables;
    }

    /**
     * Requires both trigger tables and adds no pending tables; the result only sets hasTriggering.
     */
    private boolean checkTriggers(LoaderTask task, StartupStatus status) {
        markStep(task);

        boolean hasRequiredTables = Constants.existsTable(application.getContentResolver(), Constants.TABLE_TRG_ACTION);
        // The && skips the second lookup when the action table is already missing.
        hasRequiredTables = hasRequiredTables && Constants.existsTable(application.getContentResolver(), Constants.TABLE_TRG_TRIG_LOGS);

        return hasRequiredTables;
    }

    /**
     * Requires the system users table to exist with at least one row. If it doesn't, the returned
     * sync-required status names only that table; otherwise userCode is refreshed from USRConfig
     * and null lets load() continue.
     */
    private StartupStatus checkUserTable(LoaderTask task, StartupStatus status) {
        markStep(task);

        reportStep(task, "Checking " + Constants.tableOf(Constants.TABLE_SYS_USERS) + " has 1 row");
        if (!Constants.existsTableNotEmpty(application.getContentResolver(), Constants.TABLE_SYS_USERS)) {
            String errMsg = "Configuration row required on table " + Constants.tableOf(Constants.TABLE_SYS_USERS);
            return status.syncRequiredWithTables(errMsg, new String[]{Constants.tableOf(Constants.TABLE_SYS_USERS)});
        } else {
            userCode = USRConfig.getString("user_code");
        }

        return null;
    }

    /**
     * Validates POS data in stages. Payment ticket types need a non-empty payments table, and
     * taxed ticket types need both tax tables non-empty; a miss in either throws
     * ConsistencyException. The open header, line and C tables must match their close and print
     * counterparts, and the open/close cash pair must match when audit is on. Four master tables
     * must hold rows. Other failures return a sync-required status naming the tables involved, and
     * null means every stage passed.
     */
    private StartupStatus checkTicketTables(LoaderTask task, StartupStatus status) throws ConsistencyException, SQLException {
        markStep(task);
        // counts number of ticket types that require payments
        SQLBean ticketTypes = new SQLBean(Constants.TABLE_POS_TICKETD);
        // Counts ticket types whose indpag is non-zero; e.g. three such rows give havePayments
        // true.
        long countPayments = ticketTypes.selectInt("COUNT(*)", "indpag != 0", null);
        boolean havePayments = countPayments > 0;
        reportStep(task, "Checking if have payments = " + havePayments + " have audit=" + hasAudit);

        // check if exists payments
        if (havePayments) {
            // check if exists cash audit tables
            hasAudit = Constants.existsTable(application.getContentResolver(), Constants.tableOf(Constants.TABLE_CAJAH_OPEN));

            // table payments must be present and with at least 1 row
            if (!Constants.existsTableNotEmpty(application.getContentResolver(), Constants.TABLE_POS_PAYMENTS))
                throw new ConsistencyException("Ticket type with payments found, table [" + Constants.tableOf(Constants.TABLE_POS_PAYMENTS) + "] must be present and not empty");
        }

        markStep(task);
        // check if any ticket type has taxes
        long countTaxes = ticketTypes.selectInt("COUNT(*)", "serfac IS NOT NULL", null);
        boolean haveTaxes = countTaxes > 0;
        if (haveTaxes) {
            // Checked in array order, so when both tax tables are empty only the general taxes
            // table is named in the exception.
            for (Uri table : new Uri[]{Constants.TABLE_POS_TAXES, Constants.TABLE_POS_TAXES_OPERATIONS}) {
                if (!Constants.existsTableNotEmpty(application.getContentResolver(), table))
                    throw new ConsistencyException("Ticket type with taxes found, table [" + Constants.tableOf(table) + "] must be present and not empty");
            }
        }

        markStep(task);
        reportStep(task, "Checking ticket open/close/print table consistency");
        // here we check H, L, C tables
        ArrayList<SQLBean> openTables = new ArrayList<>();
        openTables.add(new SQLBean(Constants.TABLE_TICKETH_OPEN));
        openTables.add(new SQLBean(Constants.TABLE_TICKETL_OPEN));
        openTables.add(new SQLBean(Constants.TABLE_TICKETC_OPEN));

        ArrayList<SQLBean> closeTables = new ArrayList<>();
        closeTables.add(new SQLBean(Constants.TABLE_TICKETH_CLOSE));
        closeTables.add(new SQLBean(Constants.TABLE_TICKETL_CLOSE));
        closeTables.add(new SQLBean(Constants.TABLE_TICKETC_CLOSE));

        ArrayList<SQLBean> printTables = new ArrayList<>();
        printTables.add(new SQLBean(Constants.TABLE_TICKETH_PRINT));
        printTables.add(new SQLBean(Constants.TABLE_TICKETL_PRINT));
        printTables.add(new SQLBean(Constants.TABLE_TICKETC_PRINT));

        // The three lists are index-aligned: header, lines, then C tables. Each open table is
        // compared first with its close table, then with its print table. SQLBean.diff returns
        // null when a pair agrees; the first non-null result ends the check and becomes the status
        // message.
        for (int i = 0; i < openTables.size(); ++i) {
            SQLBean idTableA = openTables.get(i);
            SQLBean idTableB = closeTables.get(i);
            String generatedSql = SQLBean.diff(idTableA, idTableB);
            if (generatedSql != null)
                return status.syncRequiredWithTables(generatedSql, new String[]{idTableA.getTableName(), idTableB.getTableName()});

            idTableB = printTables.get(i);
            generatedSql = SQLBean.diff(idTableA, idTableB);
            if (generatedSql != null)
                return status.syncRequiredWithTables(generatedSql, new String[]{idTableA.getTableName(), idTableB.getTableName()});
        }


        // Cash table comparison runs only when audit was detected above, after all ticket pairs
        // have passed.
        if (hasAudit) {
            markStep(task);
            reportStep(task, "Checking caja open/close table consistency");
            SQLBean idTableA = new SQLBean(Constants.TABLE_CAJAH_OPEN);
            SQLBean idTableB = new SQLBean(Constants.TABLE_CAJAH_CLOSE);
            // Here diff is held as a CharSequence and converted to String for the status message.
            CharSequence generatedSql = SQLBean.diff(idTableA, idTableB);
            if (generatedSql != null)
                return status.syncRequiredWithTables(generatedSql.toString(), new String[]{idTableA.getTableName(), idTableB.getTableName()});
        }

        markStep(task);
        // check required tables have rows
        reportStep(task, "Checking rows on need tables");
        // Checked in this order, so only the first missing or empty table is reported.
        for (Uri uri : Arrays.asList(Constants.TABLE_POS_TICKETD, Constants.TABLE_POS_FAMILIES, Constants.TABLE_POS_ITEMS, Constants.TABLE_POS_EANS)) {
            if (!Constants.existsTableNotEmpty(application.getContentResolver(), uri)) {
                return status.syncRequiredWithTables("No rows on table " + Constants.tableOf(uri), new String[]{Constants.tableOf(uri)});
            }
        }
        return null;
    }

    /**
     * Issues two CREATE TRIGGER IF NOT EXISTS statements through the provider's EXEC_SQL method,
     * so repeated startups do not fail on triggers that already exist. Each trigger sets
     * response_state to 1 on rows with the same assign_user, assign_type and assign_number in the
     * three response tables. Always returns null.
     */
    private StartupStatus createSfaTriggers(LoaderTask task, StartupStatus status) {
        StringBuilder stringBuilderTrig = new StringBuilder(1024);
        stringBuilderTrig.append("CREATE TRIGGER IF NOT EXISTS apps_sfa_task_assign_del ")
                .append(" AFTER DELETE ON apps_sfa_task_assign ")
                .append(" BEGIN ")
                .append("    UPDATE apps_sfa_task_resh SET response_state = 1       WHERE assign_user = OLD.assign_user AND assign_type = OLD.assign_type AND assign_number = OLD.assign_number;")
                .append("    UPDATE apps_sfa_task_resl SET response_state = 1       WHERE assign_user = OLD.assign_user AND assign_type = OLD.assign_type AND assign_number = OLD.assign_number;")
                .append("    UPDATE apps_sfa_task_resl_bytes SET response_state = 1 WHERE assign_user = OLD.assign_user AND assign_type = OLD.assign_type AND assign_number = OLD.assign_number;")
                .append(" END;");
        // The delete trigger matches on the OLD row's key, since the assignment row is gone after
        // the delete.
        application.getContentResolver().call(Uri.parse("content://talverix.android.market.jdbc.sqlite.DatabaseContentProvider/"), "EXEC_SQL", stringBuilderTrig.toString(), null);

        // A fresh builder keeps the second statement from being appended to the first.
        stringBuilderTrig = new StringBuilder(1024);
        stringBuilderTrig.append("CREATE TRIGGER IF NOT EXISTS apps_sfa_task_assign_upd ")
                .append(" AFTER UPDATE ON apps_sfa_task_assign ")
                .append(" WHEN NEW.assign_state IN (3,4) ")
                .append(" BEGIN ")
                .append("    UPDATE apps_sfa_task_resh SET response_state = 1       WHERE assign_user = NEW.assign_user AND assign_type = NEW.assign_type AND assign_number = NEW.assign_number;")
                .append("    UPDATE apps_sfa_task_resl SET response_state = 1       WHERE assign_user = NEW.assign_user AND assign_type = NEW.assign_type AND assign_number = NEW.assign_number;")
                .append("    UPDATE apps_sfa_task_resl_bytes SET response_state = 1 WHERE assign_user = NEW.assign_user AND assign_type = NEW.assign_type AND assign_number = NEW.assign_number;")
                .append(" END;");
        // The update trigger fires only when the new assign_state is 3 or 4 and matches on the NEW
        // row's key.
        application.getContentResolver().call(Uri.parse("content://talverix.android.market.jdbc.sqlite.DatabaseContentProvider/"), "EXEC_SQL", stringBuilderTrig.toString(), null);

        return null;
    }

    /**
     * Extension point for subclasses: a non-null return stops load() with that status. The default
     * marks a step and returns null.
     */
    protected StartupStatus checkCustomStep(LoaderTask task, StartupStatus status) {
        markStep(task);
        return null;
    }

    /**
     * Requires the expense type table to hold rows. If it doesn't, the returned sync-required
     * status names that table; null lets load() continue.
     */
    private StartupStatus checkExpenseTypes(LoaderTask task, StartupStatus status) {
        markStep(task);

        // check expense types table has rows
        reportStep(task, "Checking rows on need tables");
        Uri uri = Constants.TABLE_EXPENSE_TYPE;
        if (!Constants.existsTableNotEmpty(application.getContentResolver(), uri)) {
            return status.syncRequiredWithTables("No rows on table " + Constants.tableOf(uri), new String[]{Constants.tableOf(uri)});
        }
        return null;
    }

    /**
     * Overridable hook that always applies the unforced component state; it uses the stored
     * activity, not the context argument.
     */
    protected void refreshComponents(Context context, LoaderTask task) {
        applyComponentState(application, task, false);
    }

    /**
     * With forced true, switches the receivers, the battery listener and the actions service off
     * regardless of table contents. With forced false, enables the battery and actions components,
     * then sets each receiver or listener by whether its trigger table exists with rows. A null
     * task only suppresses the debug messages.
     */
    public static void applyComponentState(Context context, LoaderTask task, boolean forced) {
        PackageManager pm = context.getPackageManager();

        ComponentName wifiReceiver = new ComponentName(context, ConnectivityChangeReceiver.class);
        ComponentName gpsLocationReceiver = new ComponentName(context, LocationReceiver.class);
        ComponentName batteryReceiver = new ComponentName(context, BatteryStatusServiceListener.class);
        ComponentName nfcReceiver = new ComponentName(context, TagReaderActivity.class);
        ComponentName actionsService = new ComponentName(context, ActionsService.class);
        // Refers to the same class as batteryReceiver; the forced branch and the first enables use
        // this one.
        ComponentName batteryReceiver2 = new ComponentName(context, BatteryStatusServiceListener.class);
        if (forced) {
            // disable connectivity, location and nfc receivers
            pm.setComponentEnabledSetting(wifiReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(wifiReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(gpsLocationReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(nfcReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            // switch off the listeners of the actions service
            Intent intent = new Intent(context, ActionsService.class);
            intent.putExtra("ENABLE_ACCELERATION_LISTENER", false);
            intent.putExtra("ENABLE_JACK_LISTENER", false);
            context.startService(intent);
            // Each 200 ms sleep blocks the calling thread, giving the service time to act before
            // the next step.
            SystemClock.sleep(200);

            // stop both services and disable them
            context.stopService(new Intent(context, BatteryStatusServiceListener.class));
            context.stopService(new Intent(context, ActionsService.class));
            SystemClock.sleep(200);

            // Disabled only after both services were stopped above.
            pm.setComponentEnabledSetting(batteryReceiver2, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(actionsService, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        // enable or disable each component depending on its configuration tables
        else {
            // Both are enabled first so the startService calls below reach an enabled
            // ActionsService; the battery receiver may be disabled again further down.
            pm.setComponentEnabledSetting(batteryReceiver2, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(actionsService, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            // no wifi table or empty, disable receiver
            if (!Constants.existsTableNotEmpty(context.getContentResolver(), Constants.TABLE_TRG_ASSIGN_WIFI)
                    && !Constants.existsTableNotEmpty(context.getContentResolver(), Constants.TABLE_TRG_ASSIGN_NETWORK)) {
                // Disabled only when both the wifi and the network assignment tables are missing
                // or empty; rows in either one enable the receiver.
                pm.setComponentEnabledSetting(wifiReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                if (task != null)
                    task.logDebug("Disabling ConnectivityChangeReceiver because tables [" + Constants.tableOf(Constants.TABLE_TRG_ASSIGN_WIFI) + " and " + Constants.tableOf(Constants.TABLE_TRG_ASSIGN_NETWORK) + "] not found or empty");
            }
            // otherwise store the current wifi ssid and enable receiver
            else {
                // The current SSID is stored before the receiver is enabled.
                DbmsProvider.saveWifiSsid(context, NetworkUtils.getWifiSsid(context));
                pm.setComponentEnabledSetting(wifiReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }

            // if geofences table exists and has rows, activate receiver
            if (Constants.existsTableNotEmpty(context.getContentResolver(), Constants.TABLE_TRG_ASSIGN_GEOFENCES))
                pm.setComponentEnabledSetting(gpsLocationReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            else {
                // Disabled whenever the geofence table is missing or empty.
                pm.setComponentEnabledSetting(gpsLocationReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                if (task != null)
                    task.logDebug("Disabling LocationReceiver because table [" + Constants.tableOf(Constants.TABLE_TRG_ASSIGN_GEOFENCES) + "] not found or empty");
            }

            // if nfc table exists and has rows, activate receiver
            if (Constants.existsTableNotEmpty(context.getContentResolver(), Constants.TABLE_SYS_ASSIGN_NFC))
                pm.setComponentEnabledSetting(nfcReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            else {
                // The NFC tag reader activity is switched on or off the same way, by the NFC
                // assignment table.
                pm.setComponentEnabledSetting(nfcReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                if (task != null)
                    task.logDebug("Disabling TagReaderActivity because table [" + Constants.tableOf(Constants.TABLE_SYS_ASSIGN_NFC) + "] not found or empty");
            }

            // if acceleration table exists and has rows, activate listener
            if (Constants.existsTableNotEmpty(context.getContentResolver(), Constants.TABLE_TRG_ASSIGN_ACCEL)) {
                // Acceleration and jack each send their own intent carrying one extra; the service
                // is started in both cases, with the listener flag set true or false.
                pm.setComponentEnabledSetting(actionsService, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                Intent intent = new Intent(context, ActionsService.class);
                intent.putExtra("ENABLE_ACCELERATION_LISTENER", true);
                context.startService(intent);
            } else {
                Intent intent = new Intent(context, ActionsService.class);
                intent.putExtra("ENABLE_ACCELERATION_LISTENER", false);
                // The service still starts here, only with the acceleration listener turned off;
                // the logged "Disabling" refers to that listener.
                context.startService(intent);
                if (task != null)
                    task.logDebug("Disabling ActionsService because table [" + Constants.tableOf(Constants.TABLE_TRG_ASSIGN_ACCEL) + "] not found or empty");
            }

            // if jack table exists and has rows, activate listener
            if (Constants.existsTableNotEmpty(context.getContentResolver(), Constants.TABLE_TRG_ASSIGN_JACK)) {
                // Same pattern as acceleration, driven by the jack assignment table.
                pm.setComponentEnabledSetting(actionsService, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                Intent intent = new Intent(context, ActionsService.class);
                intent.putExtra("ENABLE_JACK_LISTENER", true);
                context.startService(intent);
            } else {
                Intent intent = new Intent(context, ActionsService.class);
                intent.putExtra("ENABLE_JACK_LISTENER", false);
                context.startService(intent);
                if (task != null)
                    task.logDebug("Disabling ActionsService because table [" + Constants.tableOf(Constants.TABLE_TRG_ASSIGN_JACK) + "] not found or empty");
            }

            // if battery table exists and has rows, activate receiver
            if (Constants.existsTableNotEmpty(context.getContentResolver(), Constants.TABLE_TRG_ASSIGN_BATTERY)) {
                // store the current battery level before enabling the receiver
                DbmsProvider.saveBattery(context, BatteryStatusServiceListener.getCurrentBatteryLevel(context));
                // The current battery level is saved first, so the receiver starts with a stored
                // reading to compare against.
                pm.setComponentEnabledSetting(batteryReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                context.startService(new Intent(context, BatteryStatusServiceListener.class));
            } else {
                pm.setComponentEnabledSetting(batteryReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                // Stopping the listener service here undoes the enable done at the top of this
                // branch when there are no battery triggers.
                context.stopService(new Intent(context, BatteryStatusServiceListener.class));
                if (task != null)
                    task.logDebug("Disabling BatteryReceiver because table [" + Constants.tableOf(Constants.TABLE_TRG_ASSIGN_BATTERY) + "] not found or empty");
            }
        }
    }

    /**
     * Looks up the given column for the login code in the login codes table. If loginCode is null
     * or the table is missing, reads the same key from USRConfig instead. Any non-null value, e.g.
     * "0", grants permission; a null value or no matching row denies it.
     */
    public static boolean hasUserPermission(Context context, String loginCode, String field) {
        // check current user right for the given field
        String value = null;
        boolean hasPermission = true;
        if ((loginCode != null) & Constants.existsTable(context.getContentResolver(), Constants.TABLE_SYS_USERS_LOGIN_CODES)) {
            Cursor cursor = context.getContentResolver().query(Constants.TABLE_SYS_USERS_LOGIN_CODES,
                    new String[]{"*"}, "login_code = ?", new String[]{loginCode}, null);
            // Only the first matching row is read; further rows for the same login code are
            // ignored.
            if (cursor.moveToNext())
                value = cursor.getString(cursor.getColumnIndexOrThrow(field));
            cursor.close();
        } else value = USRConfig.getString(field);

        // Permission depends only on whether a value exists, not on what it contains.
        if (value == null) hasPermission = false;
        return hasPermission;
    }

    /* helper methods to get messages & log them */
    private void reportStep(LoaderTask task, String message) {
        // Debug logging only; with a null task the message is dropped.
        if (task != null)
            task.logDebug(message);
    }

    /**
     * Returns whatever id the loader's publishStep gives for the message, or 0 when there is no
     * loader.
     */
    public int getMessageId(LoaderTask task, String message) {
        return task != null ? task.publishStep(message) : 0;
    }

    /**
     * Advances the loader by publishing a step with no message; the return value is ignored inside
     * this class.
     */
    public int markStep(LoaderTask task) {
        return getMessageId(task, null);
    }

    /**
     * Debug dump of the user code and module flags; hasAudit is not included.
     */
    @Override
    public String toString() {
        StringBuilder strbSql = new StringBuilder();
        strbSql.append("\n m_user_code: ").append(userCode);
        strbSql.append("\n m_app_has_exp:").append(hasExp);
        strbSql.append("\n m_app_has_mov:").append(hasMov);
        strbSql.append("\n m_app_has_new_customer:").append(hasNewCustomer);
        strbSql.append("\n m_app_has_pos:").append(hasPos);
        strbSql.append("\n m_app_has_sfa:").append(hasSfa);
        strbSql.append("\n m_app_has_triggering:").append(hasTriggering);
        strbSql.append("\n m_app_has_users_control:").append(hasUsersControl);
        strbSql.append("\n m_app_has_users_wms:").append(hasWms);
        return strbSql.toString();
    }

    public boolean hasWmsMenu() {
        // Needs both the WMS tables found by load() and a non-null "wms_menu" value for the
        // current login.
        return hasWms && hasUserPermission(application, application.getLoginCode(), "wms_menu");
    }

    public boolean hasSfaFlag() {
        return hasSfa;
    }

    public boolean hasPosFlag() {
        return hasPos;
    }

    public boolean hasExpFlag() {
        return hasExp;
    }

    public boolean hasUsersControlFlag() {
        return hasUsersControl;
    }

    public boolean hasAuditFlag() {
        return hasAudit;
    }

    public boolean hasNewCustomerFlag() {
        return hasNewCustomer;
    }

    public boolean hasMovFlag() {
        return hasMov;
    }

    /**
     * Reads "menu_code" for the current login; any non-null value grants it.
     */
    public boolean hasMenuPermission() {
        return hasUserPermission(application, application.getLoginCode(), "menu_code");
    }

    /**
     * Requires audit to be active, the user to be authorized for "menu_pos_audit" with argument s,
     * and no open cash header rows. The && order means the row count query runs only when the
     * first two conditions pass.
     */
    public boolean canRunCashAudit(String s) throws SQLException {
        return hasAudit && UserAuthorizations.checkAuthorized(application, userCode, s, "menu_pos_audit")
                && new SQLBean(Constants.TABLE_CAJAH_OPEN).getRowCount() == 0;
    }


    /**
     * Thrown by checkTicketTables for missing payment or tax tables; load() catches it through its
     * generic Exception handler.
     */
    class ConsistencyException extends Exception {
        public ConsistencyException(String s) {
            super(s);
        }
    }
}
