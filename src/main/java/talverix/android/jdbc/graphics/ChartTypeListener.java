/*
 * Handles a choice in the chart-type list: the tapped index selects a ChartType, whose lower-case
 * name becomes the model title; the view then redraws and the dialog closes. The types array must
 * match the order of the list shown.
 */
package talverix.android.jdbc.graphics;

import android.content.DialogInterface;

import talverix.android.jdbc.graphics.render.RenderFactory;

import java.util.Locale;

class ChartTypeListener implements DialogInterface.OnClickListener {
   final ResultSetChartView view;
final RenderFactory.ChartType[] types;

    ChartTypeListener(ResultSetChartView view, RenderFactory.ChartType[] types) {
        this.view = view;
        this.types = types;
    }
    
    public void onClick(DialogInterface dialog, int which)
	{
		RenderFactory.ChartType type = types[which];
		view.model.setTitle(type.name().toLowerCase(Locale.US));
		view.invalidate();
		dialog.dismiss();
	}
}

// end of file
