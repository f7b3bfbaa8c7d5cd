package talverix.android.apps.modules.exp;

import android.app.Activity;
import android.database.Cursor;

import talverix.android.apps.Constants;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.widget.ExpenseDistributionFragment;

import java.util.Calendar;

/**
 * Builds the chart data as the sum of expenses per group for one period. It keeps up to nine
 * slices and folds the rest into one.
 */
public class ExpenseChartProvider extends
		ExpenseDistributionFragment {

    private Activity activity;
	private float total2;

    @Override
    public ExpenseDistribution loadDistribution(int type) {
        ExpenseDistributionFragment.ExpenseDistribution distribution = new ExpenseDistributionFragment.ExpenseDistribution();
		activity = getActivity();
		total2 = 0.0f;
		// nRecords caps the named slices. For example, 12 groups give 9 slices plus an "other"
		// slice holding groups 10 to 12.
		int k = 0, nRecords = 9;
		String selection = null;
		String selectionArgs[] = {};
        Calendar calendar = Calendar.getInstance();
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        String month = String.valueOf(currentMonth);
        // %W gives two digits, so week 5 is matched as "05".
        String week = String.format(java.util.Locale.US, "%02d", currentWeek-1);
        // Each selection closes the WHERE parenthesis to append a GROUP BY
        switch (type) {
        case 1: // today
			selection = "date(datetime(expense_date"
					+ " / 1000, 'Unixepoch', 'localtime')) = date('now')) GROUP BY (2 ";
			break;
		case 2: // week of year
				selection = "strftime('%W',expense_date/ 1000, 'unixepoch') = ?) "+ " GROUP BY (2 ";
				selectionArgs = new String[] { week };
			break;
		case 3: { // current month
			// %m yields two digits and Calendar.MONTH counts from 0, so March (2) is matched as
			// "03".
			String value = String.valueOf(currentMonth + 1);
			if (currentMonth + 1 < 10) {
				value = String.valueOf(0) + String.valueOf(currentMonth + 1);
			}
			selection = "strftime('%m',expense_date/ 1000, 'unixepoch') = ?) "+ " GROUP BY (2 ";
			selectionArgs = new String[] { value };
		}
			break;
		case 4: // previous month
			// The zero-based current month equals the previous month's one-based number. For
			// example, March (2) selects "02", and January wraps to "12".
			if (currentMonth == 0) {
				currentMonth = 12;
				month = String.valueOf(currentMonth);
			}
			if (currentMonth < 10) {
				month = String.valueOf(0) + String.valueOf(currentMonth);
			}
			selection = "strftime('%m',expense_date/ 1000, 'unixepoch') = ?) "+ " GROUP BY (2 ";
			selectionArgs = new String[] { String.valueOf(month) };
			break;
        case 5: // all dates
                selection = "1 =1) "+ " GROUP BY (2 ";
            break;
		}

        Cursor cursor = activity.getContentResolver().query(Constants.JOIN_ITEMS_EXP_TYPE, new String[]{ "SUM(expense_amount) expense_amount", "expense_color", "expense_date", "expense_desc" }, selection, selectionArgs, null);

        // Rows past nRecords are only summed here, so total2 holds the named slices alone.
        float totalForOthers = 0.0f;

		while (cursor.moveToNext()) {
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

        // The other slice is added only when there are more rows than nRecords.
        if( cursor.getCount() > nRecords ) {
            distribution.addEntry(totalForOthers, DICConfig.getLabel("exp_other"), "#FFFFFF");
        }

		distribution.setSum(total2);
		distribution.setTotal(total2);
		cursor.close();

		return distribution;
	}
}
