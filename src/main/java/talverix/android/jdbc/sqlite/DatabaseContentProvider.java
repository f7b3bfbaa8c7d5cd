/*
 * Exposes the app's databases to Android content URIs by treating the URI path as a table name,
 * and then choosing a route from that name. Plain names run against the local user database. Names
 * starting with "@" resolve to pseudo-tables that are built in memory or fetched through a SOAP
 * client. Names starting with "REMOTE@" go to the remote server unless the local database already
 * holds that table. Each local write goes through a NotifyScheduler, which folds repeated changes
 * to one URI within a five-second window into a single resolver notification and broadcast. call()
 * adds transaction control, raw SQL and a blocking table sync driven by the cron scheduler.
 */
package talverix.android.jdbc.sqlite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.util.LruCache;

import talverix.android.crontab.CronScheduler;
import talverix.android.crontab.CronTask;
import talverix.android.crontab.SyncTask;
import talverix.android.font.Base64Codec;
import talverix.android.font.StringUtils;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.soap.SoapServerClient;
import talverix.android.soap.parsers.SqlResponseParser;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DatabaseContentProvider extends ContentProvider
{
  /**
   * Created in onCreate; every local insert, update and delete, plus the NOTIFY_DATACHANGED call,
   * routes its change notice through this single instance.
   */
  private NotifyScheduler notifier;

  /**
   * Número máximo de queries a cachear
   */
  private final LruCache queryCache = new LruCache(100);

  @Override
  public boolean onCreate() {
    // The 5000 ms window is the minimum gap that NotifyScheduler keeps between two notifications
    // for the same URI.
    notifier = new NotifyScheduler(5000);
    return true;
  }

  private static String getTableName(Uri uri) {
    return uri.getPath().substring(1);
  }

  private static String joinArgs(String[] selection) {
    String args = "<null>";
    if (selection != null) {
      StringBuilder b = new StringBuilder();
      for (int i = 0; i < selection.length; i++) {
        if (i > 0) {
          b.append(", ");
        }
        b.append(selection[i]);
      }
      args = b.toString();
    }
    return args;
  }

  public static Uri buildUri(String url) {
    // Prefixes the given path with this provider's content authority, so buildUri("orders") yields
    // a URI that getTableName maps back to "orders".
    return Uri.parse(
        "content://talverix.android.market.jdbc.sqlite.DatabaseContentProvider/"
            + url);
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  private DatabaseManager getDatabase() {
    try {
      // Any failure to open the per-user database is rethrown as SQLiteException, keeping the
      // message, or toString() when the message is null, so callers only ever see the SQLite
      // exception type.
      return DatabaseManager.getUserInstance(getContext());
    } catch (Exception e) {
      throw new SQLiteException(e.getMessage() != null ? e.getMessage() : e
          .toString());
    }
  }

  /**
   * Executes a query:
   * <ul>
   * <li>If the url starts with @ a pseudotable will be looked for
   * <li>@REMOTESQL and @REMOTECALL will be executed using the first available
   * remote database
   * </ul>
   * 
   * Otherwise SQLiteQueryBuilder will build the query string and
   * then will be sent to the local database.
   */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    DatabaseManager dbManager = getDatabase();
    String tableName = getTableName(uri);

    if (tableName.startsWith("@")) {
      LogUtils2.log("D", this, "query[tx=" + dbManager.getDatabase().inTransaction()
          + "]", tableName + " / " + selection + " / " + sortOrder);
    } else {
      // Queries on the wic_logs table are not logged here, and the same check appears in insert.
      if (!uri.getPath().endsWith("wic_logs"))
        LogUtils2.log(
            "D",
            this,
            "query[tx=" + dbManager.getDatabase().inTransaction() + "]",
            "SELECT " + joinArgs(projection) + (tableName != null ? " FROM " + tableName : "")
                + (selection != null ? " WHERE " + selection + " [" + joinArgs(selectionArgs) + "]" : "")
                + (sortOrder != null ? " ORDER BY " + sortOrder : ""));
    }

    try {
      Cursor c = null;
      if (tableName.startsWith("@")) {
        // pseudotablas
        if ("@DUAL".equals(tableName)) {
          StringBuilder sqlStr = new StringBuilder();
          // @DUAL evaluates the projection with no FROM clause; for example, {"1", "date('now')"}
          // becomes "SELECT 1, date('now')". A null projection throws here and is wrapped by the
          // catch below.
          for (String column : projection) {
            if (sqlStr.length() > 0)
              sqlStr.append(", ");
            sqlStr.append(column);
          }
          c = dbManager.getDatabase().rawQuery("SELECT " + sqlStr, null);
        } else if ("@CONFIG".equals(tableName)) {
          MatrixCursor mc = new MatrixCursor(new String[] { "key", "value" });
          mainApplication application = (mainApplication) getContext();
          // @CONFIG returns one key/value row per connection setting plus the remote database name
          // chosen by getRemoteDatabase.
          mc.addRow(new Object[] {"debug", application.getConnection().getDebugLevel()});
          mc.addRow(new Object[] {"user", application.getConnection().getUserName()});
          mc.addRow(new Object[] {"url", application.getConnection().getEndpoint()});
          mc.addRow(new Object[] {"password", application.getConnection().getPassword()});
          mc.addRow(new Object[] {"database", getRemoteDatabase()});
          try {
            // The version rows come from the separate core database; if that lookup fails it is
            // only logged, and the cursor is returned without those two rows.
            Cursor cursoraux = DatabaseManager.getCoreInstance(getContext())
                .rawQueryArgs(
                    "SELECT apk_version, apk_mandatory_upgrade "
                        + "FROM core_apk_versions WHERE apk_code = ? ",
                    new String[] { "axional-mobile" });
            if (cursoraux.moveToNext()) {
              mc.addRow(new Object[] {"apk_version", cursoraux.getInt(cursoraux.getColumnIndexOrThrow("apk_version"))});
              mc.addRow(new Object[] {"apk_mandatory_upgrade",cursoraux.getInt(cursoraux.getColumnIndexOrThrow("apk_mandatory_upgrade"))});
            }
            cursoraux.close();
          } catch (Exception e) {
            LogUtils2.logError(this, "query", "Error opening core db", e);
          }
          c = mc;
        } else if ("@POLICY".equals(tableName)) {
          HashMap map = ((mainApplication) getContext())
              .getPolicy();
          MatrixCursor mc = new MatrixCursor(new String[] { "key", "value" });
          if (map != null) {
            String paux = null;
            List proj = null;
            // A non-null projection acts as a key filter for @POLICY. With {"a"}, only the policy
            // entry "a" is returned, while a null projection returns every entry.
            if (projection != null) {
              proj = Arrays.asList(projection);
            }
            for (Iterator it = map.keySet().iterator(); it.hasNext();) {
              paux = (String) it.next();
              if (proj != null && !proj.contains(paux)) {
                continue;
              }
              Object vaux = map.get(paux);
              // byte[] values are Base64-encoded so that the MatrixCursor exposes them as text.
              if (vaux instanceof byte[])
                vaux = Base64Codec.encode((byte[]) vaux);

              mc.addRow(new Object[] {paux, vaux});
            }
          }
          c = mc;
        } else if ("@REMOTESQL".equals(tableName)) {
          // For the remote pseudo-tables, the selection carries the SQL text, and a sortOrder of
          // "cache" (matched case-insensitively) turns on the in-memory result cache.
          c = remoteQuery(selection, "cache".equalsIgnoreCase(sortOrder), false);
        } else if ("@REMOTECALL".equals(tableName)) {
          c = remoteQuery(selection, "cache".equalsIgnoreCase(sortOrder), true);
        }
      }

      // Any "@" name not matched above leaves c null, so it falls through to the local branch with
      // the "@" name used as a table.
      if (c == null) {
        // Tabla local
        if ("PRAGMA".equals(tableName)) {
          c = dbManager.getDatabase().rawQuery(
              "PRAGMA " + joinArgs(projection),
              null);
        } else {
          long t = System.currentTimeMillis();
          SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
          builder.setTables(tableName);
          // An optional "limit" query parameter caps the row count, and a blank value becomes
          // null, meaning no limit. The "GROUP" parameter supplies the GROUP BY clause.
          String limit = StringUtils.nullIfBlank(uri.getQueryParameter("limit"));
          String query = builder.buildQuery(projection, selection, uri.getQueryParameter("GROUP"), null, sortOrder, limit);
          c = dbManager.getDatabase().rawQuery(query, selectionArgs);
          t = System.currentTimeMillis() - t;
          // Only cursors over local tables get a notification URI, so they can observe the
          // notifyChange calls that ChangeNotifier issues after writes.
          c.setNotificationUri(getContext().getContentResolver(), uri);
          if (!uri.getPath().endsWith("wic_logs"))
            LogUtils2.log("D",this, "query", c.getCount()
              + " row(s) select from local db in " + t + " ms.");
        }
      }
      return c;
    } catch (Exception e) {
      LogUtils2.logError(
          this,
          "query",
          "DatabaseContenProvider ERROR: [" + e + "]\n" + "selection: "
              + selection
              + "\nargs:"
              + (selectionArgs != null ? Arrays.asList(selectionArgs) : null), e);
      // Any other exception is wrapped in SQLiteException with the original as its cause, so the
      // provider only ever throws one exception type.
      if (e instanceof SQLiteException ) {
        throw (SQLiteException)e;
      } else {
        SQLiteException sqle = new SQLiteException(e.getMessage() != null ? e.getMessage() : e.toString());
        sqle.initCause(e);
        throw sqle;
      }
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    DatabaseManager dbManager = getDatabase();
    String tableName = getTableName(uri);
    Uri recUri                  = null;

    if (!uri.getPath().endsWith("wic_logs"))
      LogUtils2.log("D", this, "insert", "INSERT INTO " + tableName + " [" + values + "]");

    /*
     * El nombre de la tabla empieza con REMOTE@ -> base de datos remota
     */

    if(tableName.startsWith("REMOTE@"))
    {
      // Strips the 7-character "REMOTE@" prefix, turning "REMOTE@orders" into "orders".
      tableName       = tableName.substring(7);
      // When the local database already has the table, the row is inserted locally; only tables
      // missing locally are sent to the server.
      if( isRemoteTable(tableName) ){
        long rowId = dbManager.getDatabase().insert(tableName, "", values);
        // SQLiteDatabase.insert returns -1 on failure, so the method then returns null and sends
        // no notification.
        if (rowId > 0) {
          // The returned URI is built from the incoming URI, so it keeps the "REMOTE@" prefix,
          // with the new row id appended as its last segment.
          recUri = ContentUris.appendId(uri.buildUpon(), rowId).build();
          if (!uri.getPath().endsWith("wic_logs"))
            LogUtils2.log("D", this, "insert", "rowid=" + recUri + " in local db");
          notifier.scheduleNotify(uri);
        }
        return recUri;
      }
      else
        return remoteInsert(uri, tableName, values);

    }
    else{
      long rowId = dbManager.getDatabase().insert(tableName, "", values);
      if (rowId > 0) {
        recUri = ContentUris.appendId(uri.buildUpon(), rowId).build();
        if (!uri.getPath().endsWith("wic_logs"))
          LogUtils2.log(
            "D",
            this,
            "insert",
            "rowid=" + recUri + " in local db");
        notifier.scheduleNotify(uri);
      }
      return recUri;
    }
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    DatabaseManager dbManager = getDatabase();
    String tableName = getTableName(uri);
    LogUtils2.log("D", this, "delete",  "DELETE FROM " + tableName + " WHERE "+ selection
        + " [" + joinArgs(selectionArgs) + "]");

    /*
     * El nombre de la tabla empieza con REMOTE@ -> base de datos remota
     */

    if(tableName.startsWith("REMOTE@")){
      tableName = tableName.substring(7);
      // Only tables absent from the local database are deleted remotely; otherwise the stripped
      // name falls through to the local delete below.
      if( !isRemoteTable(tableName))
        return remoteDelete(tableName,selection, selectionArgs);
    }

    int count = dbManager.getDatabase().delete(tableName, selection,
        selectionArgs);
    LogUtils2.log("D", this, "delete", count + " row(s) deleted in local db");

    // Local deletes notify even when the count is zero.
    notifier.scheduleNotify(uri);

    return count;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {
    DatabaseManager dbManager = getDatabase();
    String tableName = getTableName(uri);
    LogUtils2.log("D", this, "update",  "UPDATE " + tableName + " SET ("
        + values + ") WHERE "+ selection + " [" + joinArgs(selectionArgs)+ "]");

    /*
     * El nombre de la tabla empieza con REMOTE@ -> base de datos remota
     */

    if(tableName.startsWith("REMOTE@"))
    {
      tableName = tableName.substring(7);
      // Mirrors delete: a remote update runs only when the local database lacks the table, and a
      // table that exists locally is updated locally.
      if( !isRemoteTable(tableName))
        return remoteUpdate(tableName, values, selection,
        selectionArgs);
    }

    int count = dbManager.getDatabase().update(tableName, values,
        selection, selectionArgs);
    LogUtils2.log("D", this, "update", count + " row(s) updated in local db");
    // Local updates notify even when the count is zero.
    notifier.scheduleNotify(uri);
    return count;
  }

  @Override
  public Bundle call(String method, String arg, Bundle extras) {
    LogUtils2.logDebug(this, "call",
        "Content provider call with arguments" + " method: ["
        + method + "]," + " arg:[" + arg
        + "]" + " extras:[" + (( extras != null ) ? extras.keySet() : null)
        + "]");

    // Only REQUEST_SYNC produces a Bundle; every other method, including an unknown one, returns
    // null.
    Bundle result = null;
    try {
      if ("NOTIFY_DATACHANGED".equals(method)) {
        // arg must be a URI string; the notification goes through the same throttle as local
        // writes.
        notifier.scheduleNotify(Uri.parse(arg));

      } else if ("BEGINWORK".equals(method)) {
        getDatabase().getDatabase().beginTransaction();

      } else if ("COMMITWORK".equals(method)) {
        DatabaseManager db = getDatabase();
        // COMMITWORK and ROLLBACKWORK do nothing when no transaction is open, so an extra commit
        // or rollback does not throw.
        if (db.getDatabase().inTransaction())
          db.getDatabase().commit();

      } else if ("ROLLBACKWORK".equals(method)) {
        DatabaseManager db = getDatabase();
        if (db.getDatabase().inTransaction())
          db.getDatabase().rollback();

      } else if ("EXEC_SQL".equals(method)) {
        getDatabase().getDatabase().execSQL(arg);

      } else if ("REQUEST_SYNC".equals(method)) {
        /*
         * Synchronize the tables with the WIC_SYNC_TABLE_STAMPS
         */
        String[] tables = extras.getStringArray("tables");
        boolean throw_if_find_error = extras.getBoolean("notify", false);

        try {
          result = syncTables(tables, throw_if_find_error);
        } catch (Exception e) {
          LogUtils2.logError(this, "call."+method, "An error occured while synchronizing tables", e);
          result = new Bundle();
          result.putSerializable("ERROR", e);
        }
      }

    } catch (Exception e) {
      if (e instanceof SQLiteException) {
        throw (SQLiteException) e;
      } else {
        SQLiteException sqle = new SQLiteException(e.getMessage() != null ? e.getMessage() : e.toString());
        sqle.initCause(e);
        throw sqle;
      }
    }

    return result;
  }

  /**
   * @param tableName
   * @return  true if is local , false if remote
   */
  private boolean isRemoteTable(String tableName){
    // Checks the local user database, so a true result means the table exists on the device.
    return getDatabase().hasTable(tableName);
  }

  public Uri remoteInsert(Uri uri, String tableName, ContentValues values)
  {
    Uri recUri = null;
    LogUtils2.log("D", this, "__remoteInsert",  "processing");
    try {
      SoapServerClient client = new SoapServerClient((mainApplication) getContext());

      String dbName = getRemoteDatabase();
      SqlResponseParser sql_response = client.executeInsert(dbName,
        tableName, values);
      if (sql_response.hasError()) {
        Throwable e = sql_response.getException();
        throw new SQLiteException( e.getMessage() != null ? e.getMessage() : e.toString(), sql_response.getException() );
      }
      else
        recUri = ContentUris.appendId(uri.buildUpon(), sql_response.getSqlSerial()).build();
    } catch (Exception e) {
      if(e instanceof SQLiteException)
        throw (SQLiteException)e;
      else
        throw new SQLiteException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
    }
    return recUri;
  }

  public int remoteDelete(String tableName, String selection, String[] selectionArgs)
  {
    LogUtils2.log("D", this, "__remoteDelete",  "processing");
    try {
      SoapServerClient client = new SoapServerClient((mainApplication) getContext());

      String dbName = getRemoteDatabase();
      SqlResponseParser sql_response = client.executeDelete(dbName,tableName, selection, selectionArgs);
      if ( sql_response.hasError() ) {
        Throwable e = sql_response.getException();
        throw new SQLiteException( e.getMessage() != null ? e.getMessage() : e.toString(), sql_response.getException() );
      }
      else
        return sql_response.getSqlCount();
    } catch (Exception e) {
      if(e instanceof SQLiteException)
        throw (SQLiteException)e;
      else
        throw new SQLiteException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
    }
  }

  public int remoteUpdate(String tableName, ContentValues values, String selection, String[] selectionArgs)
  {
    LogUtils2.log("D", this, "__remoteUpdate",  "processing");
    try {
      SoapServerClient client = new SoapServerClient((mainApplication) getContext());

      String dbName = getRemoteDatabase();
      SqlResponseParser sql_response = client.executeUpdate(dbName, tableName, values, selection, selectionArgs);
      if ( sql_response.hasError() ) {
        Throwable e = sql_response.getException();
        throw new SQLiteException( e.getMessage() != null ? e.getMessage() : e.toString(), sql_response.getException() );
      }
      else
        return sql_response.getSqlCount();
    } catch (Exception e) {
      if(e instanceof SQLiteException)
        throw (SQLiteException) e;
      else {
        e.printStackTrace();
        throw new SQLiteException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
      }
    }
  }

  public MatrixCursor remoteQuery(String sql, boolean cacheable, boolean is_call)
  {
    LogUtils2.log("D", this, "__remoteQuery",  "processing cacheable=" + cacheable + " sql=" + sql + "   is call = " + is_call);

    try {
      MatrixCursor mc = null;
      SoapServerClient client = new SoapServerClient((mainApplication) getContext());
      String qkey = client.getUser() + "." + client.getBaseUrl() + "." + sql + "." + is_call;
      if (cacheable) {
        synchronized (queryCache) {
          Object[] cached = (Object[]) queryCache.get(qkey);
          if (cached != null) {
            // A fresh cursor is built from the stored headers and rows because each caller may
            // close the cursor it receives.
            mc = copyCursor((String[]) cached[0], (List) cached[1]);
            LogUtils2.logDebug(this, "REMOTESQL", "returned " + mc.getCount()
              + " row(s) from memory cache");
            return mc;
          }
        }
      }
      SqlResponseParser sql_response = null;

      if(is_call)
        sql_response  = client.executeCall(getRemoteDatabase(), sql, true);
      else
        sql_response  = client.executeQuery(getRemoteDatabase(), sql, true);

      if ( sql_response.hasError() ) {
        Throwable e = sql_response.getException();
        throw new SQLiteException( e.getMessage() != null ? e.getMessage() : e.toString(), sql_response.getException() );
      }
      else {
        ExtendedResultSet er = sql_response.getResult();
        if (er != null) {
          ResultSetMetaData rsmd = er.getMetaInfo();
          String[] headers = new String[rsmd.getColumnCount()];
          for (int i = 0; i < rsmd.getColumnCount(); i++)
            headers[i] = rsmd.getColumnName((i + 1));
          mc = new MatrixCursor(headers);
          List rows = new ArrayList();
          Object[] cvalues = null;
          while (er.next()) {
            cvalues = er.getCurrentRow();
            for (int i = 0; i < cvalues.length; i++) {
              if (cvalues[i] instanceof Boolean) {
                // MatrixCursor has no boolean or date types, so Booleans become 1 or 0 and Dates
                // become epoch milliseconds before the row is stored.
                cvalues[i] = ((Boolean) cvalues[i]).booleanValue() ? 1 : 0;
              }
              if (cvalues[i] instanceof Date)
                cvalues[i] = ((Date) cvalues[i]).getTime();
            }
            mc.addRow(cvalues);
            rows.add(cvalues);
          }
          String start_at = "returned " + er.getRowCount() + " row(s)";
          LogUtils2.logDebug(this, "REMOTESQL", start_at);

          if (cacheable) {
            synchronized (queryCache) {
              // Only result sets are cached; an SQLCA-only response is never put in the cache.
              queryCache.put(qkey, new Object[] { headers, rows });
            }
          }
        } else {
            LogUtils2.logDebug(this, "REMOTESQL", "returned no resultset, MatrixCursor with SQLCA returned");

            // A statement with no result set returns a two-column cursor of status rows, including
            // the affected-row count and serial.
            mc = new MatrixCursor(new String[] { "sqlca", "value" });
            mc.addRow(new Object[] { "sqlcount", sql_response.getSqlCount()});
            mc.addRow(new Object[] { "sqlserial", sql_response.getSqlSerial()});
            mc.addRow(new Object[] { "sqlstmt", sql_response.getSqlDbms()});
            mc.addRow(new Object[] { "stdout", sql_response.getSqlSort()});
            mc.addRow(new Object[] { "stderr", sql_response.getSqlLang()});
          }

        }
      return mc;
    } catch (Exception e) {
      if(e instanceof SQLiteException)
        throw (SQLiteException)e;
      else
        throw new SQLiteException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
    }
  }


  private static MatrixCursor copyCursor(String[] headers, List rows) {
    // The cursor is sized to the row count up front, and the cached row arrays are added as they
    // are, without copying.
    MatrixCursor copy = new MatrixCursor(headers, rows.size());
    for (Object row : rows)
      copy.addRow((Object[]) row);
    return copy;
  }

  private String getRemoteDatabase(){
    DatabaseManager dbManager = getDatabase();

    String db = null;
    Cursor cur = dbManager.getDatabase().rawQuery(
      "SELECT table_dbms FROM wic_sync_table_stamps" + " WHERE sync_error IS NULL",
      null);
    // Stops at the first row whose table_dbms is not NULL. Rows holding NULL are skipped, and the
    // method returns null if no row qualifies.
    while (cur.moveToNext() && db == null) {
      db = cur.getString(cur.getColumnIndexOrThrow("table_dbms"));
    }
    cur.close();
    LogUtils2.logDebug(this, "__getRemoteDatabase", "Remote database = " + db);
    return db;
  }

  /**
   * Synchronize the passed table names
   *
   * @param tables    Array of table names
   * @param notify    Flag passed to newly created sync tasks
   * @return  Status and messages of each synchronized table, or the ERROR that stopped the sync
   */
  private Bundle syncTables(String[] tables, boolean notify)
  {
    mainApplication application = (mainApplication)getContext().getApplicationContext();
    Bundle bundle = new Bundle();

    for (int i = 0; i < tables.length; i++) {
      // The trim modifies the caller's array in place, so the trimmed names are also the ones
      // bound to the query.
      tables[i] = tables[i].trim();
    }

    String[] aux = new String[tables.length];
    Arrays.fill(aux, "?");
    // One placeholder per table name is built, so three tables give "(?,?,?)", keeping each name a
    // bound argument.
    String stags = "(" + StringUtils.join(aux, ",") + ")";

    String crontab_sql  =
      "  SELECT table_name, \"* * * * *\" crontab_schedule, crontab_delay,  table_column_pk,        " +
      "\ttable_column_lastmodified, table_condition_upload, table_condition_delete, " +
      "\t\t\ttable_dbms, table_name ,table_mode     FROM wic_sync_table_stamps    WHERE table_name IN " + stags;

    ArrayList<String> status_list = new ArrayList<String>();
    ArrayList<String> messages_list = new ArrayList<String>();

    try {
      CronScheduler scheduler = application.getCoreService().getCronService().getSyncCron();

      Cursor crontab_cursor = application.getDatabase().rawQuery(crontab_sql, tables);
      try {
      CronTask syncTask     = null;

      while (crontab_cursor.moveToNext()) {
        String sync_table = crontab_cursor.getString(
            crontab_cursor.getColumnIndexOrThrow("table_name"));

        // Construimos o recuperamos la tarea de sincronización si existe
        syncTask = scheduler.findTask(sync_table);
        if (syncTask == null)
          syncTask = new SyncTask(scheduler, application, crontab_cursor, notify, true);

        Future f = scheduler.scheduleTask(syncTask);
        // Waits up to five minutes (5 * 60 * 1000 = 300000 ms) for each table in turn. A timeout
        // ends the loop, and the bundle then carries only "ERROR", with no status or messages
        // lists.
        f.get(5 * 60 * 1000, TimeUnit.MILLISECONDS);
        // status_list and messages_list stay parallel, with one entry per matching stamp row; a
        // table name with no row in wic_sync_table_stamps gets no entry.
        status_list.add(syncTask.getErrorCount() == 0 ? "OK" : "ERROR");
        messages_list.add(syncTask.getOutput());
      }

      bundle.putStringArrayList("status", status_list);
      bundle.putStringArrayList("msgs", messages_list);

      } finally {
        crontab_cursor.close();
      }

    }  catch (TimeoutException toe) {
      LogUtils2.logError(this,"execute", "SyncTables timed out", toe);
      toe.printStackTrace();
      bundle.putSerializable("ERROR", toe);
    } catch (Exception e) {
      LogUtils2.logError(this,"execute", "An error occurred while executing syncTables", e);
      e.printStackTrace();
      bundle.putSerializable("ERROR", e);
    }
    return bundle;
  }

  /**
   * Throttles change notifications per URI: each request cancels any still-pending notice for that
   * URI, then schedules one to run no sooner than delayMillis after the last delivered notice.
   */
  private class NotifyScheduler
  {
    private int delayMillis;
    /**
     * Maps each URI to its most recent scheduled notice, which is checked for cancellation on the
     * next request.
     */
    private HashMap pendingFutures;
    /**
     * Maps each URI to the time its last notice actually ran, as written by ChangeNotifier.
     */
    private HashMap lastNotifyTimes;
    private ScheduledExecutorService executor;

    public NotifyScheduler(int delayMillis) {
      this.delayMillis = delayMillis;
      this.pendingFutures = new HashMap();
      this.lastNotifyTimes = new HashMap();
      // A single thread runs the notices, so they never run concurrently.
      this.executor = Executors.newSingleThreadScheduledExecutor();
    }

    public synchronized void scheduleNotify(Uri uri) {
      long currentTime = System.currentTimeMillis(), lastNotifyTime = 0;
      ScheduledFuture future = null;

      // The last delivered time is read only for URIs seen before; a new URI keeps 0, which makes
      // idleTime large enough to pass the delay check.
      if (pendingFutures.containsKey(uri)) {
        future = (ScheduledFuture) pendingFutures.get(uri);
        if (lastNotifyTimes.containsKey(uri))
          lastNotifyTime = (Long) lastNotifyTimes.get(uri);
      }

      long idleTime = currentTime - lastNotifyTime;

      if (future != null && !future.isDone() && !future.isCancelled()) {
        future.cancel(true);
      }

      // With the 5000 ms delay, a URI last notified 2000 ms ago gets its notice in 3000 ms, while
      // one idle for over 5000 ms is notified after 10 ms.
      if (idleTime > delayMillis) {
        future = executor.schedule( new ChangeNotifier(uri), 10, TimeUnit.MILLISECONDS);
      } else {
        future = executor.schedule( new ChangeNotifier(uri), (delayMillis-idleTime), TimeUnit.MILLISECONDS);
      }

      pendingFutures.put(uri, future);
    }

    private class ChangeNotifier implements Runnable
    {
      private Uri uri;

      public ChangeNotifier(Uri uri) {
        this.uri = uri;
      }

      @Override
      public void run() {
        // The resolver notice reaches cursors registered through setNotificationUri, and the
        // broadcast carries the same URI as its data for receivers.
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().sendBroadcast(new Intent("talverix.android.intent.action.PROVIDER_CHANGED", uri));
        LogUtils2.logDebug(this, "run", "Notifying receivers changes in " + uri);
        // The timestamp is written under the scheduler's lock because scheduleNotify reads the map
        // from other threads.
        synchronized (NotifyScheduler.this) {
          lastNotifyTimes.put(uri, System.currentTimeMillis());
        }
      }
    }
  }
}
