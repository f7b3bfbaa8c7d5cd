/*
 * Button handler that cancels whichever dialog it is attached to, whatever button was pressed.
 */
package talverix.android.log;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener
{
  CancelDialogListener() {
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
