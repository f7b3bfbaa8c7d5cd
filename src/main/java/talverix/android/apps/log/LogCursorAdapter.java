/*
 * Feeds a list view with log rows read through a content provider, newest first, optionally
 * narrowed to messages containing a search text. queryCursor runs the query and also stores the
 * search text and its regex in fields that bindView reads later, so highlighting follows whichever
 * query produced the current cursor. newView builds a row of three monospace cells and keeps them
 * in a tag holder; bindView fills them, tints the time and app cells by log type and source, and
 * marks each match in the message.
 */
package talverix.android.apps.log;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.apps.R;

import java.sql.Time;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogCursorAdapter extends CursorAdapter {
	private Activity activity;
	private SpannableStringBuilder text;

	private String filter;

	private int highlightColor = Color.parseColor("#DB0C41");
	private Pattern pattern;
	private Uri uri;

	/**
	 * Holds a row's three cells; it is stored as the row's tag so bindView needs no view lookups.
	 */
	private class ViewHolder {
		public TextView timeView;
		public TextView appView;
		public TextView messageView;
	}

	public LogCursorAdapter(Activity a, Uri u) {
		// Starts with no cursor and auto-requery off; the real cursor is loaded just below with an
		// empty filter, which lists every row.
		super(a, null, false);

		uri      = u;
		activity = a;
		text     = new SpannableStringBuilder();

		// Lanzar el query inicial
		this.changeCursor(queryCursor(""));
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// An empty constraint returns every row. The filter swaps the returned cursor in on the UI
		// thread.
		Cursor cursor = queryCursor(constraint.toString());
		return cursor;
	}

	private Cursor queryCursor(String query) {
		filter  = query;
		// The filter is matched literally, as in the LIKE query
		pattern = Pattern.compile(Pattern.quote(filter), Pattern.CASE_INSENSITIVE);

		// A non-empty filter is wrapped in % so it matches anywhere in log_message, e.g. "init"
		// gives "%init%". Aliasing rowid as _id supplies the _id column that CursorAdapter
		// requires.
		return 
			filter.length() > 0
			? activity.getContentResolver().query(
				uri,
				new String[] { "rowid _id, *" },
				"log_message LIKE ?",
				new String[] { "%"+filter+"%" },
				"log_date DESC"
			)
			: activity.getContentResolver().query(
				uri,
				new String[] { "rowid _id, *" },
				null, null,
				"log_date DESC"
			);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		holder.timeView = new TextView(activity);
		holder.timeView.setPadding(2, 2, 5, 2);
		holder.timeView.setTypeface(Typeface.MONOSPACE);	

		holder.appView = new TextView(activity);
		holder.appView.setPadding(5, 2, 5, 2);
		holder.appView.setTypeface(Typeface.MONOSPACE);	

		holder.messageView = new TextView(activity);
		holder.messageView.setTypeface(Typeface.MONOSPACE);	
		holder.messageView.setPadding(5, 2, 2, 2);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(holder.timeView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.addView(holder.appView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.addView(holder.messageView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

		layout.setTag(holder);

		return layout;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The builder is one field reused for every row, so it must be emptied before this row's
		// message is built.
		text.clear();

		ViewHolder holder = (ViewHolder)((LinearLayout)view).getTag();
		TextView timeView    = holder.timeView;
		TextView appView     = holder.appView;
		TextView messageView = holder.messageView;

		// log_date holds epoch milliseconds, and java.sql.Time prints only the time of day as
		// hh:mm:ss.
		timeView.setText(new Time(cursor.getLong(cursor.getColumnIndexOrThrow("log_date"))).toString());
		// Right-aligns the app name in four characters, e.g. "POS" becomes " POS", so the columns
		// line up.
		appView.setText(String.format("%4s", cursor.getString(cursor.getColumnIndexOrThrow("log_app"))));

		text.append(cursor.getString(cursor.getColumnIndexOrThrow("log_class"))+".");
		text.append(cursor.getString(cursor.getColumnIndexOrThrow("log_method"))+" - ");
		text.append(cursor.getString(cursor.getColumnIndexOrThrow("log_message")));
		// Skipped for an empty filter, whose pattern would match a zero-length span at every
		// position.
		if (filter.length() > 0)
			highlightMatches(text, pattern.matcher(text.toString()), new BackgroundColorSpan(highlightColor));
		messageView.setText(text);

		if (cursor.getString(cursor.getColumnIndexOrThrow("log_app")).equals("CORE"))
			appView.setBackgroundResource(R.drawable.round_border_log_app_core);
		else
			appView.setBackgroundResource(R.drawable.round_border_log_app_apps);

		String type = cursor.getString(cursor.getColumnIndexOrThrow("log_type"));
		if (type.equals("W")) {
			timeView.setBackgroundResource(R.drawable.round_border_log_warning);
		} else if (type.equals("E")) {
			timeView.setBackgroundResource(R.drawable.round_border_log_error);
		} else if (type.equals("I")) { 
			timeView.setBackgroundResource(R.drawable.round_border_log_info);
		} else if (type.equals("G")) {
			timeView.setTextColor(Color.BLACK);
			timeView.setBackgroundResource(R.drawable.round_border_log_gps);
		} else        
			timeView.setBackgroundResource(R.drawable.round_border_log_debug);
	}

	/**
	 * Adds a highlight over every regex match and returns how many were found. Each match gets its
	 * own CharacterStyle.wrap copy, because setting the same span object again would move it
	 * rather than add a second one.
	 */
	private int highlightMatches(Spannable text, Matcher matcher, CharacterStyle highlightSpan) {
		int cont = 0;

		while (matcher.find()) {
			CharacterStyle style = CharacterStyle.wrap(highlightSpan);
			text.setSpan(style, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			++cont;
		}

		return cont;
	}
}
