/*
 * Shows the expense history as an expandable list of monthly sums, above a footer with the average
 * and total of all expense amounts. onCreateView builds the whole layout in code and starts two
 * AsyncTasks. They query AVG and SUM of expense_amount and write the results into views found by
 * static ids. It also starts loader 1, whose grouped cursor becomes the adapter's group cursor.
 * markPaid changes an expense's state through the content resolver.
 */
package talverix.android.apps.modules.exp;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.util.SystemInfo;
import talverix.android.apps.widget.ExpenseDistributionFragment;
import talverix.android.font.ListViewUtils;

public class ExpensesFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    /**
     * Tree adapter fed by the loader: it starts without a group cursor and is set back to none
     * when the loader resets.
     */
    private ExpenseTreeAdapter adapter;
    private ExpensesActivity activity;
    /**
     * Appended to the average and total text; it is resolved again each time the view is created.
     */
    private String currencySymbol;

    /**
     * Generated once when the class loads and shared by every instance, so the tasks can find
     * their views by id through the activity.
     */
    private static final int dividerId = ListViewUtils.generateViewId();
    private static final int avgViewId = ListViewUtils.generateViewId();
    private static final int totalViewId = ListViewUtils.generateViewId();

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks pass the result as Object; here it is the Cursor from the loader
        // made in onCreateLoader.
        onGroupCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Displays wider than 500 take the second text-size branch below; both branches set
        // expenses_size_dp.
        boolean isDisplay7Inches = SystemInfo.isDisplayWidthGreaterThan(wm, 500);

        // The cast requires the host to be an ExpensesActivity, or a ClassCastException is thrown.
        activity = (ExpensesActivity) getActivity();

        currencySymbol = ExpenseDistributionFragment.localeCurrencySymbol("");

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        ExpandableListView list = new ExpandableListView(activity);
        // Created without a cursor, so the list has no groups until onLoadFinished supplies one.
        adapter = new ExpenseTreeAdapter(null, activity);
        // The list shows this view while the adapter is empty. The view is also added to the
        // layout below so that it has a parent.
        View view = activity.getEmptyView(activity, DICConfig.getLabel("expenses_empty_text"));
        list.setEmptyView(view);
        list.setAdapter(adapter);

        LinearLayout.LayoutParams lp1;
        // Height 0 with weights splits the vertical space: 0.8 for the list and 0.1 for each
        // footer row.
        lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
        lp1.weight = 0.8f;

        RelativeLayout totalAvgLayout = new RelativeLayout(activity);
        RelativeLayout totalLayout = new RelativeLayout(activity);

        LinearLayout.LayoutParams lp2;
        lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        lp2.weight = 0.1f;

        LinearLayout.LayoutParams lp3;
        lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        lp3.weight = 0.1f;

        TextView avgLabel = new TextView(activity);
        // avgLabel gets its id here, before the divider's ABOVE rule refers to it.
        avgLabel.setId(ListViewUtils.generateViewId());
        TextView totalLabel = new TextView(activity);
        TextView averageValue = new TextView(activity);
        averageValue.setId(avgViewId);
        TextView totalValue = new TextView(activity);
        totalValue.setId(totalViewId);

        TextView divider = new TextView(activity);

        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout.LayoutParams avgLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        avgLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Margins and paddings here are raw pixels; the 10 px top margin separates the average row
        // from the divider.
        avgLabelParams.setMargins(0, 10, 0, 0);
        RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        valueParams.addRule(RelativeLayout.CENTER_VERTICAL);
        valueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        valueParams.setMargins(0, 10, 10, 0);

        RelativeLayout.LayoutParams valueParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        valueParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        valueParams2.addRule(RelativeLayout.CENTER_VERTICAL);

        divider.setBackgroundColor(Color.parseColor("#555555"));
        divider.setId(dividerId);
        // A 4 px high full-width strip in dark grey forms the divider line above the average
        // label.
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 4);
        dividerParams.addRule(RelativeLayout.ABOVE, avgLabel.getId());
        divider.setLayoutParams(dividerParams);
        divider.setPadding(0, 0, 0, 10);

        avgLabel.setText(DICConfig.getLabel("exp_avg_amount"));
        avgLabel.setLayoutParams(avgLabelParams);
        avgLabel.setPadding(10, 10, 0, 0);
        totalLabel.setText(DICConfig.getLabel("exp_total_amount"));
        totalLabel.setLayoutParams(labelParams);
        totalLabel.setPadding(10, 0, 0, 0);

        averageValue.setLayoutParams(valueParams);
        totalValue.setLayoutParams(valueParams2);
        totalValue.setPadding(0, 0, 10, 0);
        // getDimension returns expenses_size_dp already converted to pixels, which is why the unit
        // passed is COMPLEX_UNIT_PX.
        if( !isDisplay7Inches ) {
            avgLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.expenses_size_dp));
            totalLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.expenses_size_dp));
            averageValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.expenses_size_dp));
            totalValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.expenses_size_dp));
        } else {
            avgLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.expenses_size_dp));
            totalLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.expenses_size_dp));
            averageValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.expenses_size_dp));
            totalValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.expenses_size_dp));
        }

        // The tasks look up their views through getActivity().findViewById in onPostExecute, on
        // the main thread, by which time the returned layout is attached.
        new TotalTask().execute();
        new AverageTask().execute();

        totalAvgLayout.addView(divider);
        totalAvgLayout.addView(avgLabel);
        totalAvgLayout.addView(averageValue);
        totalLayout.addView(totalLabel);
        totalLayout.addView(totalValue);

        // The list and the empty view share lp1. Only one of them is visible at a time, and a GONE
        // view takes no weighted space.
        layout.addView(list, lp1);
        layout.addView(view, lp1);
        layout.addView(totalAvgLayout, lp2);
        layout.addView(totalLayout, lp3);

        // Loader id 1. If this fragment's LoaderManager already has a loader with that id, its
        // existing data is reused instead of a new query.
        getLoaderManager().initLoader(1, null, this);

        return layout;
    }

    /**
     * The year and month (e.g. "202603") are aliased as _id, the column that cursor-backed adapters
     * need. With the closing parenthesis the clause reads "(1 =1) GROUP BY (2)", giving one summed
     * row per month of each year.
     */
    @Override
    public Loader onCreateLoader(int i, Bundle args) {

        // The selection closes the WHERE parenthesis to group by month
        CursorLoader loader = new CursorLoader(activity, Constants.TABLE_EXPENSE,
                new String[] { "SUM(expense_amount"
                        + ") "
                        + "expense_amount",
                        "strftime(\'%Y%m\',expense_date"
                                + "/ 1000, 'unixepoch', 'localtime') _id" },
                "1 =1) " + " GROUP BY (2 ", null, null);
        return loader;
    }

    /**
     * Called from onLoadFinished with the grouped cursor, which the adapter then uses as its
     * groups.
     */
    public void onGroupCursorLoaded(Loader loader, Cursor result) {
        adapter.setGroupCursor(result);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clearing the adapter first stops it from reading a cursor the loader is about to close.
        adapter.setGroupCursor(null);
    }

    /**
     * Sets expense_state to 1 for the row whose expense_number equals id, but only when position
     * is 0; other positions change nothing.
     */
    public void markPaid(int position, int id) {
        if (position == 0) {
            ContentValues values = new ContentValues();
            values.put("expense_state", 1);
            getActivity().getContentResolver().update(Constants.TABLE_EXPENSE, values,
                    "expense_number" + " = ?",
                    new String[] { String.valueOf(id) });
        }
    }

    /**
     * Computes the average of all expense amounts off the main thread and shows it in the view
     * with avgViewId.
     */
    private class AverageTask extends AsyncTask<Void, Void, Double> {

        @Override
        protected Double doInBackground(Void... args) {
            return loadAverage(args);
        }

        @Override
        protected void onPostExecute(Double result) {
            showAverage(result);
        }

        protected Double loadAverage(Void... args) {
            double average = 0;
            // getActivity() is null once the fragment is detached; the query is then skipped and 0
            // is returned.
            if (getActivity() != null) {
                Cursor c = getActivity().getContentResolver().query(
                        Constants.TABLE_EXPENSE, new String[] { "AVG("
                        + "expense_amount"
                        + ") "
                        + "expense_amount" }, null,
                        null, null);
                // The aggregate yields one row. With no expenses AVG is NULL, which getDouble
                // reads as 0.
                c.moveToFirst();
                average = (c.getDouble(c
                        .getColumnIndexOrThrow("expense_amount")));
                c.close();
            }
            return average;
        }

        protected void showAverage(Double average) {
            if (getActivity() != null) {
                // Looked up through the activity because the task holds no reference to the view.
                TextView totalAmountView = (TextView) getActivity().findViewById(avgViewId);
                // For example, 12.5 shows as "12.50" followed by the currency symbol.
                totalAmountView.setText(String.format("%.2f", average)
                        + " " + currencySymbol);
            }
        }
    }

    /**
     * Same pattern as AverageTask but with SUM, showing the result in the view with totalViewId.
     */
    private class TotalTask extends AsyncTask<Void, Void, Double> {

        @Override
        protected Double doInBackground(Void... args) {
            return loadTotal(args);
        }

        @Override
        protected void onPostExecute(Double result) {
            showTotal(result);
        }

        protected Double loadTotal(Void... args) {
            double total = 0;
            if (getActivity() != null) {
                Cursor c = getActivity().getContentResolver().query(
                        Constants.TABLE_EXPENSE, new String[] { "SUM("
                        + "expense_amount"
                        + ") "
                        + "expense_amount" }, null,
                        null, null);
                c.moveToFirst();
                // With no expenses SUM is NULL, which reads as 0 and shows as "0.00".
                total = (c.getDouble(c
                        .getColumnIndexOrThrow("expense_amount")));
                c.close();
            }
            return total;
        }

        /**
         * Runs on the main thread after loadTotal, and does nothing once the fragment has lost its
         * activity.
         */
        protected void showTotal(Double total) {
            if (getActivity() != null) {
                TextView totalAmountView = (TextView) getActivity().findViewById(totalViewId);
                totalAmountView.setText(String.format("%.2f", total)
                        + " " + currencySymbol);
            }
        }
    }
}
