/*
 * Central logging helper: log writes each entry to the Android log by kind and, depending on the
 * level given to init, also stores it in the wic_logs table, queueing entries in memory while no
 * database is set and pruning old rows periodically. Until init enables them, debug lines are
 * dropped and only entries typed W, E or G are kept for storage. The same class builds info, text
 * and error dialogs; the error dialog offers stack-trace and command views and a mail button
 * through the listener classes of this package. stackTraceOf flattens chained exceptions into the
 * single string used by both the dialogs and the stored entries.
 */
package talverix.android.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import talverix.android.jdbc.data.ResultSetPrinter;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.jdbc.sqlite.StatementWrapper;
import talverix.android.market.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.SAXException;

/**
 * Provides utility methods to log messages, warnings, errors and exceptions.
 *
 * Debug output and logging to the database are enabled through the init() method.
 */
public class LogUtils2 {
  /**
   * Null until init receives a database; while it is null, entries meant for storage queue in
   * pendingEntries.
   */
  private static DatabaseManager database = null;
  private static boolean toDatabase = false;
  private static boolean debugEnabled = false;
  /**
   * Counts stored entries so that log can prune the table on a fixed interval.
   */
  private static int logCounter = 0;
  /**
   * Set by init before database, so the division by maxRows / 10 in log only runs once this holds
   * 1000.
   */
  private static int maxRows;
  /**
   * LogEntry objects waiting for a database; the next stored entry flushes them oldest first.
   */
  private static ArrayList pendingEntries = new ArrayList();

  /**
   * Any level above 0 enables debug lines; exactly 2 stores entries of every type, while other
   * levels store only W, E and G entries.
   */
  public static void init(DatabaseManager db, int log_level) {
    debugEnabled = log_level > 0;
    toDatabase = log_level == 2;
    maxRows = 1000;
    database = db;
    // The W notice is always stored, so passing a database flushes queued entries at once; passing
    // null makes later entries queue again.
    if( db != null ) {
      log("W", "LogUtils", "init", "[STARTING CORE LOG SERVICE " + (new Date()) + "] "
          + "db=" + db.getDatabasePath()
          + " log_debug=" + debugEnabled
          + " log_todb=" + toDatabase);
    } else {
      log("W", "LogUtils", "init", "[STOPPED CORE LOG SERVICE " + (new Date()) + "]");
    }
  }

  public static LogCursorAdapter newLogAdapter(Activity c) {
    return new LogCursorAdapter(c);
  }

  public final static void showToast(Context context, String text) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
  }

  /**
   * closeActivity makes OK finish c; with cancelable false, the back key does not close the
   * dialog.
   */
  public final static void showInfoDialog(Activity c, String title,
                                          String msg, boolean closeActivity) {
    AlertDialog.Builder builder = new AlertDialog.Builder(c);
    builder.setIcon(R.drawable.ic_dialog_info);
    builder.setTitle(title);
    builder.setMessage(msg);
    builder.setCancelable(false);

    builder.setPositiveButton(R.string.action_ok, new FinishActivityListener(closeActivity, c));

    builder.show();
  }

  /**
   * Puts the text in a vertical scroller inside a horizontal one, in a monospace font, so long and
   * wide text can both be scrolled.
   */
  public final static void showTextDialog(Activity c, String title, String text) {
    HorizontalScrollView hzv = new HorizontalScrollView(c);
    ScrollView vsv = new ScrollView(c);
    TextView txt = new TextView(c);
    txt.setText(text);
    txt.setTypeface(Typeface.MONOSPACE);
    vsv.addView(txt);
    hzv.addView(vsv);

    AlertDialog alertDialog = new AlertDialog
        .Builder(c)
        .setPositiveButton(R.string.action_ok, new CancelDialogListener())
        .create();
    alertDialog.setIcon(R.drawable.ic_dialog_info);
    alertDialog.setTitle(title);
    alertDialog.setCancelable(false);
    alertDialog.setView(hzv);
    alertDialog.show();
  }

  /**
   * These overloads fill in a null command and false for finishActivity where they are not given.
   */
  public final static void showError(Activity c, String title, Throwable e) {
    showError(c, title, null, e, false);
  }

  public final static void showError(Activity c, String title, Throwable e, boolean finishActivity) {
    showError(c, title, null, e, finishActivity);
  }

  public final static void showError(Activity c, String title, String message, Throwable e) {
    showError(c, title, message, e, false);
  }

  /**
   * Logs the error, then shows its message with buttons that switch a shared detail area between
   * the stack trace and the command, plus one that mails the trace; OK may finish c.
   */
  public final static void showError(Activity c, String title,
                                     String command, Throwable e, boolean finishActivity) {
    log("E", "notify", "ERROR", title, e);
    e.printStackTrace();
    String errMsg = e.getMessage();
    // getMessage can be null, for example on a bare NullPointerException, so toString is shown
    // instead.
    if( errMsg == null )
      errMsg = e.toString();

    AlertDialog.Builder builder = new AlertDialog.Builder(c);
    builder.setIcon(R.drawable.ic_dialog_warning);
    builder.setTitle(title);
    builder.setMessage(errMsg);
    builder.setCancelable(false);

    builder.setPositiveButton(R.string.action_ok, new DismissAndExitListener(finishActivity, c));

    // Built once without HTML and shared by the detail view and the mail body.
    final String detailMessage = stackTraceOf(e, false);
    final EditText detailText = new EditText(c);
    detailText.setText(detailMessage);
    detailText.setFocusable(false);
    detailText.setHorizontallyScrolling(true);
    final ScrollView detailView = new ScrollView(c);
    detailView.addView(detailText);
    // Starts hidden; both toggle listeners share this one view, and each disables the other button
    // while it is open.
    detailView.setVisibility(View.GONE);

    final Button errDetailButton = new Button(c);
    // Always created because ToggleErrorDetailListener enables and disables it, but added to the
    // layout only when a command is given.
    final Button cmdDetailButton = new Button(c);


    errDetailButton.setOnClickListener(new ToggleErrorDetailListener(detailText, detailMessage, detailView, errDetailButton, cmdDetailButton));
    errDetailButton.setText(R.string.action_view_error_detail);

    if( command != null ) {
      cmdDetailButton.setOnClickListener(new ToggleCommandDetailListener(detailText, command, detailView, cmdDetailButton, errDetailButton));
      cmdDetailButton.setText(R.string.action_view_command_detail);
    }

    Button emailButton = new Button(c);
    emailButton.setOnClickListener(new SendMailListener(c, title, detailMessage));
    emailButton.setText(R.string.action_send_mail);

    LinearLayout buttonLayout = new LinearLayout(c);
    buttonLayout.addView(errDetailButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    if( command != null )
      buttonLayout.addView(cmdDetailButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    buttonLayout.addView(emailButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    LinearLayout mainLayout = new LinearLayout(c);
    mainLayout.setOrientation(LinearLayout.VERTICAL);
    mainLayout.addView(buttonLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    mainLayout.addView(detailView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    builder.setView(mainLayout);
    // Showing fails with BadTokenException when c's window is no longer valid; it is swallowed so
    // the caller goes on.
    try {
      builder.show();
    } catch (WindowManager.BadTokenException e1) {
      // suppress exception of type Unable to add window
    }
  }

  public final static boolean isDebugEnabled() {
    return debugEnabled;
  }

  /**
   * clazz may be a String, used as it is, or any object, which is reduced to its simple class
   * name.
   */
  public final static void log(String level, Object clazz, String method, String msg) {
    log(level, className(clazz), method, msg, null);
  }

  public final static void log(String level, Object clazz, String method, String msg, Throwable t) {
    log(level, className(clazz), method, msg, t);
  }

  /**
   * Writes to the system log by kind, and a throwable always routes to logError whatever the type;
   * the entry is then stored or queued when storage is on or the type is W, E or G.
   */
  public final static void log(String type, String clazz,
                               String method, String message, Throwable t) {

    if( t != null ) {
      logError(clazz, method, message, t);

    } else if( type.equalsIgnoreCase("W") ) {
      logWarning(clazz, method, message);

    } else if( type.equalsIgnoreCase("M") ) {
      logMemory(clazz, method, message);

    } else {
      logDebug(clazz, method, message);
    }

    // Example: after init with level 1, a D entry stops here, while a W entry goes on to the
    // database or the queue.
    if( !toDatabase && !type.equalsIgnoreCase("W") && !type.equalsIgnoreCase("E") && !type.equalsIgnoreCase("G") ) {
      return;
    }
    // DB not ready
    if( database == null ) {
      // Queued with its own timestamp, so a later flush keeps the original time.
      pendingEntries.add(new LogEntry(type, System.currentTimeMillis(), clazz, method, message, t));
    } else {
      try {
        // The one compiled statement is reused for the queued rows and the current row, and all
        // seven parameters are rebound each time.
        StatementWrapper sw = database.compileStatementIf(false, "INSERT INTO wic_logs ("
            + "log_id, log_app, log_type, log_date, log_class, log_method, log_message) "
            + "VALUES (?, ?, ?, ?, ?, ?, ?)");

        //insert pending messages
        while (pendingEntries.size() > 0) {
          // Removing from the front flushes queued entries in arrival order.
          LogEntry entry = (LogEntry)pendingEntries.remove(0);
          sw.bindNull(1);
          sw.bindString(2, "CORE");
          sw.bindString(3, entry.type);
          sw.bindLong(4, entry.time);
          sw.bindString(5, entry.className);
          sw.bindString(6, entry.method);
          sw.bindString(7, entry.message);
          database.executeUpdate(sw);
        }

        //insert current message
        sw.bindNull(1);
        sw.bindString(2, "CORE");
        sw.bindString(3, type);
        sw.bindLong(4, System.currentTimeMillis());
        sw.bindString(5, clazz);
        sw.bindString(6, method);
        // Queued entries had their trace appended when they were created; the current entry adds
        // its trace here.
        sw.bindString(7, (t != null ? message + "\n" + stackTraceOf(t, false) : message));
        database.executeUpdate(sw);
        database.executeStatement(sw);

        //clean database
        if( logCounter++ % (maxRows / 10) == 0 ) {
          // The post-increment test lets the first stored entry, and every hundredth after it
          // (maxRows / 10), reach this cleanup.
          int last = 0;
          Cursor c = database.rawQuery("select last_insert_rowid()");
          if( c.moveToNext() ) {
            last = c.getInt(0);
          }
          c.close();
          c = null;
          // Deletes ids at or below the latest rowid minus maxRows; for example, a last rowid of
          // 1500 deletes log_id <= 500.
          int deleted = database.deleteWhere("wic_logs", "log_id <= ?", new String[]{String.valueOf(last - maxRows)});
          Log.d("DDD [LogUtils.trace]", "Deleted " + deleted + " row(s) of log at " + logCounter + " / " + (maxRows / 10));
        }
      } catch (SQLException ex) {
        // Reported straight to the system log rather than through log, so a failing insert does
        // not re-enter this method.
        logError(database, "trace", "failed to insert log into local db", ex);
      }

    }

  }

  /**
   * Warnings reach the system log at any level.
   */
  public final static void logWarning(Object clazz, String method, String msg) {
    Log.w("WWW [" + className(clazz) + "." + method + "]", msg);
  }

  /**
   * Dropped unless init turned on debug.
   */
  public final static void logDebug(Object clazz, String method, String msg) {
    if( debugEnabled )
      Log.d("DDD [" + className(clazz) + "." + method + "]", msg);
  }

  /**
   * Logs the message even when debug is off, then prints the whole result set to stderr; a
   * printing failure is logged as an error.
   */
  public final static void logResultSet(Object clazz, String method, String msg, ResultSet rs) {
    Log.d("DDD [" + className(clazz) + "." + method + "]", msg);
    try {
      ResultSetPrinter.printToStderr(rs);
    } catch (Exception e) {
      logError(clazz, method, msg, e);
    }
  }

  /**
   * Written at debug priority under an EEE tag, with the full chained trace appended.
   */
  public final static void logError(Object clazz, String method, String msg, Throwable t) {
    Log.d("EEE [" + className(clazz) + "." + method + "]", msg + "\n" + stackTraceOf(t, false));
  }

  public final static void logMemory(Object clazz, String method, String msg) {
    // A collection is requested first so that the used and free figures reflect live objects more
    // closely.
    System.gc();
    Log.d("MMM [" + className(clazz) + "." + method + "]", msg
        + ", Memory: total=" + formatMegabytes(Runtime.getRuntime().totalMemory())
        + " used=" + formatMegabytes(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())
        + " free=" + formatMegabytes(Runtime.getRuntime().freeMemory())
        + " max=" + formatMegabytes(Runtime.getRuntime().maxMemory()));
  }

  public final static String formatDuration(long millis) {
    String time = "";
    if( millis == -1 )
      time = "Never";
    else if( millis == -1 )
      time = "Never";
    else {
      // Whole seconds plus one: 0 ms shows 1 secs., 59999 ms becomes 60 and shows 1 min., and
      // 7000000 ms gives 7001 s, which truncates to 1 hours.
      millis = 1 + millis / 1000;
      if( millis < 60 )
        time = millis + " secs.";
      else if( millis < 60 * 60 )
        time = ((int)(millis / 60)) + " min.";
      else if( millis < 60 * 60 * 24 )
        time = ((int)(millis / (60 * 60))) + " hours.";
      else
        // day
        time = ((int)(millis / (60 * 60 * 24))) + " days.";
    }
    return time;
  }

  /**
   * Walks the chain using SQLException.getNextException, SAXException.getException or
   * InvocationTargetException.getCause, falls back to getCause, and appends each trace in turn.
   */
  public final static String stackTraceOf(Throwable e, boolean html) {
    StringBuilder result = new StringBuilder(1024);
    int num = 0;
    while (e != null) {
      num++;
      // num - 1 is the zero-based position, so only traces after the first get a separator.
      result.append(formatStackTrace(e, num - 1, html));
      Throwable next = null;
      // Fully qualified because the imported SQLException is the Android class.
      if( e instanceof java.sql.SQLException ) {
        next = ((java.sql.SQLException)e).getNextException();

      } else if( e instanceof SAXException ) {
        next = ((SAXException)e).getException();

      } else if( e instanceof InvocationTargetException ) {
        next = ((InvocationTargetException)e).getCause();
      }

      if( next == null ) {
        next = e.getCause();
      }
      e = next;
    }
    return result.toString();
  }

  private static String formatStackTrace(Throwable e, int num, boolean html) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PrintWriter w = new PrintWriter(baos);
    if( num > 0 )
      w.print(html ? "<hr>" : "\n----\n");
    e.printStackTrace(w);
    w.close();
    StringBuilder trh = new StringBuilder(256);
    // Splits on any line ending and rejoins with a newline, or with <br> in HTML mode, leaving a
    // separator after the last line.
    String[] lines = baos.toString().split("\r\n|\r|\n");
    for (int i = 0; i < lines.length; i++) {
      trh.append(lines[i]);
      trh.append(html ? "<br>" : "\n");
    }
    return trh.toString();
  }

  /**
   * Strings pass through unchanged; other objects give their class name after the last dot, e.g.
   * talverix.android.log.LogUtils2 gives LogUtils2.
   */
  private static String className(Object o) {
    if( o instanceof String )
      return String.valueOf(o);
    String clz = o.getClass().getName();
    return clz.substring(clz.lastIndexOf('.') + 1);
  }

  private static String formatMegabytes(long bytes) {
    // Divides by 1024 squared, so 3145728 bytes prints as " 3.00 Mb".
    return String.format("%5.2f Mb", bytes / (1024.0 * 1024.0));
  }

  /* INNER CLASSES */

  static class LogEntry {
    private String type;
    private long time;
    private String className;
    private String method;
    private String message;

    /**
     * The stack trace is appended at creation, so a queued message matches what a directly stored
     * entry would hold.
     */
    public LogEntry(String type, long time, String clazz, String method, String message, Throwable t) {
      this.type = type;
      this.time = time;
      this.className = clazz;
      this.method = method;
      this.message = message;
      if( t != null )
        this.message += "\n" + stackTraceOf(t, false);
    }
  }


}
