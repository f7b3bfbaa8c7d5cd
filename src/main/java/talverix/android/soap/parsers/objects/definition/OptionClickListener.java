/*
 * Item handler of the option selector. It closes the selector, then runs the option at the tapped
 * position with the same application, activity and result set.
 */
package talverix.android.soap.parsers.objects.definition;

import android.content.DialogInterface;

import talverix.android.activity.renders.RenderResultSetActivity;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.mainApplication;

class OptionClickListener implements DialogInterface.OnClickListener {
  final ObjectDefinition definition;
  final mainApplication app;
  final RenderResultSetActivity activity;
  final ExtendedResultSet rs;
  OptionClickListener(ObjectDefinition objectDefinition, mainApplication mainapplication, RenderResultSetActivity renderresultsetactivity,
       ExtendedResultSet extendedresultset) {
    definition = objectDefinition;
    app = mainapplication;
    activity = renderresultsetactivity;
    rs = extendedresultset;
  }
  public void onClick(DialogInterface dialoginterface, int which) {
    // The selector is cancelled first, so the option's own dialog shows without it. which indexes
    // getOptions() directly because the dialog items were built from that list in the same order.
    dialoginterface.cancel();
    Option opt = (Option)definition.getOptions().get(which);
    opt.execute(app, activity, rs);
  }
}
