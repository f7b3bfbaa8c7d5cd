/*
 * Feeds a list of wic_logs rows, newest first, optionally narrowed to rows whose message contains
 * the filter text, and highlights each match in the displayed text. queryLogs runs the SQL and
 * also stores the filter and its compiled pattern in fields that bindView reads later, so each
 * query changes how rows are highlighted on their next bind. newView builds a three-column
 * horizontal row once and keeps its TextViews in a ViewHolder tag. bindView fills those views from
 * the cursor and picks background drawables by app and log type.
 */
package talverix.android.log;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.market.R;

import java.sql.Time;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogCursorAdapter extends CursorAdapter {
  private Activity activity;
  /**
   * Background colour placed behind each filter match in the message column.
   */
  private int highlightColor = Color.parseColor("#DB0C41");
  private String filter;
  /**
   * Compiled from filter by queryLogs and reused by every bindView until the next query.
   */
  private Pattern filterPattern;

  public LogCursorAdapter(Activity activity) {
    // No cursor yet, and auto-requery is off, so rows come only from cursors that queryLogs
    // returns.
    super(activity, null, false);
    // queryLogs needs activity to reach the database, so it is stored before the first query.
    this.activity = activity;
    // first query with empty text
    changeCursor(queryLogs(""));
  }

  @Override
  public Cursor runQueryOnBackgroundThread(CharSequence filter) {
    // Only queries: the filter swaps the returned cursor in on the UI thread, and a caller on the
    // UI thread passes it to changeCursor.
    Cursor c = queryLogs(filter.toString());
    return c;
  }

  /**
   * Replaces the stored filter and pattern before querying, so bindView highlights for the latest
   * call even before its cursor is shown; returns null if the query throws.
   */
  public Cursor queryLogs(String filter) {
    this.filter = filter;
    // the filter is matched literally, as the LIKE query does
    filterPattern = Pattern.compile(Pattern.quote(this.filter), Pattern.CASE_INSENSITIVE);
    Cursor c = null;
    try {
      // A non-empty filter becomes a LIKE '%...%' clause with each single quote doubled, e.g. it's
      // becomes '%it''s%'; an empty filter lists every row.
      if( filter.length() > 0 )
        c = DatabaseManager
            .getUserInstance(activity)
            .rawQuery(
                "SELECT rowid _id, * FROM wic_logs WHERE log_message LIKE '%"
                    + this.filter.replace("'", "''") + "%' ORDER BY log_date DESC");
      else
        c = DatabaseManager
            .getUserInstance(activity)
            .rawQuery("SELECT rowid _id, * FROM wic_logs ORDER BY log_date DESC");

    } catch (Exception e) {
      // The exception is printed and swallowed, so the caller receives a null cursor.
      e.printStackTrace();
    }
    return c;
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    // Views are built in code rather than inflated; the holder keeps the three TextViews so
    // bindView needs no view lookups.
    ViewHolder v = new ViewHolder();
    v.dateView = new TextView(activity);
    v.dateView.setPadding(2, 2, 5, 2);
    v.dateView.setTypeface(Typeface.MONOSPACE);

    v.appView = new TextView(activity);
    v.appView.setPadding(5, 2, 5, 2);
    v.appView.setTypeface(Typeface.MONOSPACE);

    v.messageView = new TextView(activity);
    v.messageView.setTypeface(Typeface.MONOSPACE);
    v.messageView.setPadding(5, 2, 2, 2);

    //create layout
    LinearLayout l = new LinearLayout(activity);
    l.setOrientation(LinearLayout.HORIZONTAL);

    // Each column wraps its content width and fills the row height, so date, app and message sit
    // side by side.
    l.addView(v.dateView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    l.addView(v.appView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    l.addView(v.messageView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    // bindView recovers the holder from this tag, so every row passed to it must come from
    // newView.
    l.setTag(v);

    return l;
  }

  @Override
  public void bindView(View row, Context context, Cursor cursor) {
    ViewHolder v = (ViewHolder)((LinearLayout)row).getTag();
    TextView dateView = v.dateView;
    TextView appView = v.appView;
    TextView messageView = v.messageView;

    // log_date is read as epoch milliseconds; java.sql.Time.toString prints only the hh:mm:ss
    // part.
    dateView.setText(new Time(cursor.getLong(cursor.getColumnIndexOrThrow("log_date"))).toString());
    // %4s right-aligns the app name in four characters: CORE stays as it is, and APP becomes "
    // APP".
    appView.setText(String.format("%4s", cursor.getString(cursor.getColumnIndexOrThrow("log_app"))));
    // The message column reads class.method - message.
    SpannableStringBuilder message = new SpannableStringBuilder();
    message.append(cursor.getString(cursor.getColumnIndexOrThrow("log_class")) + ".");
    message.append(cursor.getString(cursor.getColumnIndexOrThrow("log_method")) + " - ");
    message.append(cursor.getString(cursor.getColumnIndexOrThrow("log_message")));
    // Matches are searched over the whole composed text, so a hit in the class or method name is
    // marked as well, not only in the message the SQL filtered on.
    if( filter.length() > 0 ) {
      applyHighlights(message, filterPattern.matcher(message.toString()),
          new BackgroundColorSpan(highlightColor));
    }
    messageView.setText(message);

    // set app style
    String app = cursor.getString(cursor.getColumnIndexOrThrow("log_app"));
    // Reset to white on every bind because a reused row may still carry the black set for G
    // entries.
    dateView.setTextColor(Color.WHITE);
    // CORE rows get their own border drawable; any other app value gets the shared apps border.
    if( app.equals("CORE") ) {
      appView.setBackgroundResource(R.drawable.round_border_log_app_core);
    } else {
      appView.setBackgroundResource(R.drawable.round_border_log_app_apps);
    }

    // set type style
    String type = cursor.getString(cursor.getColumnIndexOrThrow("log_type"));
    if( type.equals("W") ) {
      dateView.setBackgroundResource(R.drawable.round_border_log_warning);
    } else if( type.equals("E") ) {
      dateView.setBackgroundResource(R.drawable.round_border_log_error);
    } else if( type.equals("I") ) {
      dateView.setBackgroundResource(R.drawable.round_border_log_info);
    } else if( type.equals("G") ) {
      dateView.setTextColor(Color.BLACK);
      dateView.setBackgroundResource(R.drawable.round_border_log_gps);
    } else {
      dateView.setBackgroundResource(R.drawable.round_border_log_debug);
    }
  }

  /**
   * Adds one span per non-overlapping match, scanning left to right, and returns how many it
   * added; bindView does not use the count.
   */
  private int applyHighlights(Spannable text, Matcher m, CharacterStyle cs) {
    int count = 0;
    while (m.find()) {
      CharacterStyle processedSpan = null;
      // wrap gives each match its own span object, since setting one object twice on a Spannable
      // moves it to the last range.
      processedSpan = CharacterStyle.wrap(cs);
      text.setSpan(processedSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      count++;
    }
    return count;
  }

  /**
   * Per-row cache of the three column views, stored as the row's tag.
   */
  private class ViewHolder {
    public TextView dateView;
    public TextView appView;
    public TextView messageView;
  }

}
