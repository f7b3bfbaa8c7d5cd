/*
 * Click handler for a lookup icon. It opens SOAPOBJViewActivity for the given Described parameter
 * with the IP string and an empty string. Unlike LookupEditClickListener, it registers no EditText
 * with the activity.
 */
package talverix.android.soap.parsers.objects.definition;

import android.app.Activity;
import android.view.View;

import talverix.android.activity.soap.SOAPOBJViewActivity;
import talverix.android.jdbc.data.Described;
import talverix.android.log.LogUtils2;

class LookupClickListener implements View.OnClickListener { 
  final LookupImageView button;
  final Activity activity;
  final String IP; 
  final Described parameter;

  LookupClickListener(LookupImageView button, Activity activity, String IP, Described parameter) {
    this.button = button;
    this.activity = activity;
    this.IP = IP;
    this.parameter = parameter;
  }

  public void onClick(View v) {
  LogUtils2.logDebug(this, "onClick", "view " + v);
    SOAPOBJViewActivity.startWithDescribed(activity, IP, "", parameter);
  }
}
