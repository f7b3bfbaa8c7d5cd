/*
 * Supplies a sales distribution to the inherited ExpenseDistributionFragment. For a period code
 * from 1 to 5, it sums impnet per nomdoc from the ticket-print join and turns up to nine groups
 * into coloured entries with signed and absolute totals.
 */
package talverix.android.apps.modules.pos.stats;

import android.app.Activity;
import android.database.Cursor;

import talverix.android.apps.Constants;
import talverix.android.apps.widget.ExpenseDistributionFragment;

import java.util.Calendar;

public class PosStatsFragment extends ExpenseDistributionFragment {

    private Activity activity;

    /**
     * Signed sum of the plotted slices. totalAbsolute adds their magnitudes, so slices of 10 and
     * -4 give 6 and 14.
     */
    private float totalAmount;
    private float totalAbsolute;

    private String[] sliceColors = {"#EF5350",
            "#AB47BC", "#7E57C2", "#42A5F5", "#29B6F6",
            "#26A69A", "#9CCC65", "#FFEE58", "#FFA726",
            "#8D6E63"};

    @Override
    public ExpenseDistributionFragment.ExpenseDistribution loadDistribution(int period) {


        ExpenseDistributionFragment.ExpenseDistribution snapshot = new ExpenseDistributionFragment.ExpenseDistribution();

        activity = getActivity();

        totalAmount = 0;
        totalAbsolute = 0;


        String[] args = new String[]{};
        String like = null;

        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH);
        // DAY_OF_WEEK runs from Sunday=1, so (DAY_OF_WEEK+5)%7 gives days since Monday. When the
        // first of January is a Monday, day 1 gives (1+6-0)/7 = 1, matching %W's 01.
        int week = (cal.get(Calendar.DAY_OF_YEAR) + 6 - (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7) / 7;

        String paramNumMes = String.valueOf(month);
        // strftime %W counts Monday-based weeks from 0 with two digits; week is computed the same way.
        String paramNumSem = cal.get(Calendar.YEAR) + "-" + String.format("%02d", week);

        switch (period) {

            // Hoy
            case 1:

                // Each selection closes a parenthesis and reopens one after GROUP BY (2. This only
                // forms valid SQL when the selection is wrapped in parentheses, grouping rows by
                // the second projected column, nomdoc.
                like = "date(datetime(fecfin / 1000, 'Unixepoch', 'localtime')) = date('now', 'localtime')) GROUP BY (2 ";
                break;

            // Semana Actual
            case 2:
                like = "strftime('%Y-%W',fecfin/ 1000, 'unixepoch', 'localtime') = ?)  GROUP BY (2 ";
                args = new String[]{paramNumSem};
                break;

            // Mes Actual
            case 3:
                String parseMonth = "";

                // Calendar months are zero-based, so one is added and padded to match strftime's
                // %m. March, for instance, becomes "03".
                month = month + 1;
                parseMonth = String.valueOf(month);

                if (month < 10) {

                    parseMonth = String.valueOf(0) + String.valueOf(month);
                }

                like = "strftime('%Y-%m',fecfin/ 1000, 'unixepoch', 'localtime') = ?)  GROUP BY (2 ";
                args = new String[]{cal.get(Calendar.YEAR) + "-" + parseMonth};
                break;

            // Mes pasado
            case 4:

                // The zero-based current month already equals last month's one-based number:
                // March's MONTH of 2 gives "02". January wraps to 12 and takes the previous year.
                if (month == Calendar.JANUARY) {

                    month = 12;
                    paramNumMes = String.valueOf(month);
                }

                if(month < 10){

                    paramNumMes = String.valueOf(0) +String.valueOf(month);
                }


                like = "strftime('%Y-%m',fecfin/ 1000, 'unixepoch', 'localtime') = ?)  GROUP BY (2 ";
                args = new String[]{(cal.get(Calendar.YEAR) - (month == 12 ? 1 : 0)) + "-" + paramNumMes};
                break;

            // Todo
            case 5:

                like = "1 =1)  GROUP BY (2 ";
                break;

        }

        // A period outside 1 to 5 leaves like null and args empty, so no filter is applied.
        Cursor cursor = activity.getContentResolver().query(Constants.JOIN_TICKET_PRINT,
                new String[]{"SUM(impnet) impnet", "nomdoc"},
                like,
                args,
                null);

        int segment = 0;
        float acumulated = 0;

        while (cursor.moveToNext()) {

            // Only the first nine groups become entries, using the first nine slice colours, and
            // only they count toward totalAmount and totalAbsolute.
            if (segment < 9) {

                totalAmount += cursor.getFloat(cursor.getColumnIndexOrThrow("impnet"));
                totalAbsolute += Math.abs(cursor.getFloat(cursor.getColumnIndexOrThrow("impnet")));

                snapshot.addEntry(cursor.getFloat(cursor.getColumnIndexOrThrow("impnet")),
                        cursor.getString(cursor.getColumnIndexOrThrow("nomdoc")),
                        sliceColors[segment]);

            } else {

                acumulated += cursor.getFloat(cursor.getColumnIndexOrThrow("impnet"));

            }

            ++segment;
        }

        snapshot.setSum(totalAmount);
        snapshot.setTotal(totalAbsolute);

        // Closed only after the loop, once every row has been read.
        cursor.close();

        return snapshot;
    }
}
