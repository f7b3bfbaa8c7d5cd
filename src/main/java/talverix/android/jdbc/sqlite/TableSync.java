/*
 * Applies one downloaded table's rows to a local SQLite table and records the outcome in the sync
 * metadata. prepare must run before processRow: it decides whether to drop and recreate the table,
 * and it sets the column metadata and primary keys. It also sets either a DELETE condition (mode
 * "X") or a prepared INSERT OR REPLACE statement, and processRow picks its path by which of the
 * two is set. processRow updates the shared counters receivedRows, affectedRows and cpuTime once
 * per row. commit or rollback then reads those counters, passes any pending statement to the
 * database, ends the transaction, and writes the sync timestamp or the failure text.
 */
package talverix.android.jdbc.sqlite;

import android.net.Uri;

import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedSqlException;
import talverix.android.jdbc.data.ResultSetPrinter;
import talverix.android.jdbc.memory.DBMemoryResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.progress.ProgressListener;
import talverix.android.soap.parsers.SoapSqlca;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class TableSync {

    private ProgressListener progressListener;
    private DatabaseManager database;
    private String localDatabase;
    private String tableName;
    private String syncMode;
    private String primaryKeyColumns;
    private String clientCondition;
    private String confirmationId;

    private String[] primaryKeys;
    private int columnCount;
    private ColumnMetadata columns;

    /**
     * -1 means the local row count is not yet known; getRowCount caches a count here, and every
     * processRow call resets it to -1 so the next call counts again.
     */
    private int rowCount = -1; 
    private int expectedRows;
    private int receivedRows;
    private int affectedRows;
    private int localRowCount;
    /**
     * Number of received rows between progress updates, never below 1.
     */
    private int progressStep;
    private int lastPercent;
    /**
     * Milliseconds spent inside processRow, summed over all rows and reported in seconds by
     * commit.
     */
    private long cpuTime;

    /**
     * Prepared INSERT OR REPLACE statement, set by prepare only outside delete mode; commit and
     * rollback hand it to executeStatement and then clear it.
     */
    private StatementWrapper statementBinder;
    /**
     * Non-null only in delete mode; processRow deletes when it is set and inserts otherwise.
     */
    private String deleteCondition;
    /**
     * Primary key value arrays of the deleted rows, in the order they were received.
     */
    private ArrayList deletedKeys;

    private boolean committed;
    /**
     * Stored by setError and rethrown unchecked at the start of commit, before anything is
     * committed.
     */
    private Exception error;

//*****************************************************************************
//* constructors
//*****************************************************************************

    public TableSync (ProgressListener progressListener, DatabaseManager database
            , String localDatabase
            , String tableName
            , String syncMode
            , String primaryKeyColumns
            , String clientCondition) {

        this.progressListener = progressListener;
        this.database = database;
        this.localDatabase = localDatabase;
        this.tableName = tableName;
        this.syncMode = syncMode;
        this.primaryKeyColumns = primaryKeyColumns;
        this.clientCondition = clientCondition;

        LogUtils2.log("D", this, "init", "database=" + this.database
                + " table_name=" + tableName
                + " table_mode=" + this.syncMode
                + " table_column_pk=" + this.primaryKeyColumns);
            
    }

    /**
     * Updates only the listener's hint; does nothing without a listener.
     */
    private void reportStatus (String text) {
        if (progressListener != null) progressListener.setHint (text);
    }

    /**
     * Unlike reportStatus, this also logs, so the message is kept even when there is no listener.
     */
    private void logStep (String tag, String msg) {
        if (progressListener != null) {
            progressListener.showStatus ("Wait", ">> " + msg);
            progressListener.setHint (msg);
        }
        LogUtils2.log("D", this, tag, msg);
    }

    public void setError (Exception e) {
        this.error = e;
    }

    public String getConfirmationId () {
        return confirmationId;
    }

    public int getRowCount () {
        // Counts only when no cached value exists and the table exists; if the table is missing,
        // -1 is returned and stays cached.
        if (rowCount < 0 && database.hasTable (this.tableName)) {
            rowCount = database.getRowCount (this.tableName);
            LogUtils2.logDebug (this, "getRowCount", "Table [count(*)] row(s) = " + rowCount);
        } else {
            LogUtils2.logDebug (this, "getRowCount", "Table [ cached ] row(s) = " + rowCount);
        }
        return rowCount;
    }

    public int getAffectedRows() {
        return affectedRows;
    }

    public String getTableName () {
        return tableName;
    }

//*****************************************************************************
//* transactions
//*****************************************************************************

    public void beginWrite () {
        database.beginWork (true);
    }

    public void commit (Date dateStart, boolean full) {
        if (error != null) {
            // error on download phase..
            throw sneakyThrow (error);
        }

        // ensure correctly download
        if (receivedRows > 0) {
            // Only counts rows; a mismatch never stops the commit.
            logStep ("commitWork", "Verifiying rows received with rows in database");
            int nrows = getRowCount();
            // INSERT OR REPLACE collapses received rows that share a primary key, so 10 received
            // rows with 2 duplicate keys leave 9 local rows and log this warning.
            if (nrows < receivedRows) {
                logStep ("commitWork", "WARNING: server sent " + receivedRows + " but local table has only " + nrows + " row(s). PK could be wrong ?");
            }
        }

        // In delete mode each received key should remove one row; for example 10 received and 8
        // deleted logs a warning but still commits.
        if (deleteCondition != null && this.affectedRows != this.receivedRows) {
            logStep ("commitWork", "WARNING: server sent " + receivedRows
                    + " but only " + affectedRows + " where deleted");
        }

        logStep ("commitWork", "Commit changes");
        // Hands the insert statement to the database before commitWork, then drops it so it is not
        // used again.
        if (statementBinder != null) {
            database.executeStatement (statementBinder);
            statementBinder = null;
        }

        database.commitWork();

        if (progressListener != null) progressListener.setProgress (receivedRows);

        logStep ("commitWork", "" + affectedRows
                + " row(s) of " + receivedRows
                + " " + (this.syncMode.equals ("X") ? "deleted" : "inserted/updated")
                + " sqlite-cpu-time=" + (cpuTime/1000.0) + " sec(s)");

        if (deletedKeys != null) {

        }

        // Only an incremental sync records the start time and affected count as the new sync
        // timestamp.
        if (full == false) {
            // asume transaction completed
            this.database.getMetaManager().updateSyncTableTimestamp (
                this.localDatabase, this.tableName, dateStart.getTime(), this.affectedRows, null);
        }

        committed = true;

        // notify changes to provider
        if (committed && affectedRows > 0) {
            Uri providerUri = Uri.parse ("content://talverix.android.market.jdbc.sqlite.DatabaseContentProvider");
            database.getApp().getContentResolver().call (providerUri, "NOTIFY_DATACHANGED"
                        , DatabaseContentProvider.buildUri(tableName).toString(), null);
        }
    }


    public void rollback (Exception e) {
        // After a commit, this only calls rollbackWork and writes no failure record.
        if (committed) {
            database.rollbackWork();

        } else {
            logStep ("rollbackWork", "Rolling back changes cause: " + e);

            // Pending statement is handed to the database before the rollback, the same order
            // commit uses.
            if (statementBinder != null) {
                database.executeStatement (statementBinder);
                statementBinder = null;
            }

            database.rollbackWork();

            // record the failure in the sync metadata
            if (e != null) {
                // The failure is stored with timestamp 0 and 0 rows, together with the exception
                // text.
                this.database.getMetaManager().updateSyncTableTimestamp (
                    this.localDatabase, this.tableName, 0L, 0, e.toString());
            }
        }
    }


//*****************************************************************************
//* prepare
//*****************************************************************************

    public void prepare (SoapSqlca info, ColumnMetadata columns
            , String serverDatabase, int serverRows, String[] remotePkColumns) 
                throws SQLException {

        // Reads the server reply, decides between incremental and full resync, and builds the
        // statement that processRow will use.
        this.columns = columns;
        this.columnCount = columns.getColumnCount();
        this.expectedRows = serverRows;
        // For example 50 expected rows gives 0, raised to 1 so updates happen every row; 2500
        // gives 25.
        this.progressStep = Math.max (1, this.expectedRows / 100);

        this.confirmationId = info.getValueString ("download-confirmation");

        // Only the exact text "true" requests a full download.
        boolean fullValue = "true".equals (info.getValue("download-full")); 
        String fullText = info.getValueString ("download-full-cause");

        boolean deleteOperation = syncMode.equals ("X");
        boolean hasTableLocal = database.hasTable (tableName);

        // determinate local rows..
        this.localRowCount = hasTableLocal ? getRowCount() : 0;
        // An empty or missing local table forces a full resync whatever the server says.
        boolean fullResync = localRowCount == 0;

        // primary key columns from the sync metadata take precedence over the remote ones
        this.primaryKeys = primaryKeyColumns != null
            ? this.primaryKeyColumns.split("\\s*,\\s*")
            : remotePkColumns;

        // Primary keys were split on commas with surrounding spaces removed, so "id , code" became
        // [id, code].
        String fullCause = null;
        String fullError = null;

        if (fullResync == true) {
            fullCause = hasTableLocal ? "client: table has no rows" : "client: table does not exists";

        } else if (fullValue == true) {
            fullResync = true;
            fullCause = "server: " + (fullText != null ? fullText.trim() : "N/A");
        }

        // A full resync is refused when the local table holds rows, unless the mode is "D". For
        // example, 120 local rows with a server full request in mode "I" keeps the table and
        // reports "table has 120 row(s)". A resync caused by an empty table is never refused,
        // because localRowCount is 0.
        if (fullResync == true && syncMode.equals ("D") == false && localRowCount > 0) {
            fullError = "table has " + localRowCount + " row(s)";
            fullResync = false;
        }

        if (fullResync == true) {
            // Dropping also clears the table's sync timestamps, so the next sync starts from
            // scratch.
            if (hasTableLocal == true) {
                logStep ("prepare", "Dropping local table cause full-resync and table exists");
                this.database.getMetaManager().dropLocalTableAndTimestamps (tableName);
            }

            logStep ("prepare", "Creating local table cause: "
                    + (hasTableLocal ? "droped to full resync" : "not present in local db"));

            logStep ("prepare", "pk_cols (as stored in current sync_metadata) = " + primaryKeyColumns);

            String createSql = this.database.buildCreateTableSql (tableName, this.columns, this.primaryKeys, null);
            logStep ("prepare", createSql);
            this.database.execSql (createSql);
        }

        StringBuilder sql = new StringBuilder();

        if (deleteOperation == true) {
            // Keys [id, code] give the condition "id = ? AND code = ?", filled in per row by
            // processRow.
            for (String key : this.primaryKeys) {
                if (sql.length() > 0) sql.append(" AND ");
                sql.append(key).append(" = ?");
            }

            this.deleteCondition = sql.toString();

            if (progressListener != null) progressListener.setMax (this.expectedRows);
            logStep ("prepare", "Deleting " + serverRows + " row(s)");

        } else {
            // One placeholder per column, so 3 columns give "VALUES (?,?,?)"; received row values
            // must follow the table's column order.
            sql.append ("INSERT OR REPLACE INTO ").append(tableName).append (" VALUES (");
            for (int i=1; i<=columnCount; i++) {
                if (i>1) sql.append(",");
                sql.append ("?");
            }
            sql.append (")");

            this.statementBinder = database.prepareStatement (sql.toString());

            // The maximum is skipped when the server reports no rows; delete mode sets it
            // unconditionally.
            if (progressListener != null && this.expectedRows != 0) {
                progressListener.setMax (this.expectedRows);
            }

            logStep ("prepare", "Inserting " + serverRows + " row(s)");
        }

        // The key/value summary is rendered as text and shown only as the listener hint.
        reportStatus (ResultSetPrinter.toText (new DBMemoryResultSet (
            new String[] {"key", "value"}, new Object[][] {
                    { "Operation",              syncMode },
                    { "Remote database",        serverDatabase },
                    { "Table database",         localDatabase  },
                    { "Table primary key",      (this.primaryKeys != null ? Arrays.asList (this.primaryKeys) : null) },
                    { "Full resync cause",      fullCause },
                    { "Full resync deny",       fullError },
                    { "Confirmation ID",        confirmationId },
                    { "Server received row(s)", serverRows },
                    { "Server SQL statement",   info.getNamespace() },
                    { "Client SQL condition",   clientCondition },
                    { "Client statement",       sql.toString() },
            })
        ));

        logStep ("prepare", "Updating local table metadata ...");

        // Runs after any drop and create, so the stored metadata matches the table as it now
        // exists.
        database.getMetaManager().updateLocalTableMetadata (
                tableName, info, this.columns);
    }

//*****************************************************************************
//* process-rows
//*****************************************************************************

    public boolean processRow (Object[] row) throws ExtendedSqlException {
        long st = System.currentTimeMillis();
        // Each row changes the table, so the cached count is no longer valid.
        rowCount = -1;
        receivedRows++;

        if (progressListener != null) {
            // Cancelling returns false before the row is applied, but receivedRows has already
            // been incremented for it.
            if (progressListener.isCancelled()) {
                LogUtils2.logWarning (this, "execute", "Operation cancelled by user");
                return false;
            }

            // For example 250 of 1000 rows gives 25.
            int percent = (int) (receivedRows * 100.0 / this.expectedRows);

            // Progress is pushed only every progressStep rows, and the debug line is written only
            // when the percentage has changed since the last push.
            if (this.receivedRows % progressStep == 0) {
                progressListener.setProgress (receivedRows);
                if (percent != lastPercent) {
                    LogUtils2.logDebug (this, "execute", "Processed " + percent + "% " + receivedRows + " of " + expectedRows);
                }
                lastPercent = percent;
            }
        }

        if (this.deleteCondition != null) {
            String[] data = new String[this.primaryKeys.length];
            for (int i=0; i<primaryKeys.length; i++) {
                // getColumnIndex is 1-based, hence the -1; values are converted with
                // String.valueOf, so a null key becomes the text "null".
                data[i] = String.valueOf (row[columns.getColumnIndex (primaryKeys[i])-1]);
            }

            // Counts the rows actually deleted, which can be 0 or more than 1 per key.
            this.affectedRows += database.deleteWhere (this.tableName, this.deleteCondition, data);

            if (deletedKeys == null) deletedKeys = new ArrayList();
            deletedKeys.add (data);

        } else {
            for (int i=0; i<columnCount; i++) {
                // Null is bound as SQL NULL whatever the column type; placeholder indexes are
                // 1-based, so the binding index is i+1.
                if (row[i] == null) {
                    statementBinder.bindNull (1+i);
                    continue;
                }

                // Integer types bind as long and decimal types as double, so DECIMAL values carry
                // only double precision. Booleans become 1 only when their text is "true",
                // ignoring case. Dates and times bind as epoch milliseconds. A value of the wrong
                // class makes the cast throw ClassCastException.
                switch (columns.getColumnType (i+1)) {
                    case Types.VARCHAR:
                    case Types.CHAR:
                    case Types.LONGVARCHAR:
                    case Types.CLOB:
                        statementBinder.bindString(1+i, String.valueOf (row[i]));
                        break;
                    case Types.INTEGER:
                    case Types.SMALLINT:
                    case Types.BIGINT:
                        statementBinder.bindLong(1+i, ((Number)row[i]).longValue());
                        break;
                    case Types.FLOAT:
                    case Types.DOUBLE:
                    case Types.NUMERIC:
                    case Types.DECIMAL:
                        statementBinder.bindDouble(1+i, ((Number)row[i]).doubleValue());
                        break;
                    case Types.BIT:
                    case Types.BOOLEAN:
                        statementBinder.bindLong(1+i, Boolean.parseBoolean(String.valueOf (row[i])) ? 1L : 0L);
                        break;
                    case Types.BINARY:
                    case Types.VARBINARY:
                    case Types.BLOB:
                    case Types.LONGVARBINARY:
                        statementBinder.bindBlob(1+i, (byte[]) row[i]);
                        break;
                    case Types.TIMESTAMP:
                        statementBinder.bindLong(1+i, ((java.util.Date)row[i]).getTime());
                        break;
                    case Types.DATE:
                        statementBinder.bindLong(1+i, ((java.util.Date)row[i]).getTime());
                        break;
                    case Types.TIME:
                        statementBinder.bindLong(1+i, ((java.util.Date)row[i]).getTime());
                        break;
                    default:
                        // Unknown types are stored as their text, with a warning.
                        LogUtils2.logWarning (this, "download", "unsupported sqltype to insert " + columns.getColumnType (1+i));
                        statementBinder.bindString(1+i, String.valueOf (row[i]));
                        break;
                }
            }

            database.executeUpdate (statementBinder);
            // Counts one per executed insert, including rows that replaced an existing row.
            affectedRows++;
        }

        long et = System.currentTimeMillis();
        cpuTime += (et - st);
        return true;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown) throws T {
        throw (T) thrown;
    }

}
