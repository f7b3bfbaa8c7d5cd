/*
 * Lookup icon handler for a parameter field. Before opening SOAPOBJViewActivity for the Described
 * parameter, it records the field's EditText on the activity as the pending edit text.
 */
package talverix.android.soap.parsers.objects.definition;

import android.view.View;
import android.widget.EditText;

import talverix.android.activity.renders.RenderResultSetActivity;
import talverix.android.activity.soap.SOAPOBJViewActivity;
import talverix.android.jdbc.data.Described;
import talverix.android.log.LogUtils2;

class LookupEditClickListener implements View.OnClickListener {
  final LookupImageView button;
  final RenderResultSetActivity activity;
  final EditText tv;
  final String IP;
  final Described parameter;

  LookupEditClickListener(LookupImageView button, RenderResultSetActivity activity, EditText txtField, String IP, Described parameter) {
    this.button = button;
    this.activity = activity;
    this.tv = txtField;
    this.IP = IP;
    this.parameter = parameter;
  }

  public void onClick(View v) {
  LogUtils2.logDebug(this, "onClick", "view " + v);
    // This must run before the lookup activity starts, so the pending field is already recorded
    // when that screen opens.
    activity.setPendingEditText(tv);
    SOAPOBJViewActivity.startWithDescribed(activity, IP, "", parameter);
  }
}
