/*
 * Negative-button handler for the simple confirm dialog in Option.execute. Its onClick does
 * nothing, so the statement is never run.
 */
package talverix.android.soap.parsers.objects.definition;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
  final Option option;
  CancelClickListener(Option option) {
    this.option = option;
  }
  public void onClick(DialogInterface dialoginterface, int which) {}
}
