/*
 * Click handler that does nothing when an item is chosen, so the legend dialog only displays its
 * list.
 */
package talverix.android.jdbc.graphics;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final ResultSetChartView view;

    NoOpClickListener(ResultSetChartView view) {
        this.view = view;
    }
    
    public void onClick(DialogInterface dialog, int which) {
    }
}

// end of file
