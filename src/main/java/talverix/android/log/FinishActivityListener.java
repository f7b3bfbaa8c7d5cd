/*
 * Positive-button handler for the info dialog: it cancels the dialog and then, only if built with
 * finishActivity true, finishes the activity that showed it.
 */
package talverix.android.log;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {
  final boolean finishActivity;
  final Activity c;

  FinishActivityListener(boolean finishActivity, Activity c){
    this.finishActivity=finishActivity;
    this.c=c;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    if(finishActivity)
    {
      c.finish();
    }
  }
}
