/*
 * OK-button handler for the error dialog built by showError: when finishActivity is set, it
 * dismisses the dialog, exits the whole application if the activity is the main one, and finishes
 * the activity, then cancels the dialog in every case.
 */
package talverix.android.log;

import android.app.Activity;
import android.content.DialogInterface;

import talverix.android.mainActivity;
import talverix.android.mainApplication;

final class DismissAndExitListener implements DialogInterface.OnClickListener
{
  final boolean finishActivity;
  final Activity c;

  DismissAndExitListener(boolean finishActivity, Activity c){
    this.finishActivity=finishActivity;
    this.c=c;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    if(finishActivity)
    {
      dialog.dismiss();
      // Only the main activity also shuts the application down, through its application context
      // cast; other activities just finish.
      if( c instanceof mainActivity )
      {
        ((mainApplication)c.getApplicationContext()).exitApplication();
      }
      c.finish();
    }
    dialog.cancel();
  }
}
