/*
 * OK-button handler of an InputDialog. It locks the dialog when validate() fails, so the dismiss
 * after the click is skipped, and unlocks it when validation passes.
 */
package talverix.android.soap.parsers.objects.definition;

import android.content.DialogInterface;

class  ToggleLockListener implements DialogInterface.OnClickListener {
  final Option.InputDialog dialog;
  final Option option;
  ToggleLockListener(Option.InputDialog inputdialog, Option option) {
    this.option = option;
    dialog = inputdialog;
  }
  public void onClick(DialogInterface dialoginterface, int which) {
    if (dialog.validate()) {
      dialog.locked = false;
    }else{
      dialog.locked = true;
    }
  }
}
