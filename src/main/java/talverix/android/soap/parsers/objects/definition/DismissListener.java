/*
 * Negative-button handler of an InputDialog. It clears the lock so that the dialog's dismiss()
 * closes it after the Cancel click.
 */
package talverix.android.soap.parsers.objects.definition;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
  final Option.InputDialog dialog;
  final Option option;
  DismissListener(Option.InputDialog inputdialog, Option option) {
    this.option = option;
    dialog = inputdialog;
  }
  public void onClick(DialogInterface dialoginterface, int which) {
    dialog.locked = false;
  }
}
