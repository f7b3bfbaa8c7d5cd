/*
 * Button handler that has the error fragment build an error report and offer it through a mail
 * chooser.
 */
package talverix.android.main;

import android.view.View;

class SendMailListener implements View.OnClickListener {
  final ErrorFragment fragment;
  SendMailListener(ErrorFragment fragment) {
    this.fragment = fragment;
  }

  public void onClick(View view) {
    this.fragment.sendErrorMail();
  }
}
