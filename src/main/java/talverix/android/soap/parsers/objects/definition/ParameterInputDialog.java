/*
 * Parameter dialog whose validate method checks the entered values and, when they pass, starts a
 * SaveTask with them. ToggleLockListener calls it from the OK button, and its result decides
 * whether the dialog stays open.
 */
package talverix.android.soap.parsers.objects.definition;

import android.app.Activity;
import android.widget.EditText;

import talverix.android.activity.renders.RenderResultSetActivity;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.mainApplication;

import java.util.ArrayList;

class ParameterInputDialog extends Option.InputDialog {
  final Option option;
  final ArrayList inputs;
  final ArrayList typeCodes;
  final ExtendedResultSet rs;
  final mainApplication app;
  final String stmt;
  final RenderResultSetActivity activity;
  ParameterInputDialog(Option option, Activity dialogActivity, ArrayList dialogInputs, ArrayList dialogTypeCodes, ArrayList inputs,
           ArrayList typeCodes, ExtendedResultSet extendedresultset, mainApplication mainapplication, String stmt,
          RenderResultSetActivity renderresultsetactivity) {
    // The option.super call is needed because InputDialog is an inner class of Option, so each
    // instance needs an enclosing Option.
    option.super(dialogActivity, dialogInputs, dialogTypeCodes);
    this.option = option;
    this.inputs = inputs;
    this.typeCodes = typeCodes;
    rs = extendedresultset;
    app = mainapplication;
    this.stmt = stmt;
    activity = renderresultsetactivity;
  }
  /** returns true if values are correct */
  @Override
  public boolean validate() {
    String values[];
    int types[];
    values=new String[inputs.size()];
    types=new int[typeCodes.size()];
    // This loop relies on inputs, typeCodes and option.parameters having the same size and order,
    // as built by Option.execute.
    for (int i=0;i<inputs.size();i++) {
      Parameter parameter=(Parameter)option.parameters.get(i);
      // Values are trimmed, so input made only of whitespace counts as empty.
      values[i]=((EditText)inputs.get(i)).getText().toString().trim();
      // The first empty field whose parameter is not nullable gets an error. Validation then stops
      // at once, and no task is started.
      if (values[i].length()==0 && !parameter.isNullable()) {
        ((EditText)inputs.get(i)).setError("Data required");
        return false;
      }else{
        types[i]=(Integer)typeCodes.get(i);
      }
    }
    // Empty values for nullable parameters are sent as empty strings. The task starts before this
    // method returns true, and ToggleLockListener then unlocks the dialog.
    SaveTask m=new SaveTask(option, values, types, activity, stmt, app, rs);
    m.execute();
    return true;
  }
}
