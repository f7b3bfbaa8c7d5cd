/*
 * Creates and migrates the SQLite schema used here, and keeps the bookkeeping for synchronized
 * tables, all through the one DatabaseManager each instance holds. createCoreTables and
 * createWicTables build connection, printer, message, location, telemetry, cache and chat tables
 * with CREATE IF NOT EXISTS plus column checks, so they can run on every start and upgrade older
 * layouts in place. createSyncTables builds the wic_sync_* tables. updateSyncTables,
 * updateLocalTableMetadata and updateSyncTableTimestamp fill those tables from server rules, and
 * the getters read them back per table. The wic_* and wic_sync_* tables must exist before
 * purgeSoapCache or the sync methods run, because those methods query them directly.
 */
package talverix.android.jdbc.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.progress.ProgressListener;
import talverix.android.soap.parsers.SoapSqlca;
import talverix.android.soap.parsers.objects.DbCheckRule;
import talverix.android.soap.parsers.objects.ForeignKeyInfo;
import talverix.android.soap.parsers.objects.query.ChoiceItem;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Each method is a sequence of DatabaseManager calls and keeps no schema state of its own. Every
 * hasTable, hasColumn or hasIndex check therefore reads the live database at call time, and
 * repeating a create method re-evaluates each migration step against whatever layout is present
 * then.
 */
public class DatabaseSchema {
    //---------------------------------------------------------------------------
    // private fields
    //---------------------------------------------------------------------------
    private DatabaseManager database;    
    //---------------------------------------------------------------------------
    // constructor
    //---------------------------------------------------------------------------
    public DatabaseSchema(DatabaseManager database) {
        // The manager is stored without a null check. Every method dereferences it, so a null
        // argument shows up as a NullPointerException on the first call, not here.
        this.database = database;
    }
    //---------------------------------------------------------------------------
    // create core tables core_*
    //---------------------------------------------------------------------------
    public void createCoreTables() {
        //----------------------------------------------------------------------
        //--[ core_connections] : server connections ---------------------------
        //----------------------------------------------------------------------
        if (!database.hasTable("core_connections")) {
            // Only reached when core_connections is absent. The table is created with every later
            // column already present, so the connection_encrypted check below finds it and does
            // nothing.
            database.execSql("CREATE TABLE IF NOT EXISTS core_connections (" +
                    "connection_id\t\t\t   \tCHAR(32), " +
                    "connection_user_name   \tCHAR(20)  NOT NULL, " +
                    "connection_user_password   CHAR(64), " +
                    "connection_server_host   \tCHAR(128) NOT NULL, " +
                    "connection_server_port   \tSMALLINT  NOT NULL, " +
                    "connection_server_protocol CHAR(10)  DEFAULT 'http' NOT NULL, " +
                    "connection_timeout\t\t\tSMALLINT  DEFAULT 60 NOT NULL, " +
                    "connection_is_default \t\tSMALLINT  DEFAULT 0 NOT NULL, " +
                    "connection_req_password\tSMALLINT  DEFAULT 0 NOT NULL, " +
                    "cache_size\t\t\t\t\tSMALLINT  DEFAULT 500 NOT NULL, " +
                    "enable_debug\t\t\t\tSMALLINT  DEFAULT 0 NOT NULL, " +
                    "connection_chat_port      \tSMALLINT DEFAULT 0 NOT NULL," +
                    "connection_encrypted      \tSMALLINT DEFAULT 0 NOT NULL)");
        }
        else if (!database.hasColumn("core_connections", "connection_chat_port")) {
            // Upgrade path for an existing table without connection_chat_port. SQLite only accepts
            // ADD COLUMN with NOT NULL when a non-null DEFAULT is given, and that default fills
            // the rows already stored.
            database.execSql("ALTER TABLE core_connections ADD connection_chat_port SMALLINT DEFAULT 0 NOT NULL");
        }
        // Kept outside the if/else so it runs for new and old tables alike. A table just created
        // already has the column, so only older tables are altered here.
        if (!database.hasColumn("core_connections", "connection_encrypted")) {
            database.execSql("ALTER TABLE core_connections ADD connection_encrypted SMALLINT DEFAULT 0 NOT NULL");
        }
        // The unique index allows one stored connection per user name, host, port and protocol. An
        // insert that repeats all four values violates it, even when other settings such as the
        // timeout differ.
        database.execSql("CREATE UNIQUE INDEX IF NOT EXISTS i_core_connections ON core_connections(" +
                "connection_user_name, " +
                "connection_server_host, " +
                "connection_server_port, " +
                "connection_server_protocol)");
        //----------------------------------------------------------------------
        //--[ core_connections_policy] : connection policy xml -----------------
        database.execSql("CREATE TABLE IF NOT EXISTS core_connections_policy (" +
                "\t\tconnection_id\t\t\t   \tCHAR(32) NOT NULL PRIMARY KEY, " +
                "\tconnection_xml \t\t\tCLOB" +
                "\t\t\t\t\t\t\t)");
        //----------------------------------------------------------------------
        //--[ core_printers_wifi] : network printers (formerly core_printers) --
        //----------------------------------------------------------------------
        if (database.hasTable("core_printers") && !database.hasTable("core_printers_wifi")) {
            // The rename must come before the CREATE below. Otherwise CREATE IF NOT EXISTS would
            // first make an empty core_printers_wifi, the hasTable guard would then skip the
            // rename, and the rows in core_printers would no longer be read under the new name.
            database.execSql("ALTER TABLE core_printers RENAME TO core_printers_wifi");
        }
        database.execSql("CREATE TABLE IF NOT EXISTS core_printers_wifi (" +
                "printer_name   \tCHAR(20)  PRIMARY KEY, " +
                "printer_host   \tchar(20)  NOT NULL, " +
                "printer_port   \tSMALLINT  NOT NULL, " +
                "printer_queue  \tCHAR(20), " +
                "printer_is_direct \tSMALLINT  DEFAULT 0 NOT NULL, " +
                "printer_is_default SMALLINT  DEFAULT 0 NOT NULL, " +
                "printer_next\t\tCHAR(20))");
        //----------------------------------------------------------------------
        //--[ core_printers_usb] : usb printers --------------------------------
        //----------------------------------------------------------------------
        if (database.hasTable("core_printers_usb") && !database.hasColumn("core_printers_usb", "printer_path")) {
            // The presence of printer_path is the only marker checked, so printer_path and
            // printer_class are always added together. When the table does not exist yet, the
            // CREATE below already includes both columns.
            database.execSql("ALTER TABLE core_printers_usb ADD printer_path CHAR(40)");
            database.execSql("ALTER TABLE core_printers_usb ADD printer_class CHAR(20)");
        }
        // For a table that already exists, including one just altered above, this statement does
        // nothing. Only a missing table is created, and it is created in the full current shape.
        database.execSql("CREATE TABLE IF NOT EXISTS core_printers_usb (" +
                "printer_id   \tCHAR(20)      PRIMARY KEY, " +
                "printer_path  \tCHAR(40)     \t \t\t , " +
                "printer_name  \tCHAR(40)         NOT NULL, " +
                "vendor_id  \t    INT          NOT NULL, " +
                "product_id   \t    INT          NOT NULL, " +
                "printer_class  CHAR(20)                 , " +
                "printer_is_default SMALLINT  DEFAULT 0 NOT NULL )");
        //----------------------------------------------------------------------
        //--[ core_printers_bt] : bluetooth printers ---------------------------
        database.execSql("CREATE TABLE IF NOT EXISTS core_printers_bt (" +
                "printer_mac   \tCHAR(20)     PRIMARY KEY, " +
                "printer_name  \tCHAR(40)         NOT NULL, " +
                "printer_is_default SMALLINT  DEFAULT 0 NOT NULL )");
        //----------------------------------------------------------------------
        //--[ core_bluetooth_devices] : paired bluetooth devices ---------------
        database.execSql("CREATE TABLE IF NOT EXISTS core_bluetooth_devices (" +
                "\tbt_name   \t\t\tCHAR(20)  PRIMARY KEY, " +
                "\t\t\tbt_device_name   \tCHAR(20)  NOT NULL, " +
                "\t\t\tbt_address   \t\tCHAR(20)  NOT NULL, " +
                "\t\t\tbt_is_default \t\tSMALLINT  DEFAULT 0 NOT NULL, " +
                "\tbt_pin   \t\t\tSMALLINT " +
                "\t\t\t\t\t\t)");
        // The CREATE just above has no bt_type column, so both new and old tables get bt_type
        // through this ALTER. Its DEFAULT 0 fills existing rows, which the NOT NULL constraint
        // requires.
        if (!database.hasColumn("core_bluetooth_devices", "bt_type")) {
            database.execSql("ALTER TABLE core_bluetooth_devices ADD bt_type SMALLINT DEFAULT 0 NOT NULL");
        }
        //----------------------------------------------------------------------
        //--[ core_apk_versions] : application versions ------------------------
        database.execSql("CREATE TABLE IF NOT EXISTS core_apk_versions (" +
                "\t\t\t\t\t\tapk_code \t\t\t\tCHAR(40) \tPRIMARY KEY," +
                "\t\t\t\tapk_version \t\t\tINTEGER \tNOT NULL DEFAULT 0," +
                "\t\t\tapk_mandatory_upgrade \tSMALLINT \tNOT NULL DEFAULT 0" +
                "\t\t)");
        //----------------------------------------------------------------------
        //--[ core_server_messages] : messages received from server ------------
        database.execSql("CREATE TABLE IF NOT EXISTS core_server_messages (" +
                "\t\t\tmessage_id \t\t\t\tINTEGER PRIMARY KEY," +
                "\t\t   message_date            INTEGER NOT NULL,  " +
                "\t\t\t\tmessage_code \t\t\tCHAR(40) \tNOT NULL," +
                "\t\t\tmessage_data \t\t\tVARCHAR,               " +
                "\t\t   message_sound           SMALLINT NOT NULL DEFAULT 0," +
                "    message_vibrate         SMALLINT NOT NULL DEFAULT 0," +
                "    message_notify          SMALLINT NOT NULL DEFAULT 0," +
                "    message_done            SMALLINT NOT NULL DEFAULT 0," +
                "    message_retry           SMALLINT NOT NULL DEFAULT 0  )");
        // purge processed messages older than one day
        database.deleteRows("core_server_messages", " message_done != 0 AND  message_date < ? ",
                new String[]{String.valueOf(System.currentTimeMillis() - 86400000L)});
        //----------------------------------------------------------------------
        //--[ core_server_responses] : responses to server messages ------------
        database.execSql("CREATE TABLE IF NOT EXISTS core_server_responses (" +
                "\t\t\tmessage_id \t\t\t\tINTEGER NOT NULL," +
                "\t\t\t   response_date           INTEGER NOT NULL, " +
                "\t\t\t   response_error          INTEGER NOT NULL DEFAULT 0," +
                "    response_data           VARCHAR )");
        // Holds blob payloads linked to responses by parent_rowid and message_id. No foreign key
        // or index ties these rows to core_server_responses, so the link exists only through the
        // stored values, and the message purge above does not touch this table.
        database.execSql("CREATE TABLE IF NOT EXISTS core_server_responses_b (" +
                "\t\tparent_rowid \t\t\tINTEGER NOT NULL," +
                "\t\t\t\tmessage_id \t\t\t\tINTEGER NOT NULL," +
                "\t\t\t   response_type           VARCHAR, " +
                "\t   \t\t\t\t   response_blob           BLOB " +
                "\t\t\t\t\t\t)");
        //----------------------------------------------------------------------
        //--[ core_geotrack_id] : track id per connection ----------------------
        //----------------------------------------------------------------------
        database.execSql("CREATE TABLE IF NOT EXISTS core_geotrack_id (" +
                "\t\t\t  \tconnection_uuid  CHAR(40) \tNOT NULL PRIMARY KEY," +
                "\t\ttrack_id \t\t INTEGER DEFAULT 0 NOT NULL" +
                "\t\t\t)");
        // old structure without connection_uuid is recreated
        if (!database.hasColumn("core_geotrack_id", "connection_uuid")) {
            // The CREATE IF NOT EXISTS above does nothing when a table of the older shape exists,
            // so only this column check catches it. Dropping it discards every stored track id,
            // and the table is rebuilt empty keyed by connection_uuid.
            database.execSql("DROP TABLE core_geotrack_id ");
            // Same statement as above. After the DROP, the IF NOT EXISTS clause no longer matches,
            // so the new layout is actually created.
            database.execSql("CREATE TABLE IF NOT EXISTS core_geotrack_id (" +
                    "\t\t\t  \tconnection_uuid  CHAR(40) \tNOT NULL PRIMARY KEY," +
                    "\t\ttrack_id \t\t INTEGER DEFAULT 0 NOT NULL" +
                    "\t\t\t)");
        }
        //----------------------------------------------------------------------
        //--[ core_geoposition] : device locations -----------------------------
        database.execSql("CREATE TABLE IF NOT EXISTS core_geoposition (               " +
                "user_code         CHAR(20) NOT NULL,                    " +
                "location_id       INTEGER PRIMARY KEY,                  " +
                "location_time     LONG NOT NULL,                        " +
                "location_uploaded SMALLINT DEFAULT 0 NOT NULL,          " +
                "provider          CHAR(10) NOT NULL,                    " +
                "track_id          INTEGER NOT NULL,                     " +
                "user_latitude     DECIMAL(14,10) DEFAULT 0.00 not null, " +
                "user_longitude    DECIMAL(14,10) DEFAULT 0.00 not null, " +
                "user_altitude     DECIMAL(6,2) DEFAULT 0.00 not null,   " +
                "user_accuracy     DECIMAL(6,2) DEFAULT 0.00 not null,   " +
                "user_speed        DECIMAL(6,2) DEFAULT 0.00 not null,\t " +
                "user_bearing      DECIMAL(6,2) DEFAULT 0.00 not null,   " +
                "user_distance     DECIMAL(6,2) not null,\t\t\t\t " +
                "user_time         DATETIME not null\t\t\t\t\t )");
        //----------------------------------------------------------------------
        //--[ core_app_data_usage] : network usage per package -----------------
        //----------------------------------------------------------------------
        database.execSql("CREATE TABLE IF NOT EXISTS core_app_data_usage (" +
                "\t\t\t\t\t\tpackage \t\t\t\tCHAR(64) \tNOT NULL," +
                "\t\t\t\t  \t\tbytes_in \t\t\t\tINTEGER\t\tDEFAULT 0 NOT NULL," +
                "\t\t\t\tbytes_out\t\t\t\tINTEGER \tDEFAULT 0 NOT NULL," +
                "\t\t\t\tbytes_in_total \t\t\tINTEGER\t\tDEFAULT 0 NOT NULL," +
                "\t\t\t\tbytes_out_total\t\t\tINTEGER \tDEFAULT 0 NOT NULL," +
                "\t\t\t   bytes_date\t\t\t\tDATETIME  \tDEFAULT CURRENT_TIMESTAMP, " +
                "\t\tmeasure_uploaded \t\tSMALLINT \tDEFAULT 0 NOT NULL        " +
                "\t)");
        // Allows one usage row per package per bytes_date value. The purge that follows uses a
        // cutoff of now minus 604800000 ms (7 × 86400000) and removes only rows with
        // measure_uploaded != 0, so measures not yet uploaded are kept whatever their age.
        database.execSql("CREATE UNIQUE INDEX IF NOT EXISTS i_core_app_data_usage ON core_app_data_usage(package, bytes_date)");
        // purge uploaded measures older than seven days
        LogUtils2.logDebug(this, "__createSystemTablesIfNeed",
                " Deleted " + database.deleteRows("core_app_data_usage", "bytes_date < ? AND measure_uploaded != ? ",
                new String[]{String.valueOf(System.currentTimeMillis() - 604800000L), "0"})
                + " rows(s) from core_app_data_usage");
        //----------------------------------------------------------------------
        //--[ core_pending_ping_uploads] : device pings pending upload ---------
        //----------------------------------------------------------------------
        database.execSql("CREATE TABLE IF NOT EXISTS core_pending_ping_uploads (" +
                "\t\t\t\t\t\t   ping_id\t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT," +
                "\t\t\t \tping_uploaded\t\t\t\tSMALLINT \t\tDEFAULT 0 NOT NULL,        " +
                "\t\tuser_code         \t\t\tCHAR(20) \t\t\t\t  NOT NULL,         " +
                "\tdevice_time \t\t\t\tDATETIME  \t\tDEFAULT CURRENT_TIMESTAMP, " +
                "\t\tdevice_battery\t\t\t\tINTEGER\t\t\tDEFAULT 0 NOT NULL," +
                "\t\t\t\tdevice_gps\t\t\t\t\tINTEGER \t\tDEFAULT 0 NOT NULL," +
                "\t\t\t\tdevice_lat \t\t\t\t\tDECIMAL(14,10) \tDEFAULT 0.00 NOT NULL, " +
                "\t\t\tdevice_lng\t\t\t\t\tDECIMAL(14,10) \tDEFAULT 0.00 NOT NULL, " +
                "\t\t   device_activity\t\t\t\tSMALLINT\t\tDEFAULT 0 NOT NULL," +
                "\t\t\t   device_network\t\t\t\tSMALLINT\t\tDEFAULT 0 NOT NULL" +
                "\t\t\t)");
        // Because device_time is unique, two pings with the same device_time value cannot both be
        // stored. As with data usage, the purge below removes only rows already marked uploaded
        // and older than the seven-day cutoff.
        database.execSql("CREATE UNIQUE INDEX IF NOT EXISTS i_core_pending_ping_uploads ON core_pending_ping_uploads(device_time)");
        // purge uploaded pings older than seven days
        LogUtils2.logDebug(this, "__createSystemTablesIfNeed",
                " Deleted " + database.deleteRows("core_pending_ping_uploads", "device_time < ? AND ping_uploaded != ? ",
                new String[]{String.valueOf(System.currentTimeMillis() - 604800000L), "0"})
                + " rows(s) from core_pending_ping_uploads");
        //----------------------------------------------------------------------
        //--[ core_vehicle_obd_telemetry] : vehicle obd measures ---------------
        //----------------------------------------------------------------------
        database.execSql("CREATE TABLE IF NOT EXISTS core_vehicle_obd_telemetry(" +
                "\t\t\t\t\t\t   measure_id\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT," +
                "\t\t\t\tmeasure_time \t\t\t\tDATETIME  \t\tDEFAULT CURRENT_TIMESTAMP, " +
                "\t \tmeasure_uploaded\t\t\tSMALLINT \t\tDEFAULT 0 NOT NULL,        " +
                "\t\tuser_code         \t\t\tCHAR(20) \t\t\t\t  NOT NULL,          " +
                "\tvehicle_vin\t\t\t\t\tCHAR(20), \t\t\t\t\t\t\t\t\t " +
                "\tvehicle_speed\t\t\t\tSMALLINT \t\tDEFAULT 0 NOT NULL," +
                "\t\t\t\tvehicle_rpm         \t\tINTEGER \t\tDEFAULT 0 NOT NULL," +
                "\t\t\t\tvehicle_maf \t\t\t\tDECIMAL(6,2)\tDEFAULT 0 NOT NULL," +
                "\t\t\t\tvehicle_throttle\t\t\tDECIMAL(6,2)\tDEFAULT 0 NOT NULL," +
                "\t\t\t\tvehicle_fuel_level\t\t\tDECIMAL(6,2)\tDEFAULT 0 NOT NULL," +
                "\t\t\t\tvehicle_fuel_rate\t\t\tDECIMAL(6,2)\tDEFAULT 0 NOT NULL," +
                "\t\t\t\tvehicle_fuel_type\t\t\tINTEGER\t\t\tDEFAULT 0 NOT NULL" +
                "\t\t\t)");
        // vehicle_vin is the only column checked, so all three late columns are added together to
        // a table that lacks it. A table that already has vehicle_vin is assumed to have the other
        // two as well.
        if (!database.hasColumn("core_vehicle_obd_telemetry", "vehicle_vin")) {
            database.execSql("ALTER TABLE core_vehicle_obd_telemetry ADD vehicle_vin CHAR(20) DEFAULT 0 NOT NULL");
            database.execSql("ALTER TABLE core_vehicle_obd_telemetry ADD vehicle_fuel_rate DECIMAL(6,2) DEFAULT 0 NOT NULL");
            database.execSql("ALTER TABLE core_vehicle_obd_telemetry ADD vehicle_fuel_type DEFAULT 0 NOT NULL");
        }
        // At most one telemetry row can exist per measure_time value. The following purge keeps
        // rows not yet uploaded, whatever their age, and deletes uploaded rows past the seven-day
        // cutoff.
        database.execSql("CREATE UNIQUE INDEX IF NOT EXISTS i_core_vehicle_obd_telemetry ON core_vehicle_obd_telemetry(measure_time)");
        // purge uploaded measures older than seven days
        LogUtils2.logDebug(this, "__createSystemTablesIfNeed",
                " Deleted " + database.deleteRows("core_vehicle_obd_telemetry", "measure_time < ? AND measure_uploaded != ? ",
                new String[]{String.valueOf(System.currentTimeMillis() - 604800000L), "0"})
                + " rows(s) from core_vehicle_obd_telemetry");
        //----------------------------------------------------------------------
        //--[ core_serial_display] : serial display settings -------------------
        database.execSql("CREATE TABLE IF NOT EXISTS core_serial_display (" +
                "\t\t\t\t   serial_port\t\t\t\t\tCHAR(25) NOT NULL PRIMARY KEY," +
                "\t   serial_baudrate\t\t\t\tINTEGER  NOT NULL," +
                "\t\t\t\t   serial_bit_parity\t\t\tDEFAULT 0 NOT NULL" +
                "\t\t\t\t)");
    }
    //---------------------------------------------------------------------------
    // create private tables wic_*
    //---------------------------------------------------------------------------
    public void createWicTables(int coreVersion) {
        // coreVersion is the structure version the caller expects. It is compared with the version
        // stored in wic_version to decide whether the cache tables and wic_user_geoposition are
        // discarded before the tables are recreated.
        int structureVersion;
        Cursor cursor;
        //----------------------------------------------------------------------
        LogUtils2.logDebug(this, "__createSystemTablesIfNeed", "Checking database structure");
        //----------------------------------------------------------------------
        // check structure update
        //----------------------------------------------------------------------
        database.execSql("CREATE TABLE IF NOT EXISTS wic_version(version integer NOT NULL)");
        //----------------------------------------------------------------------
        cursor = null;
        // The first row read is taken as the stored version, and any further rows in wic_version
        // are ignored. The table is created just above, so the SELECT always finds it.
        try {
            cursor = database.rawQuery("SELECT version FROM wic_version");
            if(cursor.moveToNext()) {
                structureVersion = cursor.getInt(cursor.getColumnIndex("version"));
                // Only an older stored version triggers the reset. For example, stored 3 with
                // coreVersion 4 drops the tables and writes 4. Stored 4 or 5 with coreVersion 4
                // leaves everything as is, so the stored version is never lowered.
                if(structureVersion < coreVersion) {
                    if (database.hasTable("wic_user_geoposition")) {
                        // wic_user_geoposition is also dropped unconditionally further down in
                        // this method, so this branch mainly adds the log entry that names the
                        // stored version.
                        database.execSql("DROP TABLE wic_user_geoposition ");
                        LogUtils2.logDebug("D", "createUserMainTables", " Dropped table wic_user_geoposition because  version [" + cursor.getInt(cursor.getColumnIndex("version")) + "] from  wic_version < " + coreVersion );
                    }
                    // Both cache tables are recreated empty further down with their current column
                    // layout. Dropping them here clears cached data and any older shape, and
                    // leaves later code with usable tables.
                    if (database.hasTable("wic_soap_get_cache")) {
                        database.execSql("DROP TABLE wic_soap_get_cache");
                    }
                    if (database.hasTable("wic_soap_set_cache")) {
                        database.execSql("DROP TABLE wic_soap_set_cache");
                    }
                    // coreVersion is an int, so concatenating it into the statement yields a plain
                    // numeric literal. The single stored row is overwritten, not appended.
                    database.execSql("UPDATE wic_version SET version = " + coreVersion);
                }
            }
            else {
                // No stored row means there is no earlier version to compare with. The version is
                // recorded and nothing is dropped, and the CREATE statements below do the rest.
                database.execSql("INSERT INTO wic_version VALUES (" + coreVersion + ")");
            }
        }
        finally {
            // The finally block closes the cursor even when a DROP or the UPDATE throws, and the
            // exception still propagates to the caller.
            if(cursor != null) {
              cursor.close();
            }
        }
        //----------------------------------------------------------------------
        //--[ wic_logs] : application logs -------------------------------------- 
        database.execSql("CREATE TABLE IF NOT EXISTS wic_logs (" +
                "log_id      integer  PRIMARY KEY, " +
                "log_app     char(4)  NOT NULL, " +
                "log_type    char(1)  NOT NULL, " +
                "log_date    long     NOT NULL, " +
                "log_class   char(20) NOT NULL, " +
                "log_method  char(20) NOT NULL, " +
                "log_message text     NOT NULL" +
                "  )");
        //----------------------------------------------------------------------
        //--[ delete old tables ] ----------------------------------------------
        //----------------------------------------------------------------------
        if (database.hasTable("wic_soap_cache")) {
            // The obsolete wic_soap_cache table is removed whenever it is present, independent of
            // the version check above.
            database.execSql("DROP TABLE wic_soap_cache");
        }
        //----------------------------------------------------------------------
        //--[ wic_soap_get_cache] : http cache table -----------------------------
        database.execSql("CREATE TABLE IF NOT EXISTS wic_soap_get_cache (" +
                "http_id       integer  PRIMARY KEY, " +
                "http_md5      char(32) NOT NULL,    " +
                "http_time_set long     NOT NULL,    " +
                "http_time_get long     NOT NULL,    " +
                "http_size     integer  NOT NULL,    " +
                "http_data     blob                  " +
                ")");
        // An index named i_wic_soap_cache is removed if it is present. After that, only the
        // i_wic_soap_get_cache indexes created below serve the cache table.
        if (database.hasIndex("i_wic_soap_cache")) {
            database.execSql("DROP INDEX i_wic_soap_cache");
        }
        // The unique http_md5 index keeps one cache entry per key hash. The time index on
        // http_time_get serves purgeSoapCache, which orders by that column to delete the least
        // recently read entries first.
        database.execSql("CREATE UNIQUE INDEX IF NOT EXISTS i_wic_soap_get_cache ON wic_soap_get_cache(http_md5)");
        database.execSql("CREATE INDEX IF NOT EXISTS i_wic_soap_get_cache_time ON wic_soap_get_cache(http_time_get)");
        //----------------------------------------------------------------------
        //--[ wic_soap_set_cache] : http failed set ------------------------------
        // each record represents a soap update that should be resent when connected
        //----------------------------------------------------------------------
        database.execSql("CREATE TABLE IF NOT EXISTS wic_soap_set_cache (" +
                "http_md5   char(32) NOT NULL, " +
        		"http_host  char(32) NOT NULL, " +    
        		"http_user  char(20) NOT NULL, " +
        		"http_time  long     NOT NULL, " +
        		"http_data  text     NOT NULL, " +
        		"http_count int\t\t NOT NULL, " +
        		"http_cause text)"); 
        // Indexed on http_time so queued requests can be read in time order. There is no unique
        // key, so the same http_md5 may appear in several queued rows.
        database.execSql("CREATE INDEX IF NOT EXISTS i_wic_soap_set_cache ON wic_soap_set_cache(http_time)");

        //----------------------------------------------------------------------
        //--[ wic_user_favorites] : favorite reports ---------------------------
        database.execSql("CREATE TABLE IF NOT EXISTS wic_user_favorites (" +
                "user_code  char(20) NOT NULL, " +
                "dbms_code  char(20) NOT NULL, " +
                "jrep_code  char(20) NOT NULL, " +
                "jrep_name  char(80) NOT NULL, " +
                "last_date  long     NOT NULL, " +
                "exec_count integer  NOT NULL" +
                ") ");
        // One favorite row per user, dbms and report code. Inserting the same triple again
        // violates this index.
        database.execSql("CREATE UNIQUE INDEX IF NOT EXISTS i_wic_user_favorites ON wic_user_favorites(" +
                        "user_code, " +
                        "dbms_code, " +
                        "jrep_code" +
                        ")");

        // core base changed
        database.execSql("DROP TABLE IF EXISTS wic_sms_taks");
        // These DROP IF EXISTS statements run on every call. Once the tables are gone they do
        // nothing, so repeating createWicTables has no extra effect.
        database.execSql("DROP TABLE IF EXISTS wic_server_messages");
        database.execSql("DROP TABLE IF EXISTS wic_server_responses");
        database.execSql("DROP TABLE IF EXISTS wic_server_responses_b");
        database.execSql("DROP TABLE IF EXISTS wic_user_geotrack_id");
        database.execSql("DROP TABLE IF EXISTS wic_user_geoposition");

        //----------------------------------------------------------------------
        //--[ wic_user_chat] : local chat to phone 
        //----------------------------------------------------------------------
        //--[ hotfix : if no device_uuid then drop old chat table]-------------
        if (database.hasTable("wic_user_chat")) {
            // An existing chat table without device_uuid is dropped together with its messages, so
            // the CREATE below can rebuild it with that column. A table that already has
            // device_uuid is kept untouched.
            if (!database.hasColumn("wic_user_chat", "device_uuid")) {
                database.execSql("DROP TABLE IF EXISTS wic_user_chat");
            }
        }
        //----------------------------------------------------------------------
        database.execSql("CREATE TABLE IF NOT EXISTS wic_user_chat (" +
                "chat_id     \t\tinteger  \t\tPRIMARY KEY, " +
                "chat_from  \t\tchar(36)\t\tNOT NULL, " +  
                "\tchat_to  \t\t\tchar(36) \t\tNOT NULL, " +
                "\tchat_msg    \t\tchar(512), " +
                "\t\t\t\t  " +
                "\tchat_time   \t\tlong  \t\t\tNOT NULL, " +
                "\tchat_status   \t\tinteger  \t\tDEFAULT 0, " +
                "\tuser_latitude \t\tDECIMAL(14,10) \tDEFAULT 0.00 not null, " +
                "user_longitude \tDECIMAL(14,10) \tDEFAULT 0.00 not null, " +
                "device_uuid   \t\tchar(36) " +
                ")");
        // Rejects a second message between the same chat_from and chat_to at the same chat_time
        // value.
        database.execSql("CREATE UNIQUE INDEX IF NOT EXISTS i_wic_user_chat ON wic_user_chat(" +
                "chat_from, " +
                "chat_to, " +
                "chat_time" +
                ")");

    }
    //---------------------------------------------------------------------------
    // create wic_sync... tables
    //---------------------------------------------------------------------------
    public final void createSyncTables() {
        //----------------------------------------------------------------------
        // check structure changes
        //----------------------------------------------------------------------
        dropTableIfHasColumn("wic_sync_table_stamps", "table_upload_delay");
        // Each check drops the whole table and its stored stamps, and the CREATE below rebuilds it
        // empty in the current layout. A table holding an obsolete column is dropped, and so is
        // one missing a required column, so both kinds of older shape are caught.
        dropTableIfHasColumn("wic_sync_table_stamps", "table_column_upload_datetime");
        // A stamps table without crontab_schedule could not accept the INSERT OR REPLACE in
        // updateSyncTables, which names that column, so such a table is rebuilt too.
        dropTableIfLacksColumn("wic_sync_table_stamps", "crontab_schedule");
        //----------------------------------------------------------------------
        //--[ wic_sync_table_stamps] : timestamps of synchronized tables ----- 
        database.execSql("CREATE TABLE IF NOT EXISTS wic_sync_table_stamps (" +
                "table_dbms        \t\t\t\tCHAR(40) NOT NULL, " +
                "local_dbms        \t\t\t\tCHAR(20), " +
                "table_order     \t\t\t\tINTEGER  NOT NULL, " +
                "table_name      \t\t\t\tCHAR(40) NOT NULL, " +
                // eventual upload table group
                "table_group      \t\t\t\tCHAR(10), " +
                // eventual upload mode
                "table_mode      \t\t\t\tCHAR(1)  NOT NULL, " +
                "table_query_limit  \t\t\tSMALLINT NOT NULL, " +
                "table_column_pk  \t\t\t\tCHAR(40), " +
                "local_column_pk        \t\tCHAR(40), " +
                "table_column_lastmodified  \tCHAR(40), " +
                "table_column_upload_sort   \tCHAR(40), " +

                "table_condition_download\t\tVARCHAR, " +
                "table_condition_upload \t\tVARCHAR, " +
                "table_condition_delete \t\tVARCHAR, " +

                "crontab_schedule  \t\t\t\tCHAR(80), " +
                "crontab_delay  \t\t\t\tSMALLINT, " +

                "sync_date       \t\t\t\tLONG DEFAULT 0 NOT NULL, " +
                "sync_rows       \t\t\t\tINTEGER DEFAULT 0 NOT NULL, " +
                "sync_error\t\t \t\t\t\tLONGVARCHAR)");
        //----------------------------------------------------------------------
        database.execSql("CREATE UNIQUE INDEX IF NOT EXISTS i_wic_sync_table_stamps ON wic_sync_table_stamps(table_name)");
        //----------------------------------------------------------------------
        // remove tables
        dropTableIfExists("wic_sync_table_labels");
        //----------------------------------------------------------------------
        //--[ wic_sync_table_metadata] : meta data for synchronized tables ------ 
        //----------------------------------------------------------------------
        //check struct changes
        dropTableIfLacksColumn("wic_sync_table_metadata", "qrycond");
        // The metadata table follows the same pattern. The INSERT in updateLocalTableMetadata
        // names both qrycond and colcase, so a table missing either one is dropped and recreated
        // empty.
        dropTableIfLacksColumn("wic_sync_table_metadata", "colcase");
        //create objects 
        database.execSql("CREATE TABLE IF NOT EXISTS wic_sync_table_metadata (" +
                "tabname   CHAR(30) NOT NULL, " +
                "colname   CHAR(30) NOT NULL, " +
                "collabel  CHAR(40), " +
                "colindex  INTEGER  NOT NULL,  " +  
                "sqltype   INTEGER  NOT NULL,  " +  
                "typename  CHAR(20) NOT NULL,  " +                 
                "colnull   INTEGER  NOT NULL,  " +
                "colsize   INTEGER  NOT NULL,  " +
                "colscale  INTEGER  NOT NULL,  " +
                "colformat CHAR(20),  " +
                "colcase   INTEGER  NOT NULL,  " +
                "tabdest   CHAR(30),   " + 
                "coldest   CHAR(30),   " +              
                "auxdest   CHAR(30),   " +
                "qrycond   VARCHAR(255))");
        //----------------------------------------------------------------------
        database.execSql("CREATE UNIQUE INDEX IF NOT EXISTS i_wic_sync_table_metadata ON wic_sync_table_metadata(" +
                        "tabname, " +
                        "colname" +
                        ")"); 
        //----------------------------------------------------------------------
        // remove metadata for sync_date column (added again below)
        database.execSql("DELETE FROM wic_sync_table_metadata WHERE tabname = 'wic_sync_table_stamps' AND colname = 'sync_date'");
        //----------------------------------------------------------------------
        //--[ add sync_date entry ]  ---- ---------------------------------------
        //----------------------------------------------------------------------
        ContentValues vars = new ContentValues();
        // Inserted through ContentValues, not SQL. collabel, colformat, tabdest, coldest, auxdest
        // and qrycond are left out and stay NULL, which their definitions allow. The delete just
        // above keeps the unique (tabname, colname) index from rejecting this row on repeated
        // calls.
        vars.put("tabname"		, "wic_sync_table_stamps");
        vars.put("colname"		, "sync_date");
        // A colindex of -1 lies outside the 1-based positions that updateLocalTableMetadata
        // writes, so this synthetic entry is told apart from real column positions.
        vars.put("colindex"	    , -1);
        vars.put("sqltype"		, 93); // java.sql.Types.TIMESTAMP
        vars.put("typename"	    , "timestamp");
        // The boolean false is stored as 0, matching the integer codes that
        // updateLocalTableMetadata writes into colnull.
        vars.put("colnull"		, false);
        vars.put("colsize"		, 12);
        vars.put("colscale"		, 0);
        vars.put("colcase"		, 0);
        //----------------------------------------------------------------------
        database.insertRow("wic_sync_table_metadata", vars);
        //----------------------------------------------------------------------
        //--[ wic_sync_table_forekeys] : foreign keys of synchronized tables ----
        //----------------------------------------------------------------------
        database.execSql("CREATE TABLE IF NOT EXISTS wic_sync_table_forekeys (" +
                "tabname   CHAR(30) NOT NULL, " +
                "fk_name   VARCHAR  NOT NULL, " +
                "fk_table  VARCHAR  NOT NULL, " +
                "fk_cols   VARCHAR  NOT NULL, " +
                "pk_name   VARCHAR  NOT NULL, " +
                "pk_table  VARCHAR  NOT NULL, " +
                "pk_cols   VARCHAR  NOT NULL " +
                ")");
        //----------------------------------------------------------------------
        database.execSql("CREATE UNIQUE INDEX IF NOT EXISTS i_wic_sync_table_forekeys ON wic_sync_table_forekeys(" +
                "tabname, " +
                "fk_name" +
                ")");
        //----------------------------------------------------------------------
        //--[ wic_sync_table_dbchecks] : check constraints of synchronized tables -----
        //----------------------------------------------------------------------
        database.execSql("CREATE TABLE IF NOT EXISTS wic_sync_table_dbchecks (" +
                "tabname   CHAR(30) NOT NULL, " +
                "name      CHAR(30) NOT NULL, " +
                "o_text    VARCHAR  NOT NULL, " +
                "j_text    VARCHAR  NOT NULL, " +
                "has_nulls BOOLEAN  NOT NULL" +
                "  )");
        //----------------------------------------------------------------------
        database.execSql("CREATE UNIQUE INDEX IF NOT EXISTS i_wic_sync_table_dbchecks ON wic_sync_table_dbchecks(" +
                "tabname, " +
                "name" +
                ")");
        //----------------------------------------------------------------------
        //--[ wic_sync_table_qchoices] : query choices for wic_sync_table_metadata --
        //----------------------------------------------------------------------
        database.execSql("CREATE TABLE IF NOT EXISTS wic_sync_table_qchoices (" +
                "tabname   CHAR(30) NOT NULL, " +
                "colname   CHAR(30) NOT NULL, " +
                "seqno     SMALLINT NOT NULL, " +
                "multiple  BOOLEAN NOT NULL, " +
                "key       CHAR(20) NOT NULL, " +
                "label     CHAR(40) " +
                ")");
        //----------------------------------------------------------------------
        database.execSql("CREATE UNIQUE INDEX IF NOT EXISTS i_wic_sync_table_qchoices ON wic_sync_table_qchoices(" +
                "tabname, " +
                "colname, " +
                "seqno" +
                ")");
    }
    //--------------------------------------------------------------------------
    // purge cache
    //--------------------------------------------------------------------------
    public void purgeSoapCache() {
        // Trims wic_soap_get_cache to at most maxCacheRows entries by deleting the least recently
        // read ones. Nothing happens while the table is at or below the limit.
        Cursor cursor = null;
        int rows;
        //--------------------------------------------------------------------
        try {
            //----------------------------------------------------------------
            // limit main cache  
            //----------------------------------------------------------------
            rows = database.getRowCount("wic_soap_get_cache") - maxCacheRows;
            // rows is the surplus over maxCacheRows. For example, 620 stored rows give 620 - 500 =
            // 120 rows to delete, while 500 or fewer give zero or less and the method returns
            // before opening any cursor.
            if(rows > 0) {
                LogUtils2.log("D", this, "__purgeInternalTables", "Deleting "+ rows +" row(s) from wic_soap_get_cache");
            }
            else {
                // The early return still runs the finally block, where cursor is null and nothing
                // is closed.
                return;
            }
            //----------------------------------------------------------------
            // oldest accessed entries first
            cursor = database.rawQuery("SELECT http_id FROM wic_soap_get_cache ORDER BY http_time_get");
            // moveToNext is evaluated first, then rows is compared and decremented, so the loop
            // handles at most the surplus. With rows = 120 it deletes the 120 rows with the
            // smallest http_time_get and stops. Each DELETE is its own statement, so a failure
            // part way through keeps the deletions made before it.
            while(cursor.moveToNext() && rows-- > 0) {
                // The id read from the cursor is passed as a string together with the BIGINT type
                // code, and execWithParams binds it to the placeholder.
                database.execWithParams(
                        "DELETE FROM wic_soap_get_cache WHERE http_id = ?",
                        new int[]{Types.BIGINT},
                        new String[]{"" + cursor.getLong(0)}
                        );
            }
            // Closing here on the normal path and checking isClosed in finally avoids a second
            // close, while the cursor is still closed when an exception interrupts the loop.
            cursor.close();
        }
        //--------------------------------------------------------------------
        catch(SQLException e) {
            // Only android.database.SQLException is caught and logged. Any other runtime exception
            // propagates, although the finally block still closes the cursor.
            LogUtils2.log("E", this, "__purgeInternalTables", "Error ing puge internal tables", e);
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
    //---------------------------------------------------------------------------
    // private utils 
    //---------------------------------------------------------------------------
    private static int maxCacheRows = 500;


    /**
     * Stores the sync rules received from the server and drops the local
     * tables (and rules) that are no longer received.
     */
    public final void updateSyncTables(ProgressListener pListener, ExtendedResultSet table) throws java.sql.SQLException {
        // Runs in two phases that share pListener. The first phase upserts one stamp row per
        // server row and collects its lowercased name. The second drops each local table whose
        // stamp name is not in that list, then deletes those stamps. Settings come from the server
        // row, while local_dbms, local_column_pk and the sync counters are carried over from the
        // stored stamp.
        int row;
        //----------------------------------------------------------------------
        ArrayList tableNames = null;
        //----------------------------------------------------------------------
        pListener.setMax(table.getRowCount());
        //----------------------------------------------------------------------
        int rows = database.getRowCount("wic_sync_table_stamps");
        //----------------------------------------------------------------------
        if (DatabaseManager.isDebugEnabled()) {
            // The log message is built only when debug is enabled, so both row counts are
            // concatenated only in that case.
            LogUtils2.logDebug(this, "updateSyncTablesMetadata", "Updating " 
                    + table.getRowCount() + " server rule(s) into " + rows + " existing rules");
        }
        //----------------------------------------------------------------------
        tableNames = new ArrayList();
        //----------------------------------------------------------------------
        String localDbms = null;
        // localDbms and pk are reset for every server row below, so values read for one table
        // never carry over into a table that has no stored stamp.
        String pk = null;
        //----------------------------------------------------------------------
        while(table.next()) {
            String tabName = table.getString("table_name").toLowerCase(Locale.US);
            //------------------------------------------------------------------
            pListener.setProgress(table.getRow());
            pListener.showStatus("Wait", "Processing table \n" + tabName);
            //------------------------------------------------------------------
            tableNames.add(tabName);
            //------------------------------------------------------------------
            // read local stamps
            //------------------------------------------------------------------
            Cursor cursor = database.rawQuery(
                    "SELECT local_dbms, local_column_pk, sync_date, sync_rows, sync_error\n" +
                    "  FROM wic_sync_table_stamps\n WHERE table_name = "
                    + DatabaseUtils.sqlEscapeString(tabName)
                    );
            //------------------------------------------------------------------
            long syncDate = 0;
            int syncRows = 0;
            String syncError = null;
            localDbms = null;
            pk = null;
            // When a stamp exists, its local columns and sync counters are kept for the
            // replacement row. A table with no stamp starts with sync_date 0, sync_rows 0 and null
            // strings, the same values the column defaults would give.
            if(cursor.moveToNext()) {
                localDbms = cursor.getString(0);
                pk        = cursor.getString(1);

                // sync_date stays 0 for a table that has never synced. getSyncDate then returns 0
                // for it, not the -1 it uses for a missing stamp.
                syncDate  = cursor.getLong(2);
                syncRows  = cursor.getInt(3);

                // These reads must happen before the INSERT OR REPLACE below. The unique index on
                // table_name makes SQLite delete the old row and insert a new one, so any value
                // not supplied from these variables would be lost and fall back to the column
                // default.
                syncError = cursor.getString(4);
            }
            //------------------------------------------------------------------------
            cursor.close();
            //--------------------------------------------------------------------
            database.execWithParams(
                    "INSERT OR REPLACE INTO wic_sync_table_stamps("
                    + "\ntable_dbms, "
                    + "local_dbms,  "
                    + "table_order, "
                    + "table_name, "
                    + "table_group, "
                    + "table_mode, "
                    + "table_query_limit, "
                    + "table_column_pk, "
                    + "local_column_pk, "
                    + "table_column_lastmodified, "
                    + "table_column_upload_sort, "
                    + "table_condition_download, "
                    + "table_condition_upload, "
                    + "table_condition_delete, "
                    + "crontab_schedule, "
                    + "crontab_delay, "
                    + "sync_date, "
                    + "sync_rows, "
                    + "sync_error"                     
                    + "\n) VALUES"
                    + "\n(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new int[] {
                            Types.CHAR, //table_dbms
                            Types.CHAR, //local_dbms
                            Types.INTEGER, //table_order
                            Types.CHAR, //table_name
                            Types.CHAR, //table_group
                            Types.CHAR, //table_mode
                            Types.INTEGER, //table_query_limit
                            Types.CHAR, //table_column_pk
                            Types.CHAR, //local_column_pk
                            Types.CHAR, //table_column_lastmodified
                            Types.CHAR, //table_column_upload_sort
                            Types.CHAR, //table_condition_download
                            Types.CHAR, //table_condition_upload
                            Types.CHAR, //table_condition_delete
                            Types.CHAR, //crontab_schedule
                            Types.INTEGER, //crontab_delay
                            Types.BIGINT, //sync_date
                            Types.INTEGER, //sync_rows
                            Types.CHAR, //sync_error
                    },
                    new Object[] {
                            //table_dbms
                            table.getString("table_dbms").toLowerCase(Locale.US), 
                            localDbms, // local_dbms
                            table.getInt("table_order"), //table_order
                            tabName, //table_name
                            table.getString("table_group"), //table_group
                            table.getString("table_mode"), //table_mode
                            table.getInt("table_query_limit"), //table_query_limit
                            toLowerOrNull(table.getString("table_column_pk")), //table_column_pk
                            pk, //local_column_pk
                            toLowerOrNull(table.getString("table_column_lastmodified")), //table_column_lastmodified
                            toLowerOrNull(table.getString("table_column_upload_sort")), //table_column_upload_sort
                            table.getString("table_condition_download"), //table_condition_download
                            table.getString("table_condition_upload"), //table_condition_upload
                            table.getString("table_condition_delete"), //table_condition_delete
                            table.getString("crontab_schedule"), //crontab_schedule
                            table.getInt("crontab_delay"), //crontab_delay
                            syncDate, //sync_date
                            syncRows, //sync_rows
                            syncError, //sync_error

                    }
                    );
        }
        //----------------------------------------------------------------------
        // delete all sync rules not received from server
        //----------------------------------------------------------------------
        StringBuilder sb = new StringBuilder();
        //----------------------------------------------------------------------
        for (int i = 0; i < tableNames.size(); i++) {
            // The separator goes before every element except the first, so no trailing comma is
            // produced.
            if (i > 0) {
                sb.append(",");
            }
            // sqlEscapeString wraps each name in single quotes and doubles any quote inside it.
            // For example, the names orders and o'x build the list 'orders','o''x', which can be
            // inlined directly into the NOT IN clauses below.
            sb.append(DatabaseUtils.sqlEscapeString((String) tableNames.get(i)));
        }
        //----------------------------------------------------------------------
        if (DatabaseManager.isDebugEnabled()) {
            // When the server sent no rows, the list is empty and the clauses become NOT IN (),
            // which SQLite evaluates as true for every row. Every stamped table is then dropped
            // and every stamp deleted.
            LogUtils2.logDebug(this, "updateSyncTablesMetadata", "Dropping tables and cleaning sync rules on unused tables '" + sb.toString() + "'");
        }
        //----------------------------------------------------------------------
        Cursor cursor = database.rawQuery(
                "SELECT table_name FROM wic_sync_table_stamps"
                + " WHERE table_name NOT IN (" + sb.toString() + ")");
        //----------------------------------------------------------------------
        pListener.setMax(cursor.getCount());
        // Progress now counts the tables to drop, so the maximum is reset to the number of
        // obsolete stamp rows found.
        pListener.showStatus("Wait", "Checking tables to drop");
        //----------------------------------------------------------------------
        row = 0;
        //----------------------------------------------------------------------
        while(cursor.moveToNext()) {
            // The stored name goes through quoteIdentifier before the DROP, so names containing
            // spaces, quotes or reserved words form a valid statement.
            String tabName = cursor.getString(0);
            //------------------------------------------------------------------
            pListener.setProgress(++row);
            pListener.showStatus("Wait", "Dropping table \n" + tabName);
            //------------------------------------------------------------------
            try {
                database.execSql("DROP TABLE "+ quoteIdentifier(tabName));
            }
            catch (Exception ex) {
                // A failed drop, for example when the stamped table was never created locally, is
                // logged and the loop moves on to the next name. The stamp for that table is still
                // removed by the final DELETE.
                LogUtils2.log("E", this, "updateSyncTablesMetadata", "Unable to drop '" + tabName +"'", ex);
            }
        }
        //----------------------------------------------------------------------
        cursor.close();
        //----------------------------------------------------------------------
        pListener.setProgress(0);
        // This runs after the drop loop, because the SELECT above needs the obsolete stamp rows in
        // order to find the tables. Deleting the stamps first would leave nothing to drop.
        pListener.showStatus("Wait", "Deleting missed table stamps");
        //----------------------------------------------------------------------
        // drop missed 
        //----------------------------------------------------------------------
        database.execSql("DELETE FROM wic_sync_table_stamps WHERE table_name NOT IN (" + sb.toString() + ")");
    }
    //--------------------------------------------------------------------------
    public final int updateLocalTableMetadata(String tabName, SoapSqlca sqlca, ColumnMetadata meta) {
        // Replaces everything stored about tabName with the given column metadata, the table
        // checks and the foreign keys from sqlca, then returns the number of columns written.
        String colName, colLabel, typeName, colFormat, tabDest, colDest, auxDest, qryCond;
        int  colType, colSize, colScale, treatNull, colCase, count;
        //----------------------------------------------------------------------
        // tablas 
        //----------------------------------------------------------------------
        if (DatabaseManager.isDebugEnabled()) {
            LogUtils2.log("W", this, "updateLocalTableMetadata", "Updating table '" + tabName + "' metadata");
        }
        //----------------------------------------------------------------------
        database.deleteRows("wic_sync_table_forekeys", "tabname = ?", new String[]{tabName});
        // All four per-table stores are cleared first, so a repeated call rewrites the rows
        // instead of adding duplicates. Without this step the unique indexes on (tabname,
        // colname), (tabname, name), (tabname, fk_name) and (tabname, colname, seqno) would reject
        // the second insert. tabName is used exactly as given, without lowercasing.
        database.deleteRows("wic_sync_table_metadata", "tabname = ?", new String[]{tabName});
        database.deleteRows("wic_sync_table_dbchecks", "tabname = ?", new String[]{tabName});
        database.deleteRows("wic_sync_table_qchoices", "tabname = ?", new String[]{tabName});
        //----------------------------------------------------------------------
        //--[ recorrer los metadatos recibidos ]--------------------------------
        //----------------------------------------------------------------------
        count = meta.getColumnCount();
        //----------------------------------------------------------------------
        for(int col=1; col<=count; col++) {
            //------------------------------------------------------------------
            colName  = meta.getColumnName(col);
            // Columns are read 1-based and col itself is stored as colindex, so three columns get
            // colindex 1, 2 and 3. With a count of 0 the loop never runs, and only foreign keys
            // are written. Two columns with the same name would conflict on the (tabname, colname)
            // index.
            colLabel = meta.getColumnLabel(col);
            colType  = meta.getColumnType(col);
            typeName = meta.getColumnTypeName(col);
            // colsize is taken from getDisplayWidth, so the stored size is the display width the
            // metadata reports, not a precision value.
            colSize  = meta.getDisplayWidth(col);
            colScale = meta.getScale(col);
            // isNullable returns an int code, which is stored unchanged in colnull.
            treatNull= meta.isNullable(col);
            colFormat = meta.getAttrFormat(col);
            colCase  = meta.getAttrCase(col);
            tabDest  = meta.getTabDest(col);
            colDest  = meta.getColDest(col);
            auxDest  = meta.getAuxDest(col);
            qryCond    = meta.getQueryCond(col);
            //------------------------------------------------------------------
            database.execWithParams(
                    "INSERT INTO wic_sync_table_metadata"
                    + "\n(tabname, colname, collabel, colindex, sqltype, typename, colnull, colsize, colscale, colformat, colcase, tabdest, coldest, auxdest, qrycond)"
                    + "\nVALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", 
                    new int[] {
                            Types.CHAR,  // tabname
                            Types.CHAR,  // colname
                            Types.CHAR,  // collabel
                            Types.INTEGER,   // colindex
                            Types.INTEGER,   // sqltype
                            Types.CHAR,   // typename
                            Types.INTEGER,   // colnull
                            Types.INTEGER,   // colsize
                            Types.INTEGER,   // colscale
                            Types.CHAR,  // colformat
                            Types.INTEGER,   // colcase
                            Types.CHAR,   // tabdest
                            Types.CHAR,   // coldest
                            Types.CHAR,  // auxdest
                            Types.CHAR,   // qrycond
                    },
                    new Object[] {
                            tabName,   // tabname
                            colName,   // colname
                            colLabel,  // collabel
                            col,       // colindex
                            colType,   // sqltype
                            typeName,  // typename
                            treatNull, // colnull
                            colSize,   // colsize
                            colScale,  // colscale  
                            colFormat, // colformat
                            colCase,   // colcase
                            tabDest,   // tabdest
                            colDest,   // coldest
                            auxDest,   // auxdest
                            qryCond     // qrycond
                    }
                    ); 
            //------------------------------------------------------------------
            // dbchecks
            //------------------------------------------------------------------
            ArrayList checks = sqlca.getTableChecks(tabName);
            //------------------------------------------------------------------
            if (checks != null && col == 1) {
            	// The col == 1 guard inserts the checks once per table instead of once per column,
            	// although the list is fetched on every iteration. When there are no columns, no
            	// checks are stored at all.
            	for (Object object : checks) {
                    // Each element is cast to DbCheckRule. An element of another type throws
                    // ClassCastException and ends the update with the rows written so far still in
                    // place.
                    DbCheckRule check = (DbCheckRule) object;
                    //----------------------------------------------------------
                    database.execWithParams(
                            "INSERT INTO wic_sync_table_dbchecks"
                            + "\n(tabname, name, o_text, j_text, has_nulls)"
                            + "\nVALUES(?, ?, ?, ?, ?)",
                            new int[] {
                                    Types.CHAR, // tabname
                                    Types.CHAR, // name
                                    Types.CHAR, // o_text
                                    Types.CHAR, // j_text
                                    Types.BOOLEAN // has_nulls
                            },
                            new Object[]{
                                    tabName, // tabname
                                    check.getName(), // name
                                    check.getOText(), // o_text
                                    check.getJText(), // j_text
                                    check.hasNulls() // has_nulls
                            }
                            );
                }
            }
            //------------------------------------------------------------------
            // query_choices
            //------------------------------------------------------------------
            ArrayList choices = meta.getGroupList(col);
            //------------------------------------------------------------------
            if(choices != null) {
                // seqno restarts at 1 for each column and forms the third part of the unique key,
                // so one column's choices are stored as 1, 2, 3 and so on. Equal keys within one
                // column therefore never collide.
                int seqno = 1;
                for (Object object : choices) {
                    // Each element is cast to ChoiceItem, and an element of another type throws
                    // ClassCastException at this point.
                    ChoiceItem choice = (ChoiceItem) object;
                    //----------------------------------------------------------
                    database.execWithParams(
                            "INSERT INTO wic_sync_table_qchoices"
                            + "\n(tabname, colname, seqno, multiple, key, label)"
                            + "\nVALUES(?, ?, ?, ?, ?, ?)",
                            new int[]{
                                    Types.CHAR, // tabname
                                    Types.CHAR, // colname
                                    Types.INTEGER, // seqno
                                    Types.BOOLEAN, // multiple
                                    Types.CHAR, // key
                                    Types.CHAR // label
                            },
                            new Object[] {
                                    tabName, // tabname
                                    colName, // colname
                                    seqno, // seqno
                                    choice.isMultiple(), // multiple
                                    choice.getValue(), // key
                                    choice.getLabel() // label 

                            }
                            );
                    //----------------------------------------------------------
                    seqno++;
                }
            }
        }
        //----------------------------------------------------------------------
        // foreign keys
        //----------------------------------------------------------------------
        ArrayList keys = sqlca.getTableForeignKeys(tabName);
        //----------------------------------------------------------------------
        if(keys != null) { 
            // Foreign keys belong to the whole table, so they are written once after the column
            // loop. A null list stores none.
            for(Iterator iterator = keys.iterator(); iterator.hasNext();) {
                // Each element is cast to ForeignKeyInfo. fk_name is the second part of the unique
                // key, so a repeated fk_name within one table conflicts.
                ForeignKeyInfo key = (ForeignKeyInfo)iterator.next();
                //--------------------------------------------------------------
                database.execWithParams(
                        "INSERT INTO wic_sync_table_forekeys" +
                        "\n(tabname, fk_name, fk_table, fk_cols, pk_name, pk_table, pk_cols)" +
                        "\nVALUES(?, ?, ?, ?, ?, ?, ?)",
                        new int[]{
                                Types.CHAR, // tabname
                                Types.CHAR, // fk_name
                                Types.CHAR, // fk_table
                                Types.CHAR, // fk_cols
                                Types.CHAR, // pk_name
                                Types.CHAR, // pk_table
                                Types.CHAR, // pk_cols
                        },
                        new Object[]{
                                tabName, // tabname
                                key.getFkName(), // fk_name
                                key.getFkTable(), // fk_table
                                key.getFkCols(), // fk_cols
                                key.getPkName(), // pk_name
                                key.getPkTable(), // pk_table
                                key.getPkCols(), // pk_cols
                        }
                        );
            }
        }
        //----------------------------------------------------------------------
        return count;
    }
    //--------------------------------------------------------------------------
    public final void updateSyncTableTimestamp(String localDbms, String tableName, long mStamp, int rows, String error) {
        // Records the outcome of one table sync on its stamp row. local_column_pk is copied from
        // table_column_pk inside the SQL, so the local key marker follows the server key last
        // stored by updateSyncTables. The name is lowercased to match stored keys, and a name with
        // no stamp updates zero rows.
        if (DatabaseManager.isDebugEnabled()) {
            LogUtils2.logDebug(this, "updateSyncTableTimestamp", "local_dbms=" + localDbms + " table_name=" + tableName);
        }
        //----------------------------------------------------------------------
        database.execWithParams(
                "UPDATE wic_sync_table_stamps "
                        +
                        "SET local_dbms = ?, "
                        +
                        "local_column_pk = table_column_pk, "
                        +
                        "sync_date = ?, "
                        +
                        "sync_rows = ?, "
                        +
                        "sync_error = ? "
                        +
                        "WHERE table_name = ?",
                new int[]{
                        Types.CHAR, // local_dbms
                        Types.TIMESTAMP, // sync_date
                        Types.INTEGER, // sync_rows
                        Types.CHAR, // sync_error
                        Types.CHAR, // table_name
                },
                new Object[]{
                        localDbms, // local_dbms
                        mStamp, // sync_date
                        rows, // sync_rows
                        error, // sync_error
                        tableName.toLowerCase(Locale.US) // table_name

                }
                );
    }
    //--------------------------------------------------------------------------
    public final void dropLocalTableAndTimestamps(String tabName) {
        //----------------------------------------------------------------------
        if (DatabaseManager.isDebugEnabled()) {
            // The table name is quoted before the DROP. Only when the database is not the core one
            // are the four per-table stores that updateLocalTableMetadata fills cleared for
            // tabName, which is matched exactly as given, without lowercasing.
            LogUtils2.logDebug(this, "dropLocalTableAndTimestamps", tabName);
        }
        //----------------------------------------------------------------------
        database.execSql("DROP TABLE "+ quoteIdentifier(tabName));
        //----------------------------------------------------------------------
        if(!database.isCoreDb()) {
            //------------------------------------------------------------------
            database.deleteRows("wic_sync_table_forekeys", "tabname = ?", new String[]{tabName});
            database.deleteRows("wic_sync_table_metadata", "tabname = ?", new String[]{tabName});
            database.deleteRows("wic_sync_table_dbchecks", "tabname = ?", new String[]{tabName});
            database.deleteRows("wic_sync_table_qchoices", "tabname = ?", new String[]{tabName});
        }
    }
    // --------------------------------------------------------------------------
    public ContentValues getSyncTableStamps(String table) {
        // Returns an empty ContentValues, not null, when the table has no stamp. Otherwise it
        // returns every column of the matching row, keyed by column name, and the unique
        // table_name index allows at most one such row.
        ContentValues values = new ContentValues();
        //----------------------------------------------------------------------
        Cursor cursor = database.rawQuery("SELECT * FROM wic_sync_table_stamps WHERE table_name = " 
                + DatabaseUtils.sqlEscapeString(table.toLowerCase(Locale.US)));
        //----------------------------------------------------------------------
        if(cursor.moveToNext()) {
            DatabaseUtils.cursorRowToContentValues(cursor, values);
        }

        //----------------------------------------------------------------------
        cursor.close();
        //----------------------------------------------------------------------
        return values;
    }
    // --------------------------------------------------------------------------
    public ContentValues getTableConfig(String table) {
        // Another name for getSyncTableStamps, returning the same values.
        return getSyncTableStamps(table);
    }
    // --------------------------------------------------------------------------
    public void recordSync(ProgressListener pListener, ExtendedResultSet table) throws java.sql.SQLException {
        // Another name for updateSyncTables, with the same two-phase behavior and the same
        // SQLException propagation.
        updateSyncTables(pListener, table);
    }
    // --------------------------------------------------------------------------
    public long getLastSyncTime(String table) {
        // Another name for getSyncDate, with the same -1 result for an unknown table.
        return getSyncDate(table);
    }
    // --------------------------------------------------------------------------
    public long getSyncDate(String table) {
        // Returns -1 when no stamp row exists and 0 for a stamp that has not recorded a sync yet.
        // Any other value is the mStamp last written by updateSyncTableTimestamp.
        Cursor cursor = database.rawQuery("SELECT sync_date FROM wic_sync_table_stamps WHERE table_name = " 
                + DatabaseUtils.sqlEscapeString(table.toLowerCase(Locale.US)));
        //----------------------------------------------------------------------
        long result = -1;
        if(cursor.moveToNext()) {
            result = cursor.getLong(0);
        }
        //----------------------------------------------------------------------
        cursor.close();
        //----------------------------------------------------------------------
        return result;
    }
    //--------------------------------------------------------------------------
    public int getTableQueryLimit(String table) {
        // On the core database, no stamps are read and the limit is fixed at 1000. Otherwise the
        // stored table_query_limit is returned, or -1 when the table has no stamp.
        Cursor cursor;
        int result;
        //----------------------------------------------------------------------
        if (database.isCoreDb()) {
            //------------------------------------------------------------------
            result = 1000;
        }
        else {
            //------------------------------------------------------------------
            cursor = database.rawQuery("SELECT table_query_limit FROM wic_sync_table_stamps WHERE table_name = " 
                    + DatabaseUtils.sqlEscapeString(table.toLowerCase(Locale.US)));
            //----------------------------------------------------------------------
            result = -1;
            // table_query_limit is NOT NULL, so a stamp row always yields a stored value here,
            // never a null read as 0.
            if(cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
            //----------------------------------------------------------------------
            cursor.close();
        }
        //----------------------------------------------------------------------
        return result;
    }
    //--------------------------------------------------------------------------
    public String getTableColumnUploadSort(String table) {
        // On the core database the literal "1" is returned without any lookup. Otherwise the
        // stored table_column_upload_sort is returned, already lowercased by updateSyncTables.
        String result;
        Cursor cursor;
        //----------------------------------------------------------------------      
        if (database.isCoreDb()) {
            //------------------------------------------------------------------
            result = "1"; 
        }
        else {
            //------------------------------------------------------------------      
            cursor = database.rawQuery("SELECT table_column_upload_sort FROM wic_sync_table_stamps WHERE table_name = " 
                    + DatabaseUtils.sqlEscapeString(table.toLowerCase(Locale.US)));     
            //----------------------------------------------------------------------
            result = null;
            // getString also returns null when the column holds NULL, so callers receive null both
            // for a missing stamp and for a stamp with no upload sort column.
            if(cursor.moveToNext()) {
                result = cursor.getString(0);
            }
            //----------------------------------------------------------------------
            cursor.close();
        }
        //----------------------------------------------------------------------
        return result;
    }
    //--------------------------------------------------------------------------
    // helpers
    //--------------------------------------------------------------------------
    private static String toLowerOrNull(String value) {
        // Lowercases with Locale.US and passes null through, because server columns such as
        // table_column_pk may be absent and calling toLowerCase on null would throw.
        return value == null ? null : value.toLowerCase(Locale.US);
    }
    //--------------------------------------------------------------------------
    private static String quoteIdentifier(String name) {
        // Wraps the name in double quotes and doubles any quote inside it. For example, my"tab
        // becomes "my""tab", so the name is read as one identifier even with spaces or reserved
        // words.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
    //--------------------------------------------------------------------------
    private void dropTableIfExists(String tableName) {
        // The table name is concatenated unquoted. Every call in this class passes a fixed literal
        // name, and the hasTable guard avoids a DROP on a missing table.
        if(database.hasTable(tableName)) {
            LogUtils2.logWarning(this, "__checkTableAndDropIfExists", "table '" + tableName + "' exists");
            database.execSql("DROP TABLE "+ tableName);
        }
    }
    //--------------------------------------------------------------------------
    private void dropTableIfHasColumn(String tableName, String columnName) {
        // Dropped only when both the table and the named column exist. The table then goes with
        // all its rows, and the caller's CREATE rebuilds it.
        if (database.hasTable(tableName)) {
            //--------------------------------------------------------------------------
            if (database.hasColumn(tableName, columnName)) {
                //----------------------------------------------------------------------
                LogUtils2.logWarning(this, "__checkTableColumnsAndDropIfExistsColumn", "table '" + tableName + "' have column " + columnName);
                database.execSql("DROP TABLE "+ tableName);
            }
        }
    }
    //--------------------------------------------------------------------------
    private void dropTableIfLacksColumn(String tableName, String columnName) {
        // A missing table is left alone, and the caller's CREATE makes it. An existing table
        // without the column is dropped with its rows so it can be rebuilt in the current layout.
        if(database.hasTable(tableName)) {
            //------------------------------------------------------------------
            if(!database.hasColumn(tableName, columnName)) {
                //--------------------------------------------------------------
                LogUtils2.logWarning(this, "__checkTableColumnsAndDropIfNotExistsColumn", "table '" + tableName + "' have no column " + columnName);
                database.execSql("DROP TABLE "+ tableName);
            }
        }
    }
}
