/*
 * Positive-button handler of the confirm dialog for an option without parameters. It starts a
 * SaveTask that runs the statement, which was already expanded against the current row.
 */
package talverix.android.soap.parsers.objects.definition;

import android.content.DialogInterface;

import talverix.android.activity.renders.RenderResultSetActivity;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.mainApplication;

class ExecuteClickListener implements DialogInterface.OnClickListener {
  final Option option;
  final ExtendedResultSet rs;
  final mainApplication app;
  final String stmt;
  final RenderResultSetActivity activity;

  ExecuteClickListener(Option option, ExtendedResultSet extendedresultset, mainApplication mainapplication, String stmt,RenderResultSetActivity renderresultsetactivity) {
    this.option = option;
    rs = extendedresultset;
    app = mainapplication;
    this.stmt = stmt;
    activity = renderresultsetactivity;
  }
  public void onClick(DialogInterface dialoginterface, int which) {
    // The empty value and type arrays keep both arrays the same length, zero, because this option
    // has no parameters to send.
    SaveTask m=new SaveTask(option, new String[0], new int[0], activity, stmt, app, rs);
    m.execute();
  }
}
