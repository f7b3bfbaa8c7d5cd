/*
 * Legend dialog that counts the given calendar events by the star icon their status code maps to,
 * then shows one row per star colour with its icon, its configured meaning and that count.
 * newInstance stores the list in the arguments, and onCreateDialog reads it back, tallies it,
 * builds the rows and adds an OK button that only dismisses the dialog.
 */
package talverix.android.apps.modules.sfa.calendarviews;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.modules.sfa.calendar.CalendarEventItem;
import talverix.android.apps.modules.sfa.calendar.CalendarView;

import java.util.ArrayList;

public class StarLegendDialog extends DialogFragment {

	public static StarLegendDialog newInstance(ArrayList<CalendarEventItem> items) {

		StarLegendDialog md = new StarLegendDialog();
		Bundle args = new Bundle();
		args.putParcelableArrayList("events", items);
		md.setArguments(args);
		return md;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int silver = 0;
		int blue = 0;
		int green = 0;
		int yellow = 0;
		int orange = 0;
		int magenta = 0;
		int red = 0;

		// Reads the list that newInstance stored under "events"; the loop below depends on that
		// key being set.
		ArrayList<CalendarEventItem> events = getArguments()
				.getParcelableArrayList("events");

		for (CalendarEventItem c : events) {
			// Each event is counted under at most one colour; an icon outside these seven is
			// counted nowhere.
			int res = c.getStarIconRes(c.getStatusCode());
			if (res == R.drawable.star_icon_silver) {
				silver++;
			} else if (res == R.drawable.star_icon_blue) {
				blue++;
			} else if (res == R.drawable.star_icon_green) {
				green++;
			} else if (res == R.drawable.star_icon_yellow) {
				yellow++;
			} else if (res == R.drawable.star_icon_orange) {
				orange++;
			} else if (res == R.drawable.star_icon_magenta) {
				magenta++;
			} else if (res == R.drawable.star_icon_red) {
				red++;
			}
		}
		AlertDialog ad = new AlertDialog.Builder(getActivity()).create();

		LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);

		// Converts dp to pixels for the screen density: at density 2.0, 32 dp gives a 64 px row
		// height and 4 dp gives 8 px padding.
		int iheight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 32, getActivity().getResources()
						.getDisplayMetrics());
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				4, getActivity().getResources().getDisplayMetrics());

		// one row per star colour: icon, meaning and count
		for (int[] res : CalendarView.starIcons) {

			AbsListView.LayoutParams lparams = new AbsListView.LayoutParams(

			LinearLayout.LayoutParams.FILL_PARENT, iheight);

			LinearLayout ll2 = new LinearLayout(getActivity());
			ll2.setLayoutParams(lparams);
			ll2.setOrientation(LinearLayout.HORIZONTAL);
			ll2.setGravity(Gravity.CENTER_VERTICAL);
			ll2.setPadding(padding, padding, padding * 2, padding);
			ImageView iv = new ImageView(getActivity());
			// res[0] is the row's star drawable id, compared with the same ids used in the tally
			// so each row shows its own count.
			iv.setImageResource(res[0]);
			TextView meaning = new TextView(getActivity());
			meaning.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			TextView count = new TextView(getActivity());
			count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			count.setGravity(Gravity.RIGHT);
			if (res[0] == R.drawable.star_icon_silver) {
				count.setText(String.valueOf(silver));
				meaning.setText(DICConfig.getLabel("survey_star_meaning_silver"));
			} else if (res[0] == R.drawable.star_icon_blue) {
				count.setText(String.valueOf(blue));
				meaning.setText(DICConfig.getLabel("survey_star_meaning_blue"));
			} else if (res[0] == R.drawable.star_icon_green) {
				count.setText(String.valueOf(green));
				meaning.setText(DICConfig.getLabel("survey_star_meaning_green"));
			} else if (res[0] == R.drawable.star_icon_yellow) {
				count.setText(String.valueOf(yellow));
				meaning.setText(DICConfig.getLabel("survey_star_meaning_yellow"));
			} else if (res[0] == R.drawable.star_icon_orange) {
				count.setText(String.valueOf(orange));
				meaning.setText(DICConfig.getLabel("survey_star_meaning_orange"));
			} else if (res[0] == R.drawable.star_icon_magenta) {
				count.setText(String.valueOf(magenta));
				meaning.setText(DICConfig.getLabel("survey_star_meaning_magenta"));
			} else if (res[0] == R.drawable.star_icon_red) {
				count.setText(String.valueOf(red));
				meaning.setText(DICConfig.getLabel("survey_star_meaning_red"));
			} else {
				// An entry of starIcons outside the seven colours shows "?" for both the meaning
				// and the count.
				count.setText("?");
				meaning.setText("?");
			}

			// The icon gets a slot one row height wide; the meaning takes weight 1 to fill the
			// leftover width, which pushes the right-aligned count to the row's end.
			ll2.addView(iv, iheight, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			ll2.addView(meaning, lparams2);
			ll2.addView(count, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			ll.addView(ll2);

		}

		ad.setView(ll);

		// The negative button slot carries the OK label, and its listener only dismisses.
		ad.setButton(DialogInterface.BUTTON_NEGATIVE,
				DICConfig.getLabel("action_ok"),
				new DismissClickListener(this));

		return ad;
	}
}
