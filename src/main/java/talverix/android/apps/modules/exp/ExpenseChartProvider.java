/*
 * Builds the data for the expense distribution chart. loadDistribution picks a date filter by type
 * and queries JOIN_ITEMS_EXP_TYPE for expense_amount summed per group. The first nine groups
 * become separate entries with their description and colour. Any further groups are folded into
 * one white entry labelled by exp_other. The grand total is set as both the sum and the total.
 */
package talverix.android.apps.modules.exp;

import android.app.Activity;
import android.database.Cursor;

import talverix.android.apps.Constants;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.widget.ExpenseDistributionFragment;

import java.util.Calendar;

public class ExpenseChartProvider extends
		ExpenseDistributionFragment {

    private Activity activity;
	/**
	 * Running sum of the amounts added as separate entries, reset to zero at the start of each
	 * load.
	 */
	private float total2;

    @Override
    public ExpenseDistribution loadDistribution(int type) {
        ExpenseDistributionFragment.ExpenseDistribution distribution = new ExpenseDistributionFragment.ExpenseDistribution();
		activity = getActivity();
		total2 = 0.0f;
		// k counts the rows read. nRecords caps the separate entries at nine; later rows go into
		// the combined entry.
		int k = 0, nRecords = 9;
		String selection = null;
		// Types 1 and 5 bind nothing, so they keep this empty array. An unknown type also leaves
		// selection null.
		String selectionArgs[] = {};
        Calendar calendar = Calendar.getInstance();
        // Week and months are those of now in its own year, both dates taken in the device's time
        // zone as today's are: %W is the Monday-based week that the Calendar's weeks do not follow.
        String now = String.valueOf(calendar.getTimeInMillis());
        // Each selection closes the WHERE parenthesis to append a GROUP BY
        switch (type) {
        case 1: // today
			// Compares calendar days in local time against SQLite's own 'now', so no argument is
			// bound.
			selection = "date(datetime(expense_date"
					+ " / 1000, 'Unixepoch', 'localtime')) = date('now', 'localtime')) GROUP BY (2 ";
			break;
		case 2: // week of year
				selection = "strftime('%Y%W',expense_date/ 1000, 'unixepoch', 'localtime') = strftime('%Y%W', ? / 1000, 'unixepoch', 'localtime')) "+ " GROUP BY (2 ";
				// now is bound to the ? in epoch milliseconds, and the SQL divides it by 1000 just
				// as it does expense_date.
				selectionArgs = new String[] { now };
			break;
		case 3: // current month
			selection = "strftime('%Y%m',expense_date/ 1000, 'unixepoch', 'localtime') = strftime('%Y%m', ? / 1000, 'unixepoch', 'localtime')) "+ " GROUP BY (2 ";
			selectionArgs = new String[] { now };
			break;
		case 4: // previous month, January's in the year before
			// Going to the first of the month before subtracting avoids SQLite's day overflow:
			// from the 31st of a month, '-1 month' alone can land back in the same month.
			selection = "strftime('%Y%m',expense_date/ 1000, 'unixepoch', 'localtime') = strftime('%Y%m', ? / 1000, 'unixepoch', 'localtime', 'start of month', '-1 month')) "+ " GROUP BY (2 ";
			selectionArgs = new String[] { now };
			break;
        case 5: // all dates
                // An always-true condition, so every row is kept and only the grouping applies.
                selection = "1 =1) "+ " GROUP BY (2 ";
            break;
		}

        // Amounts are summed per group, while colour, date and description come from a row of that
        // group.
        Cursor cursor = activity.getContentResolver().query(Constants.JOIN_ITEMS_EXP_TYPE, new String[]{ "SUM(expense_amount) expense_amount", "expense_color", "expense_date", "expense_desc" }, selection, selectionArgs, null);

        float totalForOthers = 0.0f;

		while (cursor.moveToNext()) {
            // With twelve rows, for example, rows 0 to 8 become entries and the last three are
            // summed into totalForOthers.
            if( k < nRecords ) {
                total2 += cursor.getFloat(cursor
                        .getColumnIndexOrThrow("expense_amount"));
                distribution.addEntry(cursor.getFloat(cursor
                                .getColumnIndexOrThrow("expense_amount")),
                        cursor.getString(cursor
                                .getColumnIndexOrThrow("expense_desc")),
                        cursor.getString(cursor
                                .getColumnIndexOrThrow("expense_color")));
            } else {
                totalForOthers += cursor.getFloat(cursor
                        .getColumnIndexOrThrow("expense_amount"));
            }
            k++;
		}

        // The combined entry is added only when rows exceed nRecords, so the chart has at most ten
        // entries.
        if( cursor.getCount() > nRecords ) {
            distribution.addEntry(totalForOthers, DICConfig.getLabel("exp_other"), "#FFFFFF");
        }

		// Sum and total both include the combined entry: 90 across the entries plus 10 in the
		// others gives 100.
		distribution.setSum(total2 + totalForOthers);
		distribution.setTotal(total2 + totalForOthers);
		cursor.close();

		return distribution;
	}
}
