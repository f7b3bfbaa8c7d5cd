/*
 * Lists scripts from ScriptRunner as rows that show the name, an optional message, and the code
 * beside a numbered gutter. With no script name set, every loaded script is listed. After update
 * names one, only that script is shown, with detailText above it and errorLine highlighted in the
 * gutter.
 */
package talverix.android.apps.script;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.apps.R;

import java.util.TreeMap;

public class ScriptListAdapter extends BaseAdapter {
	private String scriptName;
	private String detailText;
	private int errorLine;
	private Activity activity;
	/**
	 * A TreeMap keyed by script code, so row positions follow sorted key order.
	 */
	private TreeMap scripts;

	public ScriptListAdapter(Activity context) {
		this.activity = context;
		reload();
	}

	public void update(String scriptName, String detailText, int errorLine) {
		this.scriptName = scriptName;
		this.detailText = detailText;
		this.errorLine = errorLine;
		// reload must run before notifyDataSetChanged, so the list redraws from the new map.
		reload();
		notifyDataSetChanged();
	}
	
	/**
	 * Passes reload as true, so every call builds a new ScriptRunner that reads the scripts table
	 * again.
	 */
	public void reload() {
		if (scriptName != null) {
			scripts = new TreeMap();
			scripts.put(scriptName, ScriptRunner.getInstance(activity, true).getScript(scriptName));
		} else {
			scripts = ScriptRunner.getInstance(activity, true).getScripts();
		}
		
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public int getCount() {
		return scripts.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	/**
	 * Holds a row's views and is stored as the row's tag, so reused rows skip the view building.
	 */
	class ViewHolder {
		TextView titleView;
		TextView lineNumbersView;
		TextView codeView;
		TextView messageView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		// Recycled rows are always LinearLayouts built below, so this cast holds for views this
		// adapter returned.
		LinearLayout rl = (LinearLayout)convertView;
		if (rl == null) {
			ViewHolder holder = new ViewHolder();
			rl = new LinearLayout(activity);
			holder.titleView = new TextView(activity);
			holder.titleView.setPadding(5, 5, 5, 5);
			holder.titleView.setBackgroundResource(R.drawable.round_border_green);

			holder.lineNumbersView = new TextView(activity);
			holder.lineNumbersView.setPadding(2, 2, 2, 2);
			holder.lineNumbersView.setTypeface(Typeface.MONOSPACE);
			holder.codeView = new TextView(activity);
			holder.codeView.setTypeface(Typeface.MONOSPACE);
			holder.codeView.setHorizontallyScrolling(true);
			HorizontalScrollView sv = new HorizontalScrollView(activity);
			sv.addView(holder.codeView);
			
			holder.messageView = new TextView(activity);
			
			LinearLayout llh = new LinearLayout(activity);
			llh.setOrientation(LinearLayout.HORIZONTAL);
			llh.addView(holder.lineNumbersView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			llh.addView(sv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			rl = new LinearLayout(activity);
			rl.setOrientation(LinearLayout.VERTICAL);
			rl.addView(holder.titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Every row gets a message row; it is shown only while detail text is set, so reused
			// rows follow the current message.
			holder.messageView = new TextView(activity);
			holder.messageView.setEnabled(false);
			holder.messageView.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
			rl.addView(holder.messageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rl.addView(llh, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			rl.setTag(holder);
		}
		ViewHolder holder = (ViewHolder)rl.getTag();
		// A TreeMap's keys and values both iterate in key order, so the same index in both arrays
		// refers to the same script.
		String[] keys = (String[]) scripts.keySet().toArray(new String[scripts.size()]);
		String[] values = (String[]) scripts.values().toArray(new String[scripts.size()]);
		holder.titleView.setText(keys[position]);
		holder.codeView.setText(values[position]);
		//set line numbers
		holder.lineNumbersView.setText(buildLineNumbers(values[position].split("\\r?\\n").length));
		if (detailText != null) {
			holder.messageView.setText(detailText); 
			holder.messageView.setVisibility(View.VISIBLE);
		} else {
			holder.messageView.setVisibility(View.GONE);
		}
		return rl;
	}

	private SpannableStringBuilder buildLineNumbers(int lineCount) {
		SpannableStringBuilder newline = new SpannableStringBuilder();
		for (int i = 1; i <= lineCount; i++) {
			String lineNumber = String.format("%3d \n", Integer.valueOf(i));
			newline.append(lineNumber);
			// Numbering starts at 1, so an errorLine of -1 or 0 highlights nothing; the span
			// covers only the entry just appended.
			if (i == errorLine) {
				newline.setSpan(new BackgroundColorSpan(Color.parseColor("#e61414")), newline.length() - lineNumber.length(), newline.length(), 0);
			}
		}
		return newline;
	}

}
