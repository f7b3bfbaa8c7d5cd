/*
 * Mail button handler for the error dialog: each click builds a DeviceInfo for the activity and
 * sends a report with the stored subject and body, ignoring any exception.
 */
package talverix.android.log;

import android.app.Activity;
import android.view.View;

import talverix.android.util.device.DeviceInfo;

final class SendMailListener implements View.OnClickListener
{
  final Activity c;
  final String subject;
  final String body;

  SendMailListener(Activity c, String subject, String body)
  {
    super();
    this.c=c;
    this.subject = subject;
    this.body = body;
  }

  @Override
  public void onClick(View v)
  {
    try {
      new DeviceInfo(c, null).sendReport(c, subject, body);
    } catch (Exception e) {
      // failures are ignored
    }
  }
}
